/*
 * Runs the live pipeline end to end. Events go through the JMS producer pool to the queue,
 * JsonConsumer stores them, SummaryProcessor moves them to the archive and writes per-day sums,
 * and RTAApiServlet answers queries on those sums. The five databases are dropped once before the
 * class, so counts start at zero. The main test must start the consumer before sending, wait for
 * every event to be stored before running the summary, and wait again after a restart rebuilds the
 * sums.
 */
package com.dalsavia.portal.analytics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.simple.JSONValue;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.dalsavia.portal.analytics.common.Env;
import com.dalsavia.portal.analytics.db.JsonCollectionHandler;
import com.dalsavia.portal.analytics.jms.JMSConnectionPool;
import com.dalsavia.portal.analytics.jms.JMSProducerPool;
import com.dalsavia.portal.analytics.jms.JMSPubSubManager;
import com.dalsavia.portal.analytics.jms.JsonConsumer;
import com.dalsavia.portal.analytics.json.Json;
import com.dalsavia.portal.analytics.processor.SummaryProcessor;

/**
 * Events through the queue, the consumer and the summary, read back through the API.
 * Needs the MongoDB and HornetQ stand-ins of stubs/ (README).
 */
public class RealtimeAnalyticsTest {

	/**
	 * These are the databases the pipeline writes; each is reached through collection x only to
	 * drop it.
	 */
	static final String[] DATABASES = {"AnalyticsDB", "AnalyticsArchiveDB", "PvDB", "ClicksDB", "UuDB"};

	/** Clears the stand-in's databases. */
	@BeforeClass
	public static void clearDatabases() throws Exception {
		for (String db : DATABASES) {
			JsonCollectionHandler.getDBCollection(db, "x").getDB().dropDatabase();
		}
	}

	/**
	 * Fills the fields the sums read and fixed values everywhere else. logType 2 makes a page view
	 * and 1 makes a click, as the expected PV and CLICKS totals of four each show.
	 */
	static String event(long time, String cat, String cir, String uuid, String logType, String module, String url, String rId) {
		return Json.getJson(time, "10.0.0.1", "200", "0", "UA", "1", "TOP", module, "M1", uuid, cat, cir, logType, "2",
				"-", "-", "en", null, "BSB", url, null, null, rId, "1");
	}

	/**
	 * Splits the query as the container would. The limit of -1 keeps empty values, so typeId=
	 * arrives as an empty parameter, and an empty query adds no parameter. A new servlet is
	 * initialised for each call.
	 */
	static MockHttpServletResponse response(String query) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/rta");
		request.setQueryString(query);
		for (String pair : query.split("&")) {
			if (!pair.isEmpty()) {
				request.addParameter(pair.split("=", -1)[0], pair.split("=", -1)[1]);
			}
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		RTAApiServlet servlet = new RTAApiServlet();
		servlet.init();
		servlet.doGet(request, response);
		return response;
	}

