package com.dalsavia.portal.analytics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Map;

import org.json.simple.JSONValue;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.dalsavia.portal.analytics.common.Env;
import com.dalsavia.portal.analytics.db.JsonCollectionHandler;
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

	static final String[] DATABASES = {"AnalyticsDB", "AnalyticsArchiveDB", "PvDB", "ClicksDB", "UuDB"};

	/** Clears the stand-in's databases, then starts the consumer as the consumer program does. */
	@BeforeClass
	public static void startConsumer() throws Exception {
		for (String db : DATABASES) {
			JsonCollectionHandler.getDBCollection(db, "x").getDB().dropDatabase();
		}
		// JMSConsumer.init reads standard input in a loop: give it one that stays open
		System.setIn(new PipedInputStream(new PipedOutputStream()));
		Thread consumer = new Thread(JsonConsumer::getInstance);
		consumer.setDaemon(true);
		consumer.start();
	}

	static String event(long time, String cat, String cir, String uuid, String logType, String module, String url, String rId) {
		return Json.getJson(time, "10.0.0.1", "200", "0", "UA", "1", "TOP", module, "M1", uuid, cat, cir, logType, "2",
				"-", "-", "en", null, "BSB", url, null, null, rId, "1");
	}

	static String get(String query) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/rta");
		request.setQueryString(query);
		for (String pair : query.split("&")) {
			if (!pair.isEmpty()) {
				request.addParameter(pair.split("=")[0], pair.split("=")[1]);
			}
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		RTAApiServlet servlet = new RTAApiServlet();
		servlet.init();
		servlet.doGet(request, response);
		return response.getContentAsString();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Long> getJson(String query) throws Exception {
		return (Map<String, Long>) JSONValue.parse(get(query));
	}

	@Test
	public void eventsThroughQueueAreSummedAndServed() throws Exception {
		long now = System.currentTimeMillis();
		String[] events = {
				event(now, "4-V-1", "DL", "u1", "2", "VVID", null, null),
				event(now, "4-V-1", "DL", "u1", "2", "VVID", null, null),
				event(now, "4-V-1", "DL", "u2", "2", "VVID", null, null),
				event(now, "4-P-1", "MB", "u3", "2", "PHO", null, null),
				event(now, "4-V-1", "DL", "u1", "1", "VVID", "http://a.example/1", "7_101"),
				event(now, "4-V-1", "MB", "u3", "1", "VVID", "http://a.example/1", "7_101"),
				event(now, "4-V-1", "MB", "u3", "1", "TIT", "http://a.example/2", "7_102"),
		};
		JMSPubSubManager manager = new JMSPubSubManager();
		manager.startup();
		JMSProducerPool pool = new JMSProducerPool(manager);
		pool.startup();
		String queue = Env.getInstance().getProperties().getProperty("analytics.queue.name");
		for (String event : events) {
			pool.send(queue, event);
		}
		JsonCollectionHandler stored = JsonCollectionHandler.getInstance();
		for (int i = 0; i < 300 && stored.getDocuments(0L, Long.MAX_VALUE).size() < events.length; i++) {
			Thread.sleep(100);
		}
		assertEquals(events.length, stored.getDocuments(0L, Long.MAX_VALUE).size());

		SummaryProcessor.getInstance().run();
		assertTrue(stored.getDocuments(0L, Long.MAX_VALUE).isEmpty());
		assertEquals(events.length, JsonCollectionHandler.getAllDocuments(
				JsonCollectionHandler.getDBCollection("AnalyticsArchiveDB", "Analytics")).size());

		assertEquals(Long.valueOf(4), getJson("show=PV").get("total"));
		assertEquals(Long.valueOf(3), getJson("show=PV&groupBy=category").get("4-V-1"));
		assertEquals(Long.valueOf(3), getJson("show=CLICKS").get("total"));
		assertEquals(Long.valueOf(2), getJson("show=CLICKS&groupBy=url").get("http://a.example/1"));
		Map<String, Long> top = getJson("show=CLICKS&groupBy=contId&limit=1");
		assertEquals(1, top.size());
		assertEquals(Long.valueOf(2), top.get("101"));
		Map<String, Long> uu = getJson("show=UU&groupBy=circle");
		assertEquals(Long.valueOf(2), uu.get("DL"));
		assertEquals(Long.valueOf(1), uu.get("MB"));
		assertEquals(Long.valueOf(3), getJson("show=UU").get("total"));
		assertEquals("Some Problem with Server in fetching result", get(""));

		// a restarted consumer clears the day's sums and rebuilds them from the archive
		new SummaryProcessor();
		for (int i = 0; i < 100 && !Long.valueOf(4).equals(getJson("show=PV").get("total")); i++) {
			Thread.sleep(100);
		}
		assertEquals(Long.valueOf(4), getJson("show=PV").get("total"));
		assertEquals(Long.valueOf(3), getJson("show=CLICKS").get("total"));
		assertEquals(Long.valueOf(3), getJson("show=UU").get("total"));
	}
}
