package com.dalsavia.portal.analytics.ui;

import com.dalsavia.portal.analytics.common.RDRequestHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Beacon of a portal page: /bc?b=... is logged by RDRequestHandler, which answers a 1x1 GIF.
 */
public class BCServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.setContentType("image/gif");
		try {
			RDRequestHandler.handleBcRequest(req, resp);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
