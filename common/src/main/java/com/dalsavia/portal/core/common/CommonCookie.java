/*
 * Packs a version number and several key/value pairs into one cookie. The reading constructor
 * parses the named request cookie into the ordered values map and then takes the version out of
 * it; submitCookie writes the version and values back onto the response. The request-only
 * constructor leaves the name null, so setName must be called before submitCookie.
 */
package com.dalsavia.portal.core.common;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Versioned multi-value cookie: one cookie holds the version and several key/value pairs,
 * written as "v:version|key:value|..." with each key and value URL-encoded.
 */
public class CommonCookie {

  private static final String VERSION_KEY = "v";

  private String name = null;
  private int version = 0;
  private String domain = null;
  private int life = -1;
  private String path = null;
  /**
   * Insertion-ordered, so submitCookie writes pairs in the order they were first read or set, and
   * re-putting a key keeps its place.
   */
  private final Map<String, String> values = new LinkedHashMap<String, String>();

  /**
   * constructor（書き込み用：値はsetValueで設定する）
   * @param request HTTPサーブレットリクエスト
   */
  public CommonCookie(HttpServletRequest request) {
  }

  /**
   * constructor（読み込み用）：リクエストのcookie nameを解析する
   * @param request HTTPサーブレットリクエスト
   * @param name    cookie名
   */
  public CommonCookie(HttpServletRequest request, String name) {
    this.name = name;
    Cookie[] cookies = request.getCookies();
    if (cookies == null) {
      return;
    }
    for (Cookie cookie : cookies) {
      if (name.equals(cookie.getName()) && null != cookie.getValue()) {
        // Keys and values were URL-encoded on write, so a '|' or ':' inside them appears as %7C or
        // %3A and cannot break this split.
        for (String pair : cookie.getValue().split("\\|")) {
          int i = pair.indexOf(':');
          if (i > 0) {
            values.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
          }
        }
      }
    }
    try {
      // remove keeps "v" out of getValue; when it is absent, parseInt(null) throws
      // NumberFormatException, so version falls back to 0.
      version = Integer.parseInt(values.remove(VERSION_KEY));
    } catch (NumberFormatException e) {
      version = 0;
    }
  }

  public void setName(String name) { this.name = name; }

  public void setVersion(int version) { this.version = version; }

  public void setDomain(String domain) { this.domain = domain; }

  /**
   * @param life 有効期間（秒）
   */
  public void setLife(int life) { this.life = life; }

  public void setPath(String path) { this.path = path; }

  /**
   * 値を設定（nullの場合はkeyを書き出さない）
   */
  public void setValue(String key, String value) {
    // Removing instead of storing null means encode never receives a null value in submitCookie.
    if (null == value) {
      values.remove(key);
    } else {
      values.put(key, value);
    }
  }

  public int getVersion() { return version; }

  public String getValue(String key) { return values.get(key); }

  /**
   * cookieをレスポンスに書き出す
   * @param response HTTPサーブレットレスポンス
   */
  public void submitCookie(HttpServletResponse response) {
    // Example: version 3 with lang set to "en us" gives "v:3|lang:en+us".
    StringBuilder value = new StringBuilder(VERSION_KEY).append(':').append(version);
    for (Map.Entry<String, String> entry : values.entrySet()) {
      value.append('|').append(encode(entry.getKey())).append(':').append(encode(entry.getValue()));
    }
    Cookie cookie = new Cookie(name, value.toString());
    if (null != domain) {
      cookie.setDomain(domain);
    }
    if (null != path) {
      cookie.setPath(path);
    }
    // The default -1 gives a cookie that lasts only for the browser session, and 0 tells the
    // browser to delete it.
    cookie.setMaxAge(life);
    response.addCookie(cookie);
  }

  private static String encode(String str) {
    return URLEncoder.encode(str, StandardCharsets.UTF_8);
  }

  private static String decode(String str) {
    return URLDecoder.decode(str, StandardCharsets.UTF_8);
  }
}
