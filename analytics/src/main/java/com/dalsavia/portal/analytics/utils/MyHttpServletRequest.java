package com.dalsavia.portal.analytics.utils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * A request rebuilt from the fields of an access log line, carrying them as the headers that
 * AccessMsn, IpRange and RatType read. Fields that the log left empty ("-") are not sent.
 */
public class MyHttpServletRequest extends MockHttpServletRequest {

	public MyHttpServletRequest(String userAgent, String xMsisdn, String msisdn, String xForwardedFor, String referer, String ratType) {
		addLogHeader("User-Agent", userAgent);
		addLogHeader("x-msisdn", xMsisdn);
		addLogHeader("msisdn", msisdn);
		addLogHeader("x-forwarded-for", xForwardedFor);
		addLogHeader("referer", referer);
		addLogHeader("x-rat", ratType);
	}

	private void addLogHeader(String name, String value) {
		if (!StringUtils.isBlank(value) && !"-".equals(value)) {
			addHeader(name, value);
		}
	}
}
