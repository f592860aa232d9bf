/*
 * Runs each report program's main on small files written in the layouts it reads and compares the
 * output text, CRLF line ends included. Input files live in a temporary folder. Some programs read
 * or write fixed paths under /data, so those tests first delete the targets through clean, and
 * read removes each output after reading it, which lets a rerun start from nothing. Several tests
 * set static fields, system properties, the default time zone or standard output; the time zone
 * and standard output are put back afterwards.
 */
package com.dalsavia.portal.analytics.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalsavia.portal.analytics.common.Env;
import com.dalsavia.portal.core.common.Encryption;

import jp.co.yahoo.diwali.analytics.StdAnalysisLib;
import redis.clients.jedis.Jedis;

/**
 * The report programs on log lines made in the layouts that they read. The UU programs write under
 * their own /data folders. The converter needs the S3 stand-in, UUCategoryGenerator Redis (README).
 */
public class ReportProgramsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A line of the portal's access log, 16 fields (the address list in one field). */
	static String access(String xff, String request, int status, String msisdn, String userAgent) {
		return xff + " - - [11/Apr/2013:10:00:00 +0530] \"" + request + " HTTP/1.1\" " + status
				+ " 5120 203.0.113.9 - - " + msisdn + " - \"-\" \"" + userAgent + "\" 2";
	}

	/** A line of the converter's output, 17 fields. */
	static String converted(String time, String msg, String xff, String msisdn, String uuid, String circle) {
		// Only the time varies among the leading fields: the status is 200 and the User-Agent is
		// "UA x" on every line, while msg, xff, msisdn, uuid and circle are each quoted.
		return "2013/04/11 " + time + " 203.0.113.9 - - 200 5120 \"" + msg + "\" \"-\" \"UA x\" \"" + xff + "\" \"2\" \""
				+ msisdn + "\" \"" + uuid + "\" \"" + circle + "\" \"-\" \"-\"";
	}

	static File write(File file, String... lines) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file;
	}

	/**
	 * Deleting after reading keeps outputs in fixed folders from being seen by the next run.
	 */
	static String read(File file) throws Exception {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		file.delete();
		return text;
	}

	/**
	 * Creates the parent folders the program writes into and removes any earlier output, so an
	 * exists check or a read sees only this run.
	 */
	static File clean(String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		file.delete();
		return file;
	}

	@Test
	public void converterResolvesVisitorsAndSkipsOtherLines() throws Exception {
		// Of the five lines only the second should pass: the first has a dash for its status, the
		// third asks for an image, the fourth got 404 and the fifth has too few fields.
		File in = write(folder.newFile("server_access_log.2013-04-11.txt"),
				access("10.10.4.5", "GET /news/story.html", 200, "919812345678", "NokiaE63 UC").replace(" 200 ", " - "),
				access("10.10.4.5", "GET /news/story.html", 200, "919812345678", "NokiaE63 UC"),
				access("10.10.4.5", "GET /news/logo.png", 200, "919812345678", "NokiaE63 UC"),
				access("10.10.4.5", "GET /news/story.html", 404, "919812345678", "NokiaE63 UC"),
				"10.10.4.5 - - [11/Apr/2013:10:00:00 +0530] \"GET /news/a.html HTTP/1.1\" 200");
		File out = new File(folder.getRoot(), "ops_bc_log-20130412");
		AccessLogToHadoopLogConveter.processLogs(in.getPath(), out.getPath());

		// Splitting on quote boundaries puts the unquoted head in fields[0], the request in
		// fields[1] and the uuid in fields[7].
		String[] lines = read(out).split("\r\n");
		assertEquals(1, lines.length);
		String[] fields = lines[0].split(" \"|\" \"|\"$");
		String uuid = fields[7];
		assertEquals(18, uuid.length());
		assertEquals("2013/04/11 10:00:00 203.0.113.9 - - 200 5120", fields[0]);
		// The request is rewritten as a beacon path carrying the generated uuid and the circle
		// name Haryana, while a later field carries the code HR.
		assertEquals("GET /bc/4/4-T-HN/" + uuid + "/2/Haryana/DUMMY/-/-", fields[1]);
		assertEquals(Arrays.asList("-", "NokiaE63 UC", "10.10.4.5", "2", new Encryption().encryptMsisdn("919812345678"), uuid, "HR", "-", "-"),
				Arrays.asList(fields).subList(2, 11));
	}

	/** The converter's main names the files by the IST date, whatever the machine's zone. */
	@Test
	public void converterNamesFilesByTheIstDate() throws Exception {
		write(folder.newFile("server_access_log.2013-04-11.txt"),
				access("10.10.4.5", "GET /news/story.html", 200, "919812345678", "NokiaE63 UC"));
		// main reads its input and writes its output in the temporary folder through these static
		// fields.
		AccessLogToHadoopLogConveter.filePath = AccessLogToHadoopLogConveter.outputPath = folder.getRoot().getPath();
		AccessLogToHadoopLogConveter.end = 11;
		TimeZone machine = TimeZone.getDefault();
		// together the two zones differ from IST in date at every hour of the day
		for (String zone : new String[] {"Etc/GMT+12", "Pacific/Kiritimati"}) {
			// The default zone is swapped only around main and restored before the assertion.
			TimeZone.setDefault(TimeZone.getTimeZone(zone));
			AccessLogToHadoopLogConveter.main(new String[0]);
			TimeZone.setDefault(machine);
			// Each read deletes the output, so the second zone's run must write the same file name
			// again.
			assertEquals(1, read(new File(folder.getRoot(), "ops_bc_log-20130412")).split("\r\n").length);
		}
	}

	@Test
	public void msisdnAnalysisCountsMissedByCircleAndOperatorBlock() throws Exception {
		// Two HR visits, one of them without an msisdn, and one DL visit; the short last line is
		// skipped.
		File in = write(folder.newFile("ops_bc_log"),
				converted("10:00:00", "GET /bc/4", "27.56.1.2", "-", "u1", "HR"),
				converted("10:00:00", "GET /bc/4", "198.51.100.1, 106.192.3.4", "enc", "u2", "HR"),
				converted("10:00:00", "GET /bc/4", "10.0.0.1", "-", "u3", "DL"),
				"2013/04/11 10:00:00 too short");
		String prefix = new File(folder.getRoot(), "missed").getPath();
		MsisdnAnalysis.main(new String[] {"2013-04-11", in.getPath(), prefix});

		String circles = read(new File(prefix + "_circle.xls"));
		assertTrue(circles.startsWith("Circle\tTotal_Count\tMissed_Count\tPercentage\r\n"));
		// HR counts 1 missed out of 2, which is 50.0 per cent; the DL line lacks an msisdn too but
		// counts 0 missed.
		assertTrue(circles.contains("HR\t2\t1\t50.0\r\n"));
		assertTrue(circles.contains("DL\t1\t0\t0.0\r\n"));
		String ips = read(new File(prefix + "_ip.xls"));
		assertTrue(ips.contains("27.56.0.0/13\t1\t1\t100.0\r\n"));
		assertTrue(ips.contains("106.192.0.0/11\t1\t0\t0.0\r\n"));
		assertEquals(3, ips.split("\r\n").length);
	}

	@Test
	public void userAgentAnalysisListsLinesWithoutUserAgent() throws Exception {
		// Only lines whose User-Agent is a dash are listed, and the short last line is skipped.
		File in = write(folder.newFile("access.txt"),
				access("27.56.1.2", "GET /news/a.html", 200, "919812345678", "-"),
				access("27.56.1.3", "GET /news/a.html", 200, "919812345679", "NokiaE63"),
				access("198.51.100.1, 106.192.3.4", "GET /news/a.html", 200, "919812345670", "-"),
				"27.56.1.2 - - \"GET /news/a.html HTTP/1.1\" 200");
		String prefix = new File(folder.getRoot(), "ua_").getPath();
		UserAgentAnalysis.main(new String[] {"0411", in.getPath(), prefix});
		// The output is named by the prefix and the first argument. The address list is written
		// without its space, and the last column is the block the list matches.
		assertEquals("Msisdn\txff\tRat_type\tOperator_IP\r\n"
				+ "919812345678\t27.56.1.2\t2\t27.56.0.0/13\r\n"
				+ "919812345670\t198.51.100.1,106.192.3.4\t2\t106.192.0.0/11\r\n", read(new File(prefix + "0411.xls")));
	}

	@Test
	public void skwAnalysisSumsKeywords() throws Exception {
		// Three searches for cricket with result counts 12, 0 and 1, and one for ipl 2013 with 5.
		// The click without SKW and the empty line add no row.
		File in = write(folder.newFile("rd.log"),
				"x \"" + search("cricket", "12") + "\" y",
				"x \"" + search("cricket", "0") + "\" y",
				"x \"" + search("ipl 2013", "5") + "\" y",
				"x \"GET /rd/3/4-V-1/u/1/DL/VID/VVID/TIT/u/CPN_-\" y",
				"",
				"x \"" + search("cricket", "1") + "\" y");
		String prefix = new File(folder.getRoot(), "skw_").getPath();
		SKWAnalysis.main(new String[] {"0411", in.getPath(), prefix});
		String report = read(new File(prefix + "0411.xls"));
		assertTrue(report.startsWith("Keyword\tTotal_Count\tAverage_Result_Count\tZero_Count\r\n"));
		// cricket has 3 searches with an average of (12 + 0 + 1) / 3 = 4.33, written as 4, and one
		// search with zero results. Each row ends with a tab before CRLF.
		assertTrue(report.contains("cricket\t3\t4\t1\t\r\n"));
		assertTrue(report.contains("ipl 2013\t1\t5\t0\t\r\n"));
		assertEquals(3, report.split("\r\n").length);
	}

	/**
	 * Builds the /rd request text for a search click through StdAnalysisLib.publish_rd; SKW
	 * carries the keyword and SKWC its result count.
	 */
	static String search(String keyword, String count) {
		Map<String, String> keywords = new HashMap<String, String>();
		keywords.put("CPN", "-");
		keywords.put("RUI", "-");
		keywords.put("RPO", "1");
		keywords.put("SKW", keyword);
		keywords.put("SKWC", count);
		return StdAnalysisLib.publish_rd(3, "4-SR-1", "u1", "1", "DL", "SRCH", "SLST", "TIT", "http://s.example/", keywords);
	}

	@Test
	public void uuDumpListsMsisdnsByCircle() throws Exception {
		// Both news visits of 919812345678 (200 and 304) give one line in the Haryana file, and
		// 919999000000 goes to the dash circle. The 404 visit of 919810000000 writes no Delhi
		// file, and the photo page lies outside the news section.
		File in = write(folder.newFile("access.txt"),
				access("10.0.0.1", "GET /news/a.html", 200, "919812345678", "UA"),
				access("10.0.0.1", "GET /news/b.html", 304, "919812345678", "UA"),
				access("10.0.0.1", "GET /news/c.html", 200, "919999000000", "UA"),
				access("10.0.0.1", "GET /news/d.html", 404, "919810000000", "UA"),
				access("10.0.0.1", "GET /photo/e.html", 200, "919811000000", "UA"));
		File haryana = clean("/data/uu/news_Haryana_t1.xls");
		File unknown = clean("/data/uu/news_-_t1.xls");
		File delhi = clean("/data/uu/news_Delhi_t1.xls");
		UUDumpGenerator.main(new String[] {"t1", in.getPath(), "news"});
		assertEquals("919812345678\r\n", read(haryana));
		assertEquals("919999000000\r\n", read(unknown));
		assertFalse(delhi.exists());
	}

	@Test
	public void uuCategoryListsVideoCategories() throws Exception {
		// The program reads the Redis host from this property and reads the content-to-category
		// hash filled below.
		System.setProperty("iw.redis_host", "localhost");
		try (Jedis jedis = new Jedis("localhost", 6379)) {
			jedis.hset("videostore:rta:contentcategory", "v42", "cricket-highlights");
			jedis.hset("videostore:rta:contentcategory", "v43", "news-today");
		}
		// Categories come from the path after /video/category/ or /video/view/, and for a redirect
		// from the hash value of vid up to its first dash, upper-cased. The cricket category,
		// reached by path and again through v42, is listed once, and a visitor with no category
		// gets an empty column.
		File in = write(folder.newFile("access.txt"),
				access("10.0.0.1", "GET /video/category/Cricket/a.html", 200, "919812345678", "UA"),
				access("10.0.0.1", "GET /video/view/Comedy/b.html", 200, "919812345678", "UA"),
				access("10.0.0.1", "GET /video/redirect.html?vid=v42&x=1", 200, "919812345678", "UA"),
				access("10.0.0.1", "GET /video/top.html", 200, "919810000000", "UA"),
				access("10.0.0.1", "GET /video/redirect.html?vid=v43", 200, "919820000000", "UA"));
		File haryana = clean("/data/uuCategory/video_Haryana_t1.xls");
		File delhi = clean("/data/uuCategory/video_Delhi_t1.xls");
		File mumbai = clean("/data/uuCategory/video_Mumbai_t1.xls");
		UUCategoryGenerator.main(new String[] {"t1", in.getPath(), "video"});
		assertEquals("MSISDN\tCATEGORIES\r\n919812345678\tCRICKET, COMEDY\r\n", read(haryana));
		assertEquals("MSISDN\tCATEGORIES\r\n919810000000\t\r\n", read(delhi));
		assertEquals("MSISDN\tCATEGORIES\r\n919820000000\tNEWS\r\n", read(mumbai));
	}

	@Test
	public void uuSessionsCountsSessionsOnTheTwentyFourHourClock() throws Exception {
		String video = "GET /bc/4/4-V-1/u/2/DL/DUMMY/-/-";
		// Visitor a comes at 12:50 and 13:10, twenty minutes apart, and counts as one session; b
		// at 10:00 and 11:00 counts as two; c has one; d's line has category 4-P-1 and is not
		// counted.
		File in = write(folder.newFile("ops_bc_log"),
				converted("12:50:00", video, "-", "-", "a", "DL"),
				converted("13:10:00", video, "-", "-", "a", "DL"),
				converted("10:00:00", video, "-", "-", "b", "DL"),
				converted("11:00:00", video, "-", "-", "b", "DL"),
				converted("09:00:00", video, "-", "-", "c", "DL"),
				converted("09:00:00", "GET /bc/4/4-P-1/u/2/DL/DUMMY/-/-", "-", "-", "d", "DL"));
		File out = clean("/data/uuSessions/video_t1_d1.xls");
		UUSessionsGenerator.main(new String[] {"d1", in.getPath(), "video", "t1"});
		// One session is shared by two visitors (a and c), and two sessions by one visitor (b).
		assertEquals("SESSION_COUNT\tUU_COUNT\r\n1\t2\r\n2\t1\r\n", read(out));
	}

	@Test
	public void uuVideoDownloadCountsVideoHitsFromTheClickLog() throws Exception {
		String hit = "GET /rd/3/4-V-1/u/1/DL/VID/VVID/TIT/http%3A%2F%2Fv.example%2F/CPN_-/RPO_-/RUI_-";
		// UUVideoDownload takes no arguments: it reads this fixed click log and writes to a fixed
		// output path.
		File in = clean("/data/analytics/clickLogs/till15May");
		// u1 has two video hits and u2 has one; the /bc line and the 4-P-1 hit are not counted.
		write(in, rdLine(hit, "u1"), rdLine(hit, "u1"), rdLine(hit, "u2"),
				rdLine("GET /bc/3/4-V-1/u/1/DL/VID/VVID/TIT", "u3"), rdLine(hit.replace("4-V-1", "4-P-1"), "u4"));
		File out = clean("/data/analytics/uuVDownloads/video_till15May_2013-05-01.xls");
		UUVideoDownload.main(new String[0]);
		in.delete();
		// One visitor with one download (u2) and one with two (u1).
		assertEquals("VID_DOWNLOAD_COUNT\tUU_COUNT\r\n1\t1\r\n2\t1\r\n", read(out));
	}

	/** A line of the analyticsRDLogger file: date, time, then the 13 fields of RDRequestHandler. */
	static String rdLine(String msg, String uuid) {
		// The uuid is the fourteenth field and the circle DL is the last.
		return "2013/05/01 10:00:00 10.0.0.1 127.0.0.1 127.0.0.1 200 0 \"" + msg + "\" \"-\" \"UA x\" \"10.0.0.1\" \"0\" \"-\" \""
				+ uuid + "\" \"DL\"";
	}

	@Test
	public void envPrintsTheSettings() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			Env.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().contains("analytics.queue.name=AnalyticsQueue"));
		// Env.main prints the Properties' toString and nothing else.
		assertEquals(Env.getInstance().getProperties().toString(), out.toString().trim());
	}

	@Test
	public void operatorBlockMatching() {
		assertEquals("27.56.0.0/13", CommonUtil.getMatchingAirtelIP("27.63.255.255"));
		// A comma list is matched address by address, and an address with only three parts matches
		// no block.
		assertEquals("106.192.0.0/11", CommonUtil.getMatchingAirtelIP("198.51.100.1, 106.192.3.4"));
		assertNull(CommonUtil.getMatchingAirtelIP("198.51.100.1"));
		assertNull(CommonUtil.getMatchingAirtelIP("27.56.1"));
		assertTrue(CommonUtil.isAirtelNetwork("10.0.0.5,10.150.1.1"));
	}
}
