/*
 * Drives RDRequestHandler's static entry points with mock requests whose p (click) or b (beacon)
 * parameter is a slash-joined path signed with the SHA-1 hex of its text. Each test checks the
 * JSON message put on the analytics queue, the line written to analyticsRDLogger, and the
 * redirect, category and visitor values read back from the request. One JMS consumer, opened and
 * drained once for the class, is shared by all tests, so each test must take the messages it
 * causes. The log writers are instance fields, and JUnit runs each test method on a new instance,
 * so each test reads only its own lines.
 */
package com.dalsavia.portal.analytics.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.json.simple.JSONValue;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.dalsavia.portal.core.common.Encryption;

/** Needs the S3 and HornetQ stand-ins of stubs/ (README). */
public class RDRequestHandlerTest {

	/**
	 * The click target; its URL-encoded form is the first segment of CLICK, and the handler must
	 * give it back decoded as rdUrl.
	 */
	static final String URL = "http://news.example/a?x=1";
	/**
	 * Counting from 0, the assertions below get segment 4 back as cat, segment 5 as logType, and
	 * segments 7 and 8 as module and mDescId; each keyword segment loses its prefix, so CPN_PX
	 * gives partId PX, RPO_3 gives rPos 3 and RUI_7_101 gives rId 7_101.
	 */
	static final String[] CLICK = {encode(URL), "uuidAAAA", "1", "DL", "4-T-HN", "1", "TOP", "NWS", "TIT",
			"CPN_PX", "RPO_3", "RUI_7_101"};

	static Connection connection;
	static MessageConsumer queue;
	final StringWriter rdLog = new StringWriter();
	final StringWriter genericLog = new StringWriter();

	/**
	 * Form encoding turns ':' and '/' into %3A and %2F, so the URL stays a single path segment.
	 */
	static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * Appends the SHA-1 hex of the joined text as a last segment; for example sign("a", "b") is
	 * "a/b/" plus sha1Hex("a/b"). Editing any segment afterwards leaves a stale hash.
	 */
	static String sign(String... segments) {
		String text = String.join("/", segments);
		return text + "/" + DigestUtils.sha1Hex(text);
	}

