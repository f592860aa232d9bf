/*
 * Builds a per-request AccessMsnInf for a mobile client, holding its MSISDN from headers, circle
 * and operator names, whether the caller's address is whitelisted, RAT type, user agent and an MSN
 * key. getMsnInfInstance first lets anaHttpHeader fill the object from headers and cookies and
 * drop values that fail validation. It then replaces circle data from the catalog by MSISDN and
 * derives a key. A version-0 key comes from the MSISDN when the address is whitelisted; otherwise
 * a version-1 key comes from user agent, addresses and time, made only when no valid cookie key
 * exists. When a response is given, the result is written back as one composite cookie for later
 * requests.
 */
package com.dalsavia.portal.core.common;

import java.util.Calendar;
import java.util.Enumeration;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Accessクラス（MSN版）
 */
public class AccessMsn {

  // Cookie情報
  private final String D_COOKIE_NAME_UUID              = "vvje";      // Cookie名
  /**
   * Legacy single-value cookies, read only when the composite cookie is absent or has no uuid; the
   * circle, short circle and operator values have %20 turned back into spaces.
   */
  private final String D_COOKIE_NAME_CIRCLE            = "djsdmf";    // Cookie名
  private final String D_COOKIE_NAME_CIRCLE_SHORT      = "djsdmfTipsu";    // Cookie名
  private final String D_COOKIE_NAME_OPERATOR          = "pqfsbups";    // Cookie名

  // MSNキーサイズ上限
  private final Integer MSN_UUV0_SIZE_MAX   = 17;
  /**
   * Length of the hash part of version-0 and version-1 keys. HMAC-SHA1 gives 20 bytes, which is 28
   * Base64 characters with one '=' pad, so 27 keeps the whole stripped hash while 17 truncates it;
   * with the version character a full key is 18 or 28 characters.
   */
  private final Integer MSN_UUV1_SIZE_MAX   = 27;

  // MSNキーのVersion Code
  private final String  MSN_VERSION_CODE_0  = "0"; 
  /**
   * Appended as the last character of a key, marking whether it was hashed from the MSISDN (0) or
   * from user agent, addresses and time (1).
   */
  private final String  MSN_VERSION_CODE_1  = "1"; 

  // iWayアクセス用Cookie
  private final String D_I_COOKIE_NAME = "I";

  // hash関数に渡す秘密の文字列
  private String key = null;

  /**
   * These three helpers are created in the constructor and shared by every call on this instance.
   */
  private CircleCatalog circleCatalog = null;
  private IpRange ipRange = null;
  private Encryption encObj = null;

  private static Logger logger = Logger.getLogger(AccessMsn.class);


  /**
   * constructor
   */
  public AccessMsn() throws Exception {

    // Property読み込み
    LoadProperty property = new LoadProperty();

    // The hash key is read once after these helpers are built; while it is null, getMsnInfInstance
    // returns null on every call.
    encObj = new Encryption();
    circleCatalog = new CircleCatalog();

    // 接続元Ipアドレスのホワイトリストの設定
    ipRange = new IpRange(property.getWhitelist());

    // 秘密の文字列の取得
    key = property.getHashKey();

  }


  /**
   * MSN情報クラスのインスタンスを取得（不正なUUIDが入っていたらヘッダから拾う）
   * @param strRemoteAddr String         アクセスを行ったクライアントのIPアドレス
   * @param request       HttpSerlvetRequest HTTP通信内容
   * @param cal           Calendar       UUID生成に使う日時
   * @return AccessMsnInf       MSN情報クラスのインスタンス
   */
  public AccessMsnInf getMsnInfInstance(String strRemoteAddr, HttpServletRequest request, Calendar cal) throws Exception {
    // Without a response the result is returned but not written back as a cookie.
    return this.getMsnInfInstance(strRemoteAddr, request, cal, null);
  }


