package com.dalsavia.portal.core.common;

import javax.servlet.http.HttpServletRequest;

/**
 * RAT type of the request, from the x-rat, rat or x-nokia-rattype header.
 */
public class RatType {

  private int ratType = 0;

  public RatType(HttpServletRequest request) {
    for (String name : new String[] {"x-rat", "rat", "x-nokia-rattype"}) {
      String value = request.getHeader(name);
      if (null != value) {
        try {
          ratType = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
          ratType = 0;
        }
        return;
      }
    }
  }

  /**
   * RAT種別を取得
   * @return RAT種別（無い、または数値でなければ0）
   */
  public int getRatType() {
    return ratType;
  }
}
