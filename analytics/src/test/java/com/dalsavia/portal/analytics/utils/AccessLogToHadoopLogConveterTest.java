/*
 * Checks the device group and name that the converter derives from a request rebuilt from log
 * fields.
 */
package com.dalsavia.portal.analytics.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AccessLogToHadoopLogConveterTest {

	/**
	 * Only the User-Agent varies; the dash msisdn and referer fields are left out of the headers.
	 */
	private static MyHttpServletRequest request(String userAgent) {
		return new MyHttpServletRequest(userAgent, "919812345678", "-", "10.10.4.5", "-", "2");
	}

	@Test
	public void deviceGroupAndNameFromLogFields() {
		assertEquals("smart", AccessLogToHadoopLogConveter.getDeviceGroupNoCookie(request("Mozilla/5.0 (iPhone; CPU iPhone OS 6_0)")));
		assertEquals("Apple iPhone", AccessLogToHadoopLogConveter.getDeviceName(request("Mozilla/5.0 (iPhone; CPU iPhone OS 6_0)"), null));
		assertEquals("low", AccessLogToHadoopLogConveter.getDeviceGroupNoCookie(request("Opera/9.80 (J2ME/MIDP; Opera Mini/4.2)")));
		assertEquals("low", AccessLogToHadoopLogConveter.getDeviceGroupNoCookie(request("Nokia2690/2.0 (05.94) Profile/MIDP-2.1")));
		// A dash User-Agent sends no header, so the name is a dash and the group is low, the same
		// group as the Opera Mini and Nokia agents above.
		assertEquals("-", AccessLogToHadoopLogConveter.getDeviceName(request("-"), null));
		assertEquals("low", AccessLogToHadoopLogConveter.getDeviceGroupNoCookie(request("-")));
	}
}