  /**
   * MSN情報クラスのインスタンスを取得（不正なUUIDが入っていたらヘッダから拾う）
   * @param strRemoteAddr String         アクセスを行ったクライアントのIPアドレス
   * @param request       HttpSerlvetRequest HTTP通信内容
   * @param cal           Calendar       UUID生成に使う日時
   * @param response      HttpServletResponse cookieを設定するためresponse
   * @return AccessMsnInf       MSN情報クラスのインスタンス
   */
  public AccessMsnInf getMsnInfInstance(String strRemoteAddr, HttpServletRequest request, Calendar cal, HttpServletResponse response) throws Exception {

    String uuid = "";

    // 返却用のMSN情報を生成
    AccessMsnInf accessMsnInf = new AccessMsnInf();

    // Checked before any header is read, so callers must handle a null result when no hash key was
    // configured.
    if (null == key) {
      return null;
    }

    // ヘッダ情報からパラメータ取得
    anaHttpHeader(request, accessMsnInf);

    // get circle and operator name from circle catalog by MSISDN
    CircleInf circleInf = circleCatalog.getCircleInfObj(accessMsnInf.getPropertyMsisdn());

    // anaHttpHeader has already run, so catalog values for a known MSISDN replace whatever circle
    // and operator came from cookies.
    if (null != circleInf) {
      accessMsnInf.setCircleName(circleInf.getCircleName());
      accessMsnInf.setCircleShortName(circleInf.getCircleShortName());
      accessMsnInf.setOperatorName(circleInf.getOperatorName());
    }

    // 接続元Ipアドレスのホワイトリストによりフラグを立てる
    Boolean isIpRange = this.chkAddressRange(strRemoteAddr, request);
    accessMsnInf.setIsIpRange(isIpRange);
    // With a MSISDN and a whitelisted address the key is always rebuilt from the MSISDN, replacing
    // any cookie key; one MSISDN gives one 18-character key ending in 0.
    if (null != accessMsnInf.getPropertyMsisdn() && isIpRange) {
      // MSISDNを取得できて、接続元IPアドレスがホワイトリストに登録されていれば、MSISDNからuuidを生成
      uuid = hmacSha1Enc(key, accessMsnInf.getPropertyMsisdn(), MSN_UUV0_SIZE_MAX) + MSN_VERSION_CODE_0;
    } else {
      // MSISDN取得できないかつ、accessMsnInf.getMsnKeyで値を取得できていない場合にuuidを新規で生成
      if(null == accessMsnInf.getPropertyMsnKey()){
        // A version-1 key is made only when no valid key survived anaHttpHeader, so an existing
        // cookie key is kept. The keyword includes the time to the second, so requests in
        // different seconds get different keys.
        String AccessMsnKeyword = creUuidkeywordV1( strRemoteAddr, request, cal);
        if (null != AccessMsnKeyword) {
          uuid = hmacSha1Enc(key, AccessMsnKeyword, MSN_UUV1_SIZE_MAX) + MSN_VERSION_CODE_1;
        }
      }
    }

    // MSNキーの設定
    if (uuid.length() > 1) {
      accessMsnInf.setMsnKey(uuid);
    }

    //リクエストヘッダ判定に権限回答MSNキーを使う必要がある為次画面遷移先のサーブレットに返す為にcookieへも移送
    if (response != null) {
      // Done after the key and circle data are final, so the next request can read them back
      // through the composite cookie.
      this.setCookie(accessMsnInf, request, response);
    }

    return accessMsnInf;
  }

  /**
   * Cookieを設定
   * @param accessMsnInf  MSN情報クラスのインスタンス
   * @param request       HTTPサーブレットリクエスト
   * @param response      HTTPサーブレットレスポンス
   */
  private void setCookie(AccessMsnInf accessMsnInf, HttpServletRequest request, HttpServletResponse response) {

    CommonCookie cookie = new CommonCookie(request);

    cookie.setName(D_I_COOKIE_NAME);
    cookie.setVersion(1);
    cookie.setDomain(".portal.example");
    cookie.setLife(946771200);  // 30年（秒）
    cookie.setPath("/");

    cookie.setValue("uuid",          accessMsnInf.getPropertyMsnKey());
    cookie.setValue("circle",        accessMsnInf.getPropertyCircleName());
    cookie.setValue("circleShort",   accessMsnInf.getPropertyCircleShortName());
    cookie.setValue("operator",      accessMsnInf.getPropertyOperatorName());

    cookie.submitCookie(response);
  }


