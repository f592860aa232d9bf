package com.dalsavia.portal.analytics.common;

/**
 * Checked exception of the analytics back end (JMS set-up and sending).
 */
public class PortalException extends Exception {

	private static final long serialVersionUID = 1L;

	public PortalException(String message, Throwable cause) {
		super(message, cause);
	}

	public PortalException(Throwable cause) {
		super(cause);
	}
}
