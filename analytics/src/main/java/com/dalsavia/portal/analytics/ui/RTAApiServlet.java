/*
 * Serves analytics counts over HTTP. A GET picks one of three collections through "show", the
 * servlet passes the request's filter parameters to the matching handler, and it writes the
 * returned name-to-count map as a JSON object. The three handlers are static and are fetched once
 * by initialize, which init calls; doGet relies on that having run, because the fields stay null
 * until then.
 */
package com.dalsavia.portal.analytics.ui;

import com.dalsavia.portal.analytics.db.ClicksCollectionHandler;
import com.dalsavia.portal.analytics.db.PVCollectionHandler;
import com.dalsavia.portal.analytics.db.UUCollectionHandler;

import java.io.IOException;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class RTAApiServlet extends HttpServlet{
	
	private static final long serialVersionUID = -5786238828319412020L;
	
	private static PVCollectionHandler pvHandler;
	private static ClicksCollectionHandler clicksHandler;
	private static UUCollectionHandler uuHandler;
	
	/**
	 * Makes initialize run its body only on the first call, so several servlet instances share one
	 * set of handlers.
	 */
	private static boolean init = false;
	
	/**
	 * The container calls this before any request reaches the instance, so the handlers are in
	 * place by the time doGet runs.
	 */
	public void init() throws ServletException{
		initialize();
	}
	
	public RTAApiServlet() {}
	
	/**
	 * Every filter parameter is passed on as a raw string, so absent ones arrive as null. "show"
	 * is matched case-insensitively. Any other value, or none, leaves result null, and the plain
	 * error message is written instead of JSON. A failing query answers with status 500.
	 */
	protected void doGet(HttpServletRequest req,HttpServletResponse resp) throws ServletException, IOException{

		String fromDate = req.getParameter("fromDate");
		String toDate = req.getParameter("toDate");
		String hour = req.getParameter("hour");
		
		String category = req.getParameter("category");
		String circle = req.getParameter("circle");
		String specId = req.getParameter("specId");
		String pageId = req.getParameter("pageId");
		
		String module = req.getParameter("module");
		String moduleDescId = req.getParameter("moduleDescId");
		String partner = req.getParameter("partner");
		String url = req.getParameter("url");
		String ratType = req.getParameter("ratType");
		
		String referer = req.getParameter("ref");
		String typeId = req.getParameter("typeId");
		
		String show = req.getParameter("show");
		String groupBy = req.getParameter("groupBy");
		String limit = req.getParameter("limit");

		try{
			// Stays null unless show names one of the three collections, or if a handler itself
			// returns null; both cases give the error text.
			Map<String,Integer> result = null;
			String errorMsg = "Some Problem with Server in fetching result";
			
			if("PV".equalsIgnoreCase(show)) {
				result = pvHandler.getResult(fromDate, toDate, hour, category, circle, specId, pageId, referer, groupBy);
			} else if("CLICKS".equalsIgnoreCase(show)) {
				result = clicksHandler.getResult(fromDate, toDate, hour, category, circle, specId, pageId, module, moduleDescId, partner, url, typeId, limit, groupBy);
			} else if("UU".equalsIgnoreCase(show)) {
				result = uuHandler.getResult(fromDate, toDate, hour, category, circle, specId, ratType, groupBy);
			}
			
			if(result == null) {
				resp.getWriter().write(errorMsg);
			} else {
				resp.getWriter().write(JSONValue.toJSONString(result));
			}
			
		} catch(Exception e) {
			System.out.println("Exception in RTAApiServlet: "+e.getMessage());
			// Nothing has been written to the response before a handler call throws, so the 500
			// status can still be sent.
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Exception in RTAApiServlet: "+e.getMessage());
		}
	 }
	
	public static void initialize() {
		if(init) return;
		// This changes the default zone for the whole JVM, so any other date parsing or formatting
		// in the process also follows IST.
		TimeZone.setDefault(TimeZone.getTimeZone("IST"));
		pvHandler = PVCollectionHandler.getInstance();
		clicksHandler = ClicksCollectionHandler.getInstance();
		uuHandler = UUCollectionHandler.getInstance();
		init = true;
	}
	
	public static void main(String args[]) {
	}
}