  /**
   * HTTPヘッダを解析する
   * @param   request        HTTPサーブレットリクエスト
   * @param   accessMsnInf   MSN情報クラスのインスタンス
   */
  private void anaHttpHeader(HttpServletRequest request, AccessMsnInf accessMsnInf) throws Exception {

    // Fills MSISDN, cookie presence, key and circle data, RAT type and user agent, then clears the
    // key and circle data that fail validation; getMsnInfInstance relies on these cleared values
    // to decide what to generate.
    String xMsisdn = "";
    String Msisdn = "";
    String userAgent = "";
    String haveCookie = null;

    // HTTPのヘッダ情報を取得
    Enumeration headernames = request.getHeaderNames();
    while (headernames.hasMoreElements()) {
      // Header names are compared ignoring case; getHeader returns the first value when a header
      // repeats.
      String name = (String) headernames.nextElement();

      // return the "x-msisdn" header
      if (name.equalsIgnoreCase("x-msisdn")) {
        xMsisdn = request.getHeader(name);

      // return the "msisdn" header
      } else if (name.equalsIgnoreCase("msisdn")) {
        Msisdn = request.getHeader(name);

      // check if "cookie" header is present
      } else if (name.equalsIgnoreCase("cookie")) {
        // Only the presence of a Cookie header is recorded, as the string 1; getHaveCookie reports
        // - when it is absent.
        haveCookie = "1";

      // return the "User-Agent" header, in any case
      } else if (name.equalsIgnoreCase("User-Agent")) {
        userAgent = request.getHeader(name);
      }
    }

    // if x-msisdn header exist take that as msisdn or else take msisdn 
    // to set into accessMsnInf
    if (!"".equals(xMsisdn)) {
      // x-msisdn is preferred over msisdn when both are non-empty, and the form encrypted by
      // Encryption is stored alongside the plain one.
      accessMsnInf.setMsisdn(xMsisdn);
      accessMsnInf.setEncryptedMsisdn(encObj.encryptMsisdn(xMsisdn));
    } else if (!"".equals(Msisdn)) {
      accessMsnInf.setMsisdn(Msisdn);
      accessMsnInf.setEncryptedMsisdn(encObj.encryptMsisdn(Msisdn));
    } else {
      // Without either header the MSISDN stays null, which later sends getMsnInfInstance to the
      // version-1 path.
      accessMsnInf.setMsisdn(null);
      accessMsnInf.setEncryptedMsisdn(null);
    }

    // cookieの有無設定
    accessMsnInf.setHaveCookie(haveCookie);

    // Cookieによる情報取得
    // Try common cookie at priority, if no, use this old style one.
    CommonCookie commonCookie = new CommonCookie(request, D_I_COOKIE_NAME);

    // The composite cookie is used only when its version is at least 1 and it carries a uuid;
    // otherwise each legacy cookie is read by name, a later one with the same name overwriting an
    // earlier one.
    if (commonCookie.getVersion() >= 1 && null != commonCookie.getValue("uuid")) {
      accessMsnInf.setMsnKey(commonCookie.getValue("uuid"));
      accessMsnInf.setCircleName(commonCookie.getValue("circle"));
      accessMsnInf.setCircleShortName(commonCookie.getValue("circleShort"));
      accessMsnInf.setOperatorName(commonCookie.getValue("operator"));
      
    } else {

      Cookie[] cookies = request.getCookies();
      if (cookies != null && cookies.length > 0) {
        for (int i = 0; i < cookies.length; i++) {
          if (cookies[i].getName().equals(D_COOKIE_NAME_UUID)) {
            accessMsnInf.setMsnKey(cookies[i].getValue());
          } else if (cookies[i].getName().equals(D_COOKIE_NAME_CIRCLE)) {
            accessMsnInf.setCircleName(cookieDecode(cookies[i].getValue()));
          } else if (cookies[i].getName().equals(D_COOKIE_NAME_CIRCLE_SHORT)) {
            accessMsnInf.setCircleShortName(cookieDecode(cookies[i].getValue()));
          } else if (cookies[i].getName().equals(D_COOKIE_NAME_OPERATOR)) {
            accessMsnInf.setOperatorName(cookieDecode(cookies[i].getValue()));
          }
        }
      }

    }

    ///////////////////////////////////////////////////////////
    // RAT type 
    ///////////////////////////////////////////////////////////
    RatType ratObj = new RatType(request);
    // RAT type 設定
    accessMsnInf.setRatType(ratObj.getRatType());

    ///////////////////////////////////////////////////////////
    // User Agent 設定
    ///////////////////////////////////////////////////////////
    accessMsnInf.setUserAgent(userAgent);

    ///////////////////////////////////////////////////////////
    // below check added to validate for any tempering at client side 
    ///////////////////////////////////////////////////////////
    if (!isValidUuid(accessMsnInf.getMsnKey())) {
      // getMsnKey returns - for a missing key; a key of the wrong length or with a character
      // outside A-Z, a-z, 0-9, - and _ is dropped here so a new one can be generated.
      accessMsnInf.setMsnKey(null);
    }

    // If any one of circle name, short name or operator fails its catalog check, all three are
    // cleared together.
    if(null != accessMsnInf.getPropertyCircleName() && !circleCatalog.checkCircleName(accessMsnInf.getPropertyCircleName())) {
      accessMsnInf.setCircleName(null);
      accessMsnInf.setCircleShortName(null);
      accessMsnInf.setOperatorName(null);
    } else if (null != accessMsnInf.getPropertyCircleShortName() && !circleCatalog.checkCircleShortName(accessMsnInf.getPropertyCircleShortName())){
      accessMsnInf.setCircleName(null);
      accessMsnInf.setCircleShortName(null);
      accessMsnInf.setOperatorName(null);
    } else if (null != accessMsnInf.getPropertyOperatorName() && !circleCatalog.checkOperatorName(accessMsnInf.getPropertyOperatorName())){
      accessMsnInf.setCircleName(null);
      accessMsnInf.setCircleShortName(null);
      accessMsnInf.setOperatorName(null);
    }

    return;
  }