	/**
	 * Every request carries the same visitor: x-msisdn is what getMSISDN returns and what is
	 * encrypted into the message, and x-forwarded-for, not the remote address, is the address that
	 * trackUrl logs.
	 */
	static MockHttpServletRequest request(String name, String value) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/rd");
		request.setRemoteAddr("203.0.113.9");
		request.addParameter(name, value);
		request.addHeader("x-msisdn", "919812345678");
		request.addHeader("User-Agent", "NokiaE63/UC Browser7.9");
		request.addHeader("x-forwarded-for", "10.10.4.5");
		request.addHeader("x-rat", "2");
		request.addHeader("accept-language", "en");
		return request;
	}

	/**
	 * Looks up the connection factory and queue through JNDI by the names in Env's properties,
	 * then starts the connection so that receive can deliver. It then reads until 500 ms pass with
	 * no message.
	 */
	@BeforeClass
	public static void listenToQueue() throws Exception {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, Env.getInstance().getProperties().getProperty(Constants.INITIAL_CONTEXT_FACTORY));
		env.put(Context.PROVIDER_URL, Env.getInstance().getProperties().getProperty(Constants.PROVIDER_URL));
		Context ctx = new InitialContext(env);
		connection = ((ConnectionFactory) ctx.lookup(Env.getInstance().getProperties().getProperty(Constants.JMS_CONNECTION_FACTORY))).createConnection();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		queue = session.createConsumer((Queue) ctx.lookup(Env.getInstance().getProperties().getProperty(Constants.ANALYTICS_QUEUE_NAME)));
		connection.start();
		while (queue.receive(500) != null) {
			// drop what earlier runs left
		}
	}

	@AfterClass
	public static void close() throws Exception {
		connection.close();
	}

	/**
	 * The %m%n layout writes only the message and a newline, so assertions can match whole lines;
	 * a new appender is added to the shared loggers before each test.
	 */
	@Before
	public void captureLogs() {
		Logger.getLogger("analyticsRDLogger").addAppender(new WriterAppender(new PatternLayout("%m%n"), rdLog));
		Logger.getLogger("genericRDLogger").addAppender(new WriterAppender(new PatternLayout("%m%n"), genericLog));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void clickIsLoggedAndQueued() throws Exception {
		RDRequestHandler.handleRdRequest(request("p", sign(CLICK)), new MockHttpServletResponse());

		// receive waits up to 10 s for the message the handler sent.
		TextMessage message = (TextMessage) queue.receive(10000);
		Map<String, Object> json = (Map<String, Object>) JSONValue.parse(message.getText());
		String encrypted = new Encryption().encryptMsisdn("919812345678");
		assertEquals(URL, json.get("rdUrl"));
		assertEquals("NWS", json.get("module"));
		assertEquals("TIT", json.get("mDescId"));
		assertEquals("4-T-HN", json.get("cat"));
		assertEquals("1", json.get("logType"));
		// The circle is HR although the click's segment says DL; it matches what getCircle gives
		// for the same request.
		assertEquals("HR", json.get("cir"));
		assertEquals(encrypted, json.get("msisdn"));
		assertEquals("PX", json.get("partId"));
		assertEquals("7_101", json.get("rId"));
		assertEquals("3", json.get("rPos"));
		// json-simple parses whole numbers as Long, so time must be sent as a number, not a
		// string.
		assertTrue(json.get("time") instanceof Long);

		String[] line = rdLog.toString().split("\n");
		assertEquals(1, line.length);
		// The logged request puts the segments in a different order: category and uuid first,
		// segment 5 left out, and the URL kept encoded after the description.
		assertTrue(line[0].contains("\"GET /rd/3/4-T-HN/uuidAAAA/1/DL/TOP/NWS/TIT/" + encode(URL) + "/CPN_PX/RPO_3/RUI_7_101\""));
		// The line ends with the encrypted msisdn, the uuid and the circle, each quoted.
		assertTrue(line[0].endsWith(" \"" + encrypted + "\" \"uuidAAAA\" \"HR\""));
	}

	@Test
	public void mismatchedSignatureIsNeitherLoggedNorQueued() throws Exception {
		// The uuid is changed after signing, so the last segment no longer hashes the text before
		// it.
		String p = sign(CLICK).replace("uuidAAAA", "uuidBBBB");
		RDRequestHandler.handleRdRequest(request("p", p), new MockHttpServletResponse());
		// A queue that stays empty for 1.5 s is taken as nothing sent.
		assertNull(queue.receive(1500));
		assertEquals("", rdLog.toString());
	}

	@Test
	public void fullyEncodedClickIsDecodedOnce() throws Exception {
		// The whole signed path is encoded once more, so its slashes arrive as %2F and the handler
		// must decode it once to find the segments. The q parameter is appended with & because the
		// URL already has a query.
		MockHttpServletRequest request = request("p", encode(sign(CLICK)));
		request.addParameter("q", "cricket score");
		assertEquals(URL + "&q=cricket+score", RDRequestHandler.getRdUrl(request));
		assertEquals("4-T-HN", RDRequestHandler.getCategoryId(request));
		RDRequestHandler.handleRdRequest(request, new MockHttpServletResponse());
		assertTrue(rdLog.toString().contains("/CPN_PX/RPO_3/RUI_7_101\""));
		assertTrue(queue.receive(10000) instanceof TextMessage);
	}

	@Test
	public void missingKeywordsAreDashes() throws Exception {
		// These nine segments end at the description and have no keyword segments, so each missing
		// keyword is logged and queued as a dash.
		String[] click = {encode(URL), "u", "1", "DL", "4-T-HN", "1", "TOP", "NWS", "TIT"};
		RDRequestHandler.handleRdRequest(request("p", sign(click)), new MockHttpServletResponse());
		assertTrue(rdLog.toString().contains("/CPN_-/RPO_-/RUI_-\""));
		assertTrue(((TextMessage) queue.receive(10000)).getText().contains("\"partId\":\"-\""));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void beaconAnswersGifAndIsLoggedAndQueued() throws Exception {
		// A beacon path has ten segments: segment 8 is an encoded referrer instead of a target
		// URL, and only one keyword follows.
		String b = sign("x", "uuidCCCC", "1", "DL", "4-V-1", "2", "VID", "M_VVID_VLST", encode("http://ref.example/"), "CPN_PX");
		MockHttpServletResponse response = new MockHttpServletResponse();
		RDRequestHandler.handleBcRequest(request("b", b), response);
		// GIF89a is the GIF header, the first six bytes of the 1x1 image.
		assertEquals("GIF89a", new String(response.getContentAsByteArray(), 0, 6, StandardCharsets.US_ASCII));
		assertTrue(response.getHeader("Cache-Control").contains("no-cache"));
		assertEquals("no-cache", response.getHeader("Pragma"));
		// The logged module drops its M_ prefix, so M_VVID_VLST appears as VVID_VLST.
		assertTrue(rdLog.toString().contains("\"GET /bc/3/4-V-1/uuidCCCC/1/DL/VID/VVID_VLST/" + encode("http://ref.example/") + "/CPN_PX\""));
		assertEquals("4-V-1", RDRequestHandler.getCategoryId(request("b", b)));
		Map<String, Object> json = (Map<String, Object>) JSONValue.parse(((TextMessage) queue.receive(10000)).getText());
		assertEquals("2", json.get("logType"));
		// The referrer comes back decoded as ref.
		assertEquals("http://ref.example/", json.get("ref"));
	}

	@Test
	public void visitorOfOneRequest() {
		MockHttpServletRequest request = request("p", sign(CLICK));
		assertEquals("919812345678", RDRequestHandler.getMSISDN(request));
		assertEquals("HR", RDRequestHandler.getCircle(request));
		String uuid = RDRequestHandler.getUUID(request);
		// The uuid built for this visitor has 18 characters, ends in 0 and is not the dash used
		// for missing values.
		assertEquals(18, uuid.length());
		assertTrue(uuid.endsWith("0"));
		assertNotEquals("-", uuid);
	}

	@Test
	public void appendParamToUrl() {
		// Without a query, ? is added and the value is form-encoded (a space becomes +); with a
		// query, & is used. An existing q is kept and the new value dropped, and an empty URL
		// stays empty.
		assertEquals("http://a.example/?q=a+b", RDRequestHandler.appendParamToUrl("http://a.example/", "q", "a b"));
		assertEquals("http://a.example/?x=1&q=c", RDRequestHandler.appendParamToUrl("http://a.example/?x=1", "q", "c"));
		assertEquals("http://a.example/?q=1", RDRequestHandler.appendParamToUrl("http://a.example/?q=1", "q", "c"));
		assertEquals("", RDRequestHandler.appendParamToUrl("", "q", "c"));
	}

	@Test
	public void trackUrlLine() {
		MockHttpServletRequest request = request("p", "x");
		request.addHeader("referer", "http://from.example/");
		RDRequestHandler.trackUrl(request, "http://to.example/");
		// The genericRDLogger line joins with |: the URL-safe Base64 of the msisdn, the
		// x-forwarded-for address, x-rat, accept-language, the target, the User-Agent and the
		// referer.
		assertEquals(Base64.encodeBase64URLSafeString("919812345678".getBytes()) + "|10.10.4.5|2|en|http://to.example/|NokiaE63/UC Browser7.9|http://from.example/\n",
				genericLog.toString());
	}
}
