/*
 * Checks IpRange against a /16 block and a single host, and checks its reading of x-forwarded-for
 * lists.
 */
package com.dalsavia.portal.core.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class IpRangeTest {

  private final IpRange range = new IpRange(new String[] {"10.10.0.0/16", "192.168.100.7/32"});

  @Test
  public void matchesBlocksAndRefusesBadAddresses() {
    assertTrue(range.isIpRange("10.10.255.1"));
    assertTrue(range.isIpRange("192.168.100.7"));
    // /32 matches only the exact host.
    assertFalse(range.isIpRange("192.168.100.8"));
    assertFalse(range.isIpRange("10.11.0.1"));
    // Octet 256 fails the range check and the result is false.
    assertFalse(range.isIpRange("10.10.0.256"));
    assertFalse(range.isIpRange("not-an-ip"));
  }

  @Test
  public void findsAnyAddressOfForwardedList() {
    MockHttpServletRequest request = new MockHttpServletRequest();
    // When the header is absent, the enumeration is empty and the result is false.
    assertFalse(range.isIpRangeFromXForwardedFor(request));
    request.addHeader("x-forwarded-for", "198.51.100.7, 10.10.3.3");
    assertTrue(range.isIpRangeFromXForwardedFor(request));
  }
}