  /**
   * HmacSHA1暗号化
   * @param   key        ハッシュ化する際の鍵
   * @param   in         認証対象の文字列
   * @param   max        最大文字数（暗号化したものの上位n文字）
   * @return  暗号化した文字列
   */
  public String hmacSha1Enc(String key, String in, int max) throws Exception {
    // Worked through: 20 HMAC bytes give 28 Base64 characters ending in one =, which become 27
    // URL-safe characters; max 17 keeps the first 17, max 27 keeps all. A max of zero or less
    // returns an empty string.
    if (max > 0) {

      // in をHMACSHA1で暗号化し、Base64にエンコード
      String Base64Data = base64(hmacsha1(key, in));

      // URLセーフにするため記号 +, /, = を -, _, "" に置換
      String Base64urlencodeData = 
        Base64Data.replace("+", "-").replace("/", "_").replace("=", "");

      // 最大文字数以下に抑え込むためのトリミング処理
      return Base64urlencodeData.length() > max ? 
        Base64urlencodeData.substring( 0, max ) : Base64urlencodeData;
    } else {
      return "";
    }
  }

  /**
   * hmacsha1
   * @param   key        ハッシュ化する際の鍵
   * @param   in         認証対象の文字列
   * @return  暗号化した文字列
   */
  private byte[] hmacsha1( String key, String in ) throws Exception {
    try {
      // Both strings are converted with the platform default charset, so keys for non-ASCII input
      // depend on that charset.
      SecretKeySpec sk = new SecretKeySpec(key.getBytes(), "HmacSHA1");
      Mac mac = Mac.getInstance( "HmacSHA1" );
      mac.init( sk );
      return mac.doFinal( in.getBytes() );
    } catch (Exception e ) { throw e; }
  }

  /**
   * base64
   * @param   hmacsha1_data  [HmacSHA1]処理した後の文字列
   * @return  [Base64]加工された文字列
   */
  private String base64( byte[] hmacsha1_data ) throws Exception {
    // Commons Codec encodes without line breaks here, giving standard Base64 with + and / that
    // hmacSha1Enc then makes URL-safe.
    return new String ( Base64.encodeBase64(hmacsha1_data) );
  }



