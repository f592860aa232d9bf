/*
 * Checks whether IPv4 addresses fall inside a whitelist of a.b.c.d/n blocks. The constructor turns
 * each entry into a mask and a network, kept at the same index of two parallel arrays. isIpRange
 * masks a candidate address and compares it with each network. isIpRangeFromXForwardedFor splits
 * every x-forwarded-for value at commas and passes each piece to isIpRange, so one matching hop is
 * enough.
 */
package com.dalsavia.portal.core.common;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Whitelist of IPv4 blocks (a.b.c.d/n) for the addresses that a request comes from.
 */
public class IpRange {

  private final long[] networks;
  private final long[] masks;

  public IpRange(String[] whitelist) {
    networks = new long[whitelist.length];
    masks = new long[whitelist.length];
    for (int i = 0; i < whitelist.length; i++) {
      String[] block = whitelist[i].trim().split("/");
      // An entry without "/n" is a single host (/32); a non-numeric n makes the constructor throw
      // NumberFormatException.
      int bits = block.length > 1 ? Integer.parseInt(block[1]) : 32;
      // For /16, 0xFFFFFFFF shifted left 16 and cut to 32 bits gives 0xFFFF0000; /0 gives mask 0,
      // which matches every address.
      masks[i] = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
      networks[i] = toLong(block[0]) & masks[i];
    }
  }

  /**
   * IPアドレスがホワイトリスト内かどうか
   * @param ip IPv4アドレス
   * @return ホワイトリスト内ならtrue（不正なアドレスはfalse）
   */
  public boolean isIpRange(String ip) {
    long address;
    try {
      address = toLong(ip.trim());
    } catch (Exception e) {
      // An address that is malformed or has an octet out of range counts as outside the whitelist
      // instead of throwing.
      return false;
    }
    for (int i = 0; i < networks.length; i++) {
      if ((address & masks[i]) == networks[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * X-Forwarded-Forヘッダのいずれかのアドレスがホワイトリスト内かどうか
   * @param request HTTPサーブレットリクエスト
   * @return ホワイトリスト内ならtrue
   */
  public boolean isIpRangeFromXForwardedFor(HttpServletRequest request) {
    Enumeration<String> values = request.getHeaders("x-forwarded-for");
    // The servlet API allows getHeaders to return null when the container refuses header access.
    while (values != null && values.hasMoreElements()) {
      for (String ip : values.nextElement().split(",")) {
        if (isIpRange(ip)) {
          return true;
        }
      }
    }
    return false;
  }

  private static long toLong(String ip) {
    // The limit of -1 keeps trailing empty parts, so "1.2.3.4." splits into five parts and is
    // rejected.
    String[] octets = ip.split("\\.", -1);
    if (octets.length != 4) {
      throw new IllegalArgumentException("not an IPv4 address: " + ip);
    }
    long value = 0;
    for (String octet : octets) {
      int n = Integer.parseInt(octet);
      if (n < 0 || n > 255) {
        throw new IllegalArgumentException("not an IPv4 address: " + ip);
      }
      value = (value << 8) | n;
    }
    return value;
  }
}
