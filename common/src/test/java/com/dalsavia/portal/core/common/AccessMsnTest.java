/*
 * Runs AccessMsn against mock requests and checks the resolved visitor data. It also checks the
 * uuid cookie "I", the handling of tampered cookies, the error for a missing property module and
 * the rules of isValidRequest. All expected values, including circle, operator and key lengths,
 * come from the property data the tests load.
 */
package com.dalsavia.portal.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Needs the S3 stand-in of stubs/s3 (README). */
public class AccessMsnTest {

  private static MockHttpServletRequest request(String xForwardedFor) {
    MockHttpServletRequest request = new MockHttpServletRequest();
    // The same address is passed as the first argument of getMsnInfInstance.
    request.setRemoteAddr("203.0.113.9");
    request.addHeader("x-msisdn", "919812345678");
    request.addHeader("User-Agent", "NokiaC2-01");
    request.addHeader("x-forwarded-for", xForwardedFor);
    // RatType reads x-rat first, so getRatType is expected to return 2.
    request.addHeader("x-rat", "2");
    return request;
  }

  @Test
  public void resolvesVisitorAndKeepsUuidThroughCookie() throws Exception {
    AccessMsn accessMsn = new AccessMsn();
    Calendar cal = Calendar.getInstance();

    MockHttpServletResponse response = new MockHttpServletResponse();
    // Only this call passes a response, and it is where the "I" cookie is expected to be set.
    AccessMsnInf inf = accessMsn.getMsnInfInstance("203.0.113.9", request("10.10.4.5"), cal, response);
    assertEquals("919812345678", inf.getMsisdn());
    assertEquals(new Encryption().encryptMsisdn("919812345678"), inf.getEncryptedMsisdn());
    assertNotEquals("919812345678", inf.getEncryptedMsisdn());
    assertEquals("Haryana", inf.getCircleName());
    assertEquals("HR", inf.getCircleShortName());
    assertEquals("IDEA", inf.getOperatorName());
    assertEquals(2, inf.getRatType());
    assertEquals(18, inf.getMsnKey().length());
    assertTrue(inf.getMsnKey().endsWith("0"));
    Cookie cookie = response.getCookie("I");
    assertNotNull(cookie);

    AccessMsnInf other = accessMsn.getMsnInfInstance("203.0.113.9", request("198.51.100.7"), cal);
    assertEquals(28, other.getMsnKey().length());
    assertTrue(other.getMsnKey().endsWith("1"));

    MockHttpServletRequest again = request("198.51.100.7");
    again.setCookies(cookie);
    // When the earlier cookie is sent back, the first key is restored even though the forwarded
    // address would otherwise give a "1" key.
    AccessMsnInf back = accessMsn.getMsnInfInstance("203.0.113.9", again, cal);
    assertEquals(inf.getMsnKey(), back.getMsnKey());
    assertEquals("Haryana", back.getCircleName());

    // an empty x-msisdn, a new string as a container reads it, gives way to the msisdn header
    MockHttpServletRequest empty = request("10.10.4.5");
    // MockHttpServletRequest.addHeader appends a value, so the old x-msisdn value must be removed
    // first.
    empty.removeHeader("x-msisdn");
    empty.addHeader("x-msisdn", new String(""));
    empty.addHeader("msisdn", "919810000001");
    assertEquals("919810000001", accessMsn.getMsnInfInstance("203.0.113.9", empty, cal).getMsisdn());
  }

  @Test
  public void dropsTamperedCookieValues() throws Exception {
    AccessMsn accessMsn = new AccessMsn();
    MockHttpServletRequest request = request("198.51.100.7");
    // Both fields of this cookie are expected to be ignored: the key is built fresh (28
    // characters), and the circle comes from the msisdn, not "Atlantis".
    request.setCookies(new Cookie("I", "v:1|uuid:short%21|circle:Atlantis"));
    AccessMsnInf inf = accessMsn.getMsnInfInstance("203.0.113.9", request, Calendar.getInstance());
    assertEquals(28, inf.getMsnKey().length());
    assertEquals("Haryana", inf.getCircleName());

    request = request("198.51.100.7");
    request.setCookies(new Cookie("I", "v:0|uuid:AAAAAAAAAAAAAAAAA0"));
    // An 18-character uuid ending in "0" in a cookie is not accepted for this forwarded address.
    assertTrue(accessMsn.getMsnInfInstance("203.0.113.9", request, Calendar.getInstance()).getMsnKey().endsWith("1"));
  }

  @Test
  public void missingModuleThrows() throws Exception {
    try {
      ApplicationProperties.readProperty("no-such-module", "whitelist");
      fail();
    } catch (RuntimeException e) {
      // The expected message names the file as the module name plus ".properties".
      assertEquals("Exception while loading file from s3 file Name: no-such-module.properties", e.getMessage());
    }
  }

  @Test
  public void validRequestNeedsMsisdnRatAndAddressOrAgent() throws Exception {
    AccessMsnInf inf = new AccessMsnInf();
    inf.setMsisdn("M123");
    inf.setRatType(1);
    // "M123" with RAT 1 is not valid while the address is outside the range and there is no user
    // agent.
    assertFalse(inf.isValidRequest());
    inf.setIsIpRange(true);
    assertTrue(inf.isValidRequest());
    inf.setIsIpRange(false);
    inf.setUserAgent("Mozilla NativeOperaMini");
    // A user agent containing "NativeOperaMini" can stand in for the address check.
    assertTrue(inf.isValidRequest());
    inf.setRatType(3);
    assertFalse(inf.isValidRequest());
    inf.setRatType(2);
    inf.setMsisdn("919812345678");
    // Setting both RAT 2 and a plain numeric msisdn makes the request invalid.
    assertFalse(inf.isValidRequest());
  }
}
