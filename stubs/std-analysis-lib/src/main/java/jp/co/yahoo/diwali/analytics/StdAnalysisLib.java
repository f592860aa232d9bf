package jp.co.yahoo.diwali.analytics;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the outside analytics library (no registry serves it): builds the analytics message
 * of a click (rd) or beacon (bc) in the form that the report programs read,
 * "GET /rd/version/category/uuid/spec/circle/page/module/moduleId/url/KEY_value..." and
 * "GET /bc/version/category/uuid/spec/circle/page/modules/referer/KEY_value...". Each value is
 * URL-encoded so that it stays one segment, keywords in key order. Sends nothing.
 */
public class StdAnalysisLib {

  public static String publish_rd(int version, String categoryId, String uuid, String specId, String circleId,
      String sourcePageId, String module, String moduleId, String rdUrl, Map<String, String> keywords) {
    return message("rd", version, keywords, categoryId, uuid, specId, circleId, sourcePageId, module, moduleId, rdUrl);
  }

  public static String publish_bc(int version, String categoryId, String uuid, String specId, String circleId,
      String sourcePageId, ArrayList<String> modules, String referer, Map<String, String> keywords) {
    String joined = modules == null || modules.isEmpty() ? null : String.join("_", modules);
    return message("bc", version, keywords, categoryId, uuid, specId, circleId, sourcePageId, joined, referer);
  }

  public static String publish_bc(int version, String categoryId, String uuid, String specId, String circleId,
      String sourcePageId, ArrayList<String> modules, String referer) {
    return publish_bc(version, categoryId, uuid, specId, circleId, sourcePageId, modules, referer, null);
  }

  private static String message(String type, int version, Map<String, String> keywords, String... values) {
    StringBuilder msg = new StringBuilder("GET /").append(type).append('/').append(version);
    for (String value : values) {
      msg.append('/').append(encode(value));
    }
    if (keywords != null) {
      for (Map.Entry<String, String> keyword : new TreeMap<String, String>(keywords).entrySet()) {
        msg.append('/').append(keyword.getKey()).append('_').append(encode(keyword.getValue()));
      }
    }
    return msg.toString();
  }

  private static String encode(String value) {
    return value == null ? "-" : URLEncoder.encode(value, StandardCharsets.UTF_8);
  }
}
