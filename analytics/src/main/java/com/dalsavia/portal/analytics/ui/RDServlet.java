package com.dalsavia.portal.analytics.ui;

import com.dalsavia.portal.analytics.common.RDRequestHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Click of a portal page: /rd?p=... is logged and queued by RDRequestHandler, then redirected to
 * the click's url.
 */
public class RDServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			RDRequestHandler.handleRdRequest(req, resp);
		} catch (Exception e) {
			throw new ServletException(e);
		}
		resp.sendRedirect(RDRequestHandler.getRdUrl(req));
	}
}
