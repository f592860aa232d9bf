package com.dalsavia.portal.core.common;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Accessクラス（MSN版）
 * MSN情報を保持する
 */

public class AccessMsnInf {

  // 提供UUID
  private String uuid = null;

  // 航路
  private String circleName = null;

  // 航路（略称）
  private String circleShortName = null;

  // オペレーター名
  private String operatorName = null;

  // MSISDN
  private String msisdn = null;

  // Encrypted MSISDN
  private String encryptedMsisdn = null;

  // Ipアドレス
  private Boolean ipRangeFlg = false;

  // User Agent
  private String useragent = "";

  // cookieチェック
  private String haveCookie = null;

  // Cookieのリスト
  private HashMap<String, String> cookieList = null;

  // RAT type
  private int ratType = 0;

  private static Logger logger = Logger.getLogger(AccessMsnInf.class);

  // List of User Agent
  private String[] whiteListedUA = 
  {"Dorado WAP-Browser","MAUI WAP Browser","NativeOperaMini","NokiaC1-01","NokiaC2-01"};

  /**
   * constructor
   */
  public AccessMsnInf() throws Exception {
    ;
  }

  /**
   * MSNキーを取得
   * @return MSNキー
   */
  public String getPropertyMsnKey() { return uuid; }

  /**
   * MSNキーを取得
   * @return MSNキー
   */
  public String getMsnKey() throws Exception { return (null == uuid) ? "-" : uuid; }

  /**
   * 航路を取得
   * @return 航路
   */
  public String getPropertyCircleName() { return circleName; }

  /**
   * 航路を取得
   * @return 航路
   */
  public String getCircleName() throws Exception { return (null == circleName) ? "-" : circleName; }

  /**
   * 航路（略称）を取得
   * @return 航路（略称）
   */
  public String getPropertyCircleShortName() { return circleShortName; }

  /**
   * 航路（略称）を取得
   * @return 航路（略称）
   */
  public String getCircleShortName() throws Exception { return (null == circleShortName) ? "-" : circleShortName; }

  /**
   * オペレータ名を取得
   * @return オペレータ名
   */
  public String getPropertyOperatorName() { return operatorName; }

  /**
   * オペレータ名を取得
   * @return オペレータ名
   */
  public String getOperatorName() throws Exception { return (null == operatorName) ? "-" : operatorName; }

  /**
   * MSISDNを取得
   * @return MSISDN
   */
  public String getPropertyMsisdn() { return msisdn; }

  /**
   * MSISDNを取得
   * @return MSISDN
   */
  public String getMsisdn() throws Exception { return (null == msisdn) ? "-" : msisdn; }

  /**
   * Encrypted MSISDNを取得
   * @return Encrypted MSISDN
   */
  public String getEncryptedMsisdn() throws Exception { return (null == encryptedMsisdn) ? "-" : encryptedMsisdn; }

  /**
   * MSISDN(先頭7桁)を取得
   * @return MSISDN(先頭7桁)
   */
  public String getMsisdn7Digit() throws Exception {
    if (null == msisdn) {
      return "-";
    } else {
      return (msisdn.length() <= 7) ? msisdn : msisdn.substring (0, 7);
    }
  }

  /**
   * Ipアドレスのチェック結果を取得
   * @return Ipアドレスのチェック結果
   */
  public Boolean isIpRange() throws Exception { return ipRangeFlg; }

  /**
   * Cookieのリストを取得
   * @return Cookieのリスト
   */
  public HashMap<String, String> getCookieList() throws Exception { return cookieList; }

  /**
   * RAT全種を取得
   * @return RAT全種
   */
  public int getRatType() throws Exception { return ratType; }

  /**
   * getCookie有無チェック
   * @return cookieがあれば「1」を返す。無ければ「-」
   */
  public String getHaveCookie() throws Exception { return (null == haveCookie) ? "-" : haveCookie; }

  /**
   * UserAgentを取得
   * @return UserAgent
   */
  public String getUserAgent() { return useragent; }

  /**
   * MSNキーを設定
   * @param uuid String MSNキー
   */
  public void setMsnKey(String uuid) throws Exception{ this.uuid = uuid; }

  /**
   * 航路を設定
   * @param name String 航路
   */
  public void setCircleName(String name) throws Exception{ circleName = name; }

  /**
   * 航路（略称）を設定
   * @param name String 航路（略称）
   */
  public void setCircleShortName(String name) throws Exception{ circleShortName = name; }

  /**
   * オペレータ名を設定
   * @param name String オペレータ名
   */
  public void setOperatorName(String name) throws Exception{ operatorName = name; }

  /**
   * MSISDNを設定
   * @param msisdn  MSISDN
   */
  public void setMsisdn(String msisdn) throws Exception{ this.msisdn = msisdn; }

  /**
   * UserAgent を設定
   * @param useragent
   */
  public void setUserAgent(String useragent){ this.useragent = useragent; }

  /**
   * Encrypted MSISDN を設定
   * @param enc  MSISDN
   */
  public void setEncryptedMsisdn(String enc) throws Exception{ encryptedMsisdn = enc; }

  /**
   * Ipアドレスのチェック結果を設定
   * @param flg Boolean Ipアドレスのチェック結果
   */
  public void setIsIpRange(Boolean flg) throws Exception{ ipRangeFlg = flg; }

  /**
   * Cookieリストを設定
   * @param arr Cookieリスト
   */
  public void setCookieList(HashMap<String, String> arr) throws Exception{ cookieList = arr; }

  /**
   * Cookieを設定
   * @param key   クッキーのキー
   * @param value クッキーの値、nullの場合はkeyのクッキーを削除
   */
  public void addCookieListItem(String key, String value) throws Exception{
    if( null != key ) {
      if( null == value ) {
        if(null == cookieList) {
          return;
        }
        cookieList.remove(key);
      } else {
        if( null == cookieList ) {
          cookieList = new HashMap<String,String>();
        }
        cookieList.put(key, value);
      }
    }
  }

  /**
   * RAT全種を設定
   * @param rat int RAT全種
   */
  public void setRatType (int rat)throws Exception{ ratType = rat; }

  /**
   * cookieチェック結果の設定
   * @param status cookieの有無
   */
  public void setHaveCookie(String status) throws Exception{ haveCookie = status; }

  public boolean isWhiteListedUA(String useragent) {
    if(null == useragent) {
      return false; 
    }

    for(String ua : whiteListedUA) {
      if(useragent.contains(ua)) {
        return true;
      }
    }
    return false;
  } 
 

  public boolean isValidRequest() throws Exception {
    String msisdn = this.getMsisdn();
    int rattype = this.getRatType();
    if("-" == msisdn || !msisdn.startsWith("M") || !(rattype == 1 || rattype == 2)) {
      return false;
    }
    if(isIpRange()) {
      return true;
    }  else {
      logger.info(useragent);
      if(isWhiteListedUA(useragent)) {
        return true;
      }
    }
    return false;
  }
}