  /**
   * 接続元IPアドレスの判定(ホワイトリスト内かどうか)
   * @param   strRemoteAddr String 接続元IPアドレス
   * @return  Boolean 判定結果(true:ホワイトリスト内である false:ホワイトリスト外である)
   */
  private Boolean chkAddressRange(String strRemoteAddr, HttpServletRequest request) throws Exception {

    // The direct remote address is checked first; the X-Forwarded-For addresses are consulted only
    // when it is not whitelisted.
    Boolean res = ipRange.isIpRange(strRemoteAddr);

    // Otherwise check the addresses in the X-Forwarded-For header
    return res ? res : ipRange.isIpRangeFromXForwardedFor(request);
  }

  /**
   * UUIDV1作成(MSISDNが取得できなかった場合のUUID作成)
   * @param   strIpAddr   IPアドレス
   * @param   request     リクエスト
   * @param   cal         暗号化に使う日付
   * @return  Hash化した文字列
   */
  private String creUuidkeywordV1(String strIpAddr, HttpServletRequest request, Calendar cal) {
    // The keyword is user agent, forwarded addresses, remote address, then the time as
    // yyyyMMddHHmmss; a missing user agent or calendar returns null, so no version-1 key is made.
    String ua = request.getHeader("User-Agent");

    //IP address の作成
    String ips = "";
    Enumeration<String> forwardedForHeaderValues = request.getHeaders("x-forwarded-for");
    if (forwardedForHeaderValues != null) {
      while (forwardedForHeaderValues.hasMoreElements()){
        // Several X-Forwarded-For values are concatenated with no separator, then joined to the
        // remote address with a comma.
        ips += forwardedForHeaderValues.nextElement();
      }

      strIpAddr = ips + "," + strIpAddr;
    }

    if (null != strIpAddr && null != ua && null != cal) {

      // 暗号化用情報の設定
      int year   = cal.get(Calendar.YEAR) ;
      // Calendar months start at 0, so 1 is added; the format zero-pads each part, turning month
      // index 2 into 03.
      int month  = cal.get(Calendar.MONTH) + 1 ;
      int day    = cal.get(Calendar.DATE) ;
      int hour   = cal.get(Calendar.HOUR_OF_DAY) ;
      int minute = cal.get(Calendar.MINUTE) ;
      int second = cal.get(Calendar.SECOND) ;

      // 暗号化する日付の指定
      return ua + strIpAddr + String.format("%1$04d%2$02d%3$02d%4$02d%5$02d%6$02d", year, month, day, hour, minute, second);
    }
    return null;
  }

  /**
   * Cookie処理：空白文字のエンコード
   * @param   空白が含まれる文字列
   * @return  空白がエンコードされた文字列
   */
  private String cookieEncode(String str) {
    if (null == str) {
      return null;
    }
    return str.replaceAll (" ", "%20");
  }

  /**
   * Cookie処理：空白文字のデコード
   * @param   空白が含まれる文字列
   * @return  空白がデコードされた文字列
   */
  private String cookieDecode(String str) {
    // Only %20 is turned back into a space; other percent escapes are left as they are, and null
    // passes through.
    if (null == str) {
      return null;
    }
    return str.replaceAll ("%20", " ");
  }

  /**
   * uuidのフォーマットチェック：一文字ごとにvalidな文字以外の文字列が含まれるかどうかを確認する
   * @param   uuid
   * @return  (true:uuidのフォーマットがvalidである)
   */
  private boolean isValidUuid(String uuid) {
    int i = 0;
    if("-" == uuid) return true;
    if(null == uuid) return false;
    // Only the two full key lengths are accepted: 17+1 = 18 for version 0 and 27+1 = 28 for
    // version 1.
    if(uuid.length() != MSN_UUV0_SIZE_MAX+1 && uuid.length() != MSN_UUV1_SIZE_MAX+1) {
      logger.error("invalid uuid(invalid length):uuid="+uuid);
      return false;
    }
    // The loop stops at the first disallowed character, so i reaches the full length only when
    // every character is allowed.
    for(i =0; i< uuid.length(); i++) {
      char c = uuid.toCharArray()[i];
      if(!('A' <= c && c <= 'Z') && !('a' <= c && c <= 'z') && !('0' <= c && c <= '9') && !('-' == c) && !('_' == c) ) {
        break;
      }
    }
    if(MSN_UUV0_SIZE_MAX+1 == i || MSN_UUV1_SIZE_MAX+1 == i ) {
      return true;
    }
    logger.error("invalid uuid(invalid char):uuid="+uuid);
    return false;
  }
}