	static String get(String query) throws Exception {
		return response(query).getContentAsString();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Long> getJson(String query) throws Exception {
		return (Map<String, Long>) JSONValue.parse(get(query));
	}

	/** Starts the consumer as the consumer program does: loading the class starts it, and returns. */
	@Test(timeout = 120000)
	public void eventsThroughQueueAreSummedAndServed() throws Exception {
		// The consumer must already be listening before any event is sent.
		JsonConsumer.getInstance();
		long now = System.currentTimeMillis();
		// Four page views (u1 twice and u2 on 4-V-1 in DL, u3 on 4-P-1 in MB) and four clicks;
		// three clicks carry rId 7_101 and one carries 7_102, spread over three URLs.
		String[] events = {
				event(now, "4-V-1", "DL", "u1", "2", "VVID", null, null),
				event(now, "4-V-1", "DL", "u1", "2", "VVID", null, null),
				event(now, "4-V-1", "DL", "u2", "2", "VVID", null, null),
				event(now, "4-P-1", "MB", "u3", "2", "PHO", null, null),
				event(now, "4-V-1", "DL", "u1", "1", "VVID", "http://a.example/1", "7_101"),
				event(now, "4-V-1", "MB", "u3", "1", "VVID", "http://a.example/1", "7_101"),
				event(now, "4-V-1", "MB", "u3", "1", "TIT", "http://a.example/2", "7_102"),
				event(now, "4-V-1", "DL", "u1", "1", "TIT", "http://a.example/3", "7_101"),
		};
		// Producers need a started manager and a started pool before send.
		JMSPubSubManager manager = new JMSPubSubManager();
		manager.startup();
		JMSProducerPool pool = new JMSProducerPool(manager);
		pool.startup();
		String queue = Env.getInstance().getProperties().getProperty("analytics.queue.name");
		for (String event : events) {
			pool.send(queue, event);
		}
		JsonCollectionHandler stored = JsonCollectionHandler.getInstance();
		// Polls up to 300 times at 100 ms each, so for at most 30 s, until all eight events are
		// stored.
		for (int i = 0; i < 300 && stored.getDocuments(0L, Long.MAX_VALUE).size() < events.length; i++) {
			Thread.sleep(100);
		}
		assertEquals(events.length, stored.getDocuments(0L, Long.MAX_VALUE).size());

		// One summary run empties the live collection and copies every event to the archive.
		SummaryProcessor.getInstance().run();
		assertTrue(stored.getDocuments(0L, Long.MAX_VALUE).isEmpty());
		assertEquals(events.length, JsonCollectionHandler.getAllDocuments(
				JsonCollectionHandler.getDBCollection("AnalyticsArchiveDB", "Analytics")).size());

		// Four page views in all, three of them on 4-V-1.
		assertEquals(Long.valueOf(4), getJson("show=PV").get("total"));
		assertEquals(Long.valueOf(3), getJson("show=PV&groupBy=category").get("4-V-1"));
		assertEquals(Long.valueOf(4), getJson("show=CLICKS").get("total"));
		assertEquals(Long.valueOf(2), getJson("show=CLICKS&groupBy=url").get("http://a.example/1"));
		// two urls of one content id add up; empty filters filter nothing
		Map<String, Long> top = getJson("show=CLICKS&groupBy=contId&limit=1");
		assertEquals(1, top.size());
		// contId is the part of rId after the underscore. 7_101 is on three clicks over two URLs,
		// so 101 sums to 3 and, with limit=1, is the only key.
		assertEquals(Long.valueOf(3), top.get("101"));
		assertEquals(top, getJson("show=CLICKS&groupBy=contId&limit=1&typeId=&category="));
		Map<String, Long> uu = getJson("show=UU&groupBy=circle");
		// UU counts distinct uuids: u1 and u2 in DL and u3 in MB, three in all.
		assertEquals(Long.valueOf(2), uu.get("DL"));
		assertEquals(Long.valueOf(1), uu.get("MB"));
		assertEquals(Long.valueOf(3), getJson("show=UU").get("total"));
		// Without show, the servlet answers this text instead of JSON.
		assertEquals("Some Problem with Server in fetching result", get(""));
		// a query that the database refuses is answered with an error status
		assertEquals(500, response("show=PV&groupBy=$x").getStatus());

		// a restarted consumer clears the day's sums and rebuilds them from the archive
		new SummaryProcessor();
		// the rebuild writes PV, then clicks, then UU: wait for the last
		for (int i = 0; i < 100 && !Long.valueOf(3).equals(getJson("show=UU").get("total")); i++) {
			Thread.sleep(100);
		}
		// After the rebuild the totals equal the first ones, so the archive alone is enough to
		// restore them.
		assertEquals(Long.valueOf(4), getJson("show=PV").get("total"));
		assertEquals(Long.valueOf(4), getJson("show=CLICKS").get("total"));
		assertEquals(Long.valueOf(3), getJson("show=UU").get("total"));
	}

	@Test
	public void poolWithClientIdOpensEachConnection() throws Exception {
		// Opens a pool of two connections with client id rta; the test passes if start throws
		// nothing.
		new JMSConnectionPool(null, Env.getInstance().getProperties().getProperty("jms.connectionfactory"), 2, "rta").start();
	}
}
