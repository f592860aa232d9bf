package com.dalsavia.portal.core.common;

/**
 * Settings of the MSN library, read from the "msisdn" module of ApplicationProperties.
 */
public class LoadProperty {

  // ApplicationPropertiesのモジュール名
  static final String MODULE = "msisdn";

  /**
   * 接続元IPアドレスのホワイトリスト（a.b.c.d/n をカンマ区切り）
   * @return ホワイトリスト
   */
  public String[] getWhitelist() throws Exception {
    return ApplicationProperties.readProperty(MODULE, "whitelist").split("\\s*,\\s*");
  }

  /**
   * uuid生成用の秘密の文字列
   * @return hash key
   */
  public String getHashKey() throws Exception {
    return ApplicationProperties.readProperty(MODULE, "hash.key");
  }
}
