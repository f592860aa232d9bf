/*
 * Reads one access log, keeps GET rows that pass the property, status and extension filters, and
 * for each subscriber number (MSISDN) records its circle name and a count of video requests per
 * category. main then writes one tab-separated file per circle, each row an MSISDN followed by its
 * categories from most to least requested. A category comes from the URL path segment or, for
 * must-watch and redirect URLs, from a video-id lookup in a Redis hash loaded once at class
 * initialisation. Results live in static maps that processLogs fills and main reads afterwards, so
 * property must be set before processLogs runs.
 */
package com.dalsavia.portal.analytics.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import com.dalsavia.portal.core.common.CircleCatalog;

import redis.clients.jedis.Jedis;

public class UUCategoryGenerator {

	/**
	 * MSISDN to circle name. Its keys decide which numbers are printed and its distinct values
	 * decide which per-circle files are written. countUUs puts every number here before it can get
	 * category counts.
	 */
	private static Map<String, String> msisdnsRequests = new HashMap<String, String>();

	/**
	 * MSISDN to per-category request counts. The TreeMap keeps categories alphabetical, and tied
	 * counts keep that order after sortByComparator.
	 */
	private static Map<String, TreeMap<String, Integer>> msisdnsVideoCategoryMap = new HashMap<String, TreeMap<String, Integer>>();

	/**
	 * Taken from args[2]. A row is kept only if it contains "GET /" plus this value, unless the
	 * value is "all". It also starts every output file name.
	 */
	private static String property = null;
	/**
	 * Left null when its constructor throws in main, in which case countUUs files every number
	 * under circle "-".
	 */
	private static CircleCatalog catalog = null;
	/**
	 * Video id to stored category text, read in full once at class load. getCategoryFromVideoId
	 * maps its values by prefix.
	 */
	private static Map<String, String> contentCatMap = null;
	private static Jedis jedis;

	static {
		// The host comes from the iw.redis_host system property, with a default. The connection is
		// made during class initialisation, so a failure here stops the class from loading before
		// main runs.
		jedis = new Jedis(
				System.getProperty("iw.redis_host", "redis.analytics.example"),
				6379);
		jedis.connect();
		contentCatMap = jedis.hgetAll("videostore:rta:contentcategory");

	}

	/**
	 * Each name serves both as the URL segment matched without case and as the category text
	 * written to the output.
	 */
	private enum VCategory {
		MOVIES, CRICKET, LIFESTYLE, NEWS, DEVOTIONAL, SPORTS, GOSSIP, COMEDY, MUST_WATCH_POPULAR
	}

	/**
	 * Expects the date, the log path and the property, in that order. A missing argument throws
	 * into the outer catch before any file is written.
	 */
	public static void main(String[] args) {
		try {
			catalog=new CircleCatalog();
		}catch(Exception e){
			System.out.println("Exception in intializing Diwali : " + e.getMessage());
		}
	    try {
			String date = args[0];
			String file = args[1];
			property = args[2];
			UUCategoryGenerator task = new UUCategoryGenerator();
			task.processLogs(file);
			// One output file is written per distinct circle, including "-" for numbers whose
			// lookup failed.
			Set<String> circles = new HashSet<String>();
			circles.addAll(msisdnsRequests.values());
			for(String circle : circles) {
				String outputPath = "/data/uuCategory/"+property+"_"+circle+"_"+date+".xls";
				// Each pass scans every number and keeps only those in the current circle.
				Iterator<Map.Entry<String, String>> itr = msisdnsRequests.entrySet().iterator();
				StringBuffer buffer = new StringBuffer();
				buffer.append("MSISDN").append("\t").append("CATEGORIES").append("\r\n");
				while (itr.hasNext()) {
					Map.Entry<String, String> entry = itr.next();
					String msisdn = entry.getKey();
					String cr = entry.getValue();
					
					Map<String, Integer> innerMap = msisdnsVideoCategoryMap.get(msisdn);
					if (innerMap != null) {
						// Orders categories by count, highest first. For example, {CRICKET=2,
						// MOVIES=5, NEWS=2} becomes MOVIES, CRICKET, NEWS, with the tie kept in
						// alphabetical order.
						innerMap = sortByComparator(innerMap);
					}
					// keySet().toString() gives "[MOVIES, CRICKET, NEWS]", and dropping the first
					// and last characters leaves "MOVIES, CRICKET, NEWS". A number with no
					// categorised request gets an empty cell.
					String category = (innerMap != null) ? innerMap.keySet()
							.toString().substring(1, innerMap.keySet().toString().length()-1) : "";
					
					if(circle.equals(cr)) {
						buffer.append(msisdn).append("\t").append(category).append("\r\n");
					}
				}
				// Appends to an existing file of the same name. An IOException skips the remaining
				// circles.
				generateFile(outputPath, buffer.toString());
			}
			System.out.println("Logs generated for date: " + date);
		} catch (Exception e) {
			System.out.println("Exception in generating UU report: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits each line on whitespace, then rejoins quoted fields so that a request like "GET
	 * /video/view/news/1.html HTTP/1.1" becomes one token. The token count then tells how many
	 * tokens the leading IP list took, and each extra token moves the request, status and MSISDN
	 * fields one index later.
	 */
	public void processLogs(String fileName) throws Exception {

		File file = new File(fileName);
		BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
		String datarow = null;

		while ((datarow = bufferedReader.readLine()) != null) {
			StringTokenizer tokenizer = new StringTokenizer(datarow);
			List<String> tokens = new ArrayList<String>();
			boolean escaped = false;
			StringBuffer buffer = null;
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				// A token that both starts and ends with a quote, such as "-", is opened, appended
				// and flushed in the same pass.
				if (token.startsWith("\"")) {
					escaped = true;
					buffer = new StringBuffer();
				}
				// The closing token goes into the buffer and escaped is cleared, so the else-if
				// below flushes the whole field. Each part is followed by a space, so the field
				// ends with one.
				if (token.endsWith("\"")) {
					try {
						if (buffer != null) {
							buffer.append(token).append(" ");
						}
					} catch (Exception e) {
						System.err.println("datarow :" + datarow);
						System.err.println("token: " + token);
						e.printStackTrace();
						System.exit(-1);
					}
					escaped = false;
				}
				if (escaped) {
					buffer.append(token).append(" ");
					continue;
				} else if (buffer != null) {
					tokens.add(buffer.toString());
					buffer = null;
					escaped = false;
				} else {
					tokens.add(token);
				}
			}

			// This filter runs after tokenising, so rows skipped here are still tokenised.
			if ((!datarow.contains("GET /" + property)) && !("all".equals(property))) {
				continue;
			}
			if (tokens.size() < 16) {
				continue;
			} else if (tokens.size() == 16) {
				// With a one-token IP list, the request is at 5, the status at 6 and the MSISDN at
				// 11. Splitting the request gives ["\"GET", path, "HTTP/1.1\""], so the method
				// keeps its quote.
				String requestTokens[] = tokens.get(5).split(" ");
				String ipList = tokens.get(0);
				String targetIp = getIp(ipList);
				boolean isValid = false;
				boolean isValidIP = false;
				try {
					// A non-numeric status, or a request with no path part, throws here. The catch
					// logs it, and isValid stays false, so the row is skipped.
					isValid = isValidRequest(datarow, requestTokens[0],
							requestTokens[1], Integer.parseInt(tokens.get(6)));
					isValidIP = CommonUtil.isAirtelNetwork(targetIp);
					isValidIP = true;

				} catch (Throwable e) {
					System.out.println("Exception:Token Size: " + tokens.size() + " Line : "
							+ datarow + " Ex Message:" + e.getMessage());
					e.printStackTrace();
				}
				if (isValid && isValidIP) {
					countUUs(tokens.get(11), requestTokens[1]);
					fillVideoCategoryMap(tokens.get(11), requestTokens[1]);
				}
			} else if (tokens.size() == 17) {
				String requestTokens[] = tokens.get(6).split(" ");
				String ipList = tokens.get(0) + tokens.get(1);
				String targetIp = getIp(ipList);
				boolean isValid = false;
				boolean isValidIP = false;
				try {
					isValid = isValidRequest(datarow, requestTokens[0],
							requestTokens[1], Integer.parseInt(tokens.get(7)));
					isValidIP = CommonUtil.isAirtelNetwork(targetIp);
					isValidIP = true;
				} catch (Throwable e) {
					System.out.println("Exception: Token size:"
							+ tokens.size() + " Line : " + datarow);
				}
				if (isValid && isValidIP) {
					countUUs(tokens.get(12), requestTokens[1]);
					fillVideoCategoryMap(tokens.get(12), requestTokens[1]);
				}
			} else if (tokens.size() == 18) {
				String requestTokens[] = tokens.get(7).split(" ");
				String ipList = tokens.get(0) + tokens.get(1) + tokens.get(2);
				String targetIp = getIp(ipList);
				boolean isValid = false;
				boolean isValidIP = false;
				try {
					isValid = isValidRequest(datarow, requestTokens[0],
							requestTokens[1], Integer.parseInt(tokens.get(8)));
					isValidIP = CommonUtil.isAirtelNetwork(targetIp);
					isValidIP = true;
				} catch (Throwable e) {
					System.out.println("Exception: Token size:"
							+ tokens.size() + " Line : " + datarow);
				}
				if (isValid && isValidIP) {
					countUUs(tokens.get(13), requestTokens[1]);
					fillVideoCategoryMap(tokens.get(13), requestTokens[1]);
				}
			} else {
				// Any other count reads the fields at the 16-token positions. A failure is logged
				// and the row is dropped.
				System.out.println("TOKEN SIZE: not valid");
				try {
					System.err.println("Token Size: " + tokens.size()
							+ " >Line : " + datarow + " : " + tokens.get(11));
					String requestTokens[] = tokens.get(5).split(" ");
					String targetIp = getIp(tokens.get(0));
					boolean isValid = isValidRequest(datarow, requestTokens[0],
							requestTokens[1], Integer.parseInt(tokens.get(6)));
					boolean isValidIP = false;
					isValidIP = CommonUtil.isAirtelNetwork(targetIp);
					isValidIP = true;
					if (isValid && isValidIP) {
						// Only the circle is recorded here, so rows of this layout add no category
						// counts.
						countUUs(tokens.get(11), requestTokens[1]);
					}
				} catch (Exception e) {
					System.err.println("requestURI : " + datarow + " : "+ e.getMessage());
				}
			}
		}

		bufferedReader.close();		
	}
	
	/**
	 * Ignores uncategorised URLs. Otherwise it creates the number's TreeMap on first use and sets
	 * the category count to 1 or increments it.
	 */
	private void fillVideoCategoryMap(String msisdn, String requestUrl) {
		String category = getVideoCategory(requestUrl);
		if (category == null) {
			return;
		}
		TreeMap<String, Integer> map = msisdnsVideoCategoryMap.get(msisdn);
		if (map != null) {
			Integer catCount = map.get(category);
			if (catCount != null) {
				map.put(category, catCount + 1);
			} else {
				map.put(category, 1);
			}
		} else {
			TreeMap<String, Integer> innerMap = new TreeMap<String, Integer>();
			innerMap.put(category, 1);
			msisdnsVideoCategoryMap.put(msisdn, innerMap);
		}
	}

	/**
	 * Returns null unless the URL contains one of the three video paths. Named categories are
	 * matched at fixed character positions, so the path must begin the URL.
	 */
	private String getVideoCategory(String requestUrl) {
		if (requestUrl != null
				&& (requestUrl.contains("/video/view/")
						|| requestUrl.contains("/video/category/") || requestUrl
							.contains("/video/redirect.html"))) {
			String mustWatchPath = "/video/view/Must_Watch_Popular/";
			String offset1 = "/video/view/";
			String offset2 = "/video/category/";
			String category = null;
			// regionMatches with ignoreCase compares the enum name with the URL at index 12 (after
			// "/video/view/") or index 16 (after "/video/category/"). For example,
			// "/video/view/Cricket/12.html" gives CRICKET. Both offsets are tried whatever prefix
			// the URL has, and the first match in this chain wins.
			if (requestUrl.regionMatches(true, offset1.length(),
					VCategory.COMEDY.name(), 0, VCategory.COMEDY.name()
							.length())
					|| requestUrl.regionMatches(true, offset2.length(),
							VCategory.COMEDY.name(), 0, VCategory.COMEDY.name()
									.length())) {
				category = VCategory.COMEDY.name();
			} else if (requestUrl.regionMatches(true, offset1.length(),
					VCategory.CRICKET.name(), 0, VCategory.CRICKET.name()
							.length())
					|| requestUrl.regionMatches(true, offset2.length(),
							VCategory.CRICKET.name(), 0, VCategory.CRICKET
									.name().length())) {
				category = VCategory.CRICKET.name();
			} else if (requestUrl.regionMatches(true, offset1.length(),
					VCategory.DEVOTIONAL.name(), 0, VCategory.DEVOTIONAL.name()
							.length())
					|| requestUrl.regionMatches(true, offset2.length(),
							VCategory.DEVOTIONAL.name(), 0,
							VCategory.DEVOTIONAL.name().length())) {
				category = VCategory.DEVOTIONAL.name();
			} else if (requestUrl.regionMatches(true, offset1.length(),
					VCategory.GOSSIP.name(), 0, VCategory.GOSSIP.name()
							.length())
					|| requestUrl.regionMatches(true, offset2.length(),
							VCategory.GOSSIP.name(), 0, VCategory.GOSSIP.name()
									.length())) {
				category = VCategory.GOSSIP.name();
			} else if (requestUrl.regionMatches(true, offset1.length(),
					VCategory.LIFESTYLE.name(), 0, VCategory.LIFESTYLE.name()
							.length())
					|| requestUrl.regionMatches(true, offset2.length(),
							VCategory.LIFESTYLE.name(), 0,
							VCategory.LIFESTYLE.name().length())) {
				category = VCategory.LIFESTYLE.name();
			} else if (requestUrl.regionMatches(true, offset1.length(),
					VCategory.MOVIES.name(), 0, VCategory.MOVIES.name()
							.length())
					|| requestUrl.regionMatches(true, offset2.length(),
							VCategory.MOVIES.name(), 0, VCategory.MOVIES.name()
									.length())) {
				category = VCategory.MOVIES.name();
			} else if (requestUrl.regionMatches(true, offset1.length(),
					VCategory.NEWS.name(), 0, VCategory.NEWS.name().length())
					|| requestUrl.regionMatches(true, offset2.length(),
							VCategory.NEWS.name(), 0, VCategory.NEWS.name()
									.length())) {
				category = VCategory.NEWS.name();
			} else if (requestUrl.regionMatches(true, offset1.length(),
					VCategory.SPORTS.name(), 0, VCategory.SPORTS.name()
							.length())
					|| requestUrl.regionMatches(true, offset2.length(),
							VCategory.SPORTS.name(), 0, VCategory.SPORTS.name()
									.length())) {
				category = VCategory.SPORTS.name();
			} else {
				// No name matched, so the category comes from the video id. No check above names
				// MUST_WATCH_POPULAR, so must-watch URLs end up here.
				if (requestUrl.contains(mustWatchPath)) {
					String videoId = null;
					try {
						// The id runs from after the 31-character path up to ".html", so
						// "/video/view/Must_Watch_Popular/123.html" gives "123". Without ".html",
						// indexOf returns -1 and substring throws, which leaves the id null and
						// gives no category.
						videoId = requestUrl.substring(mustWatchPath.length(),
								requestUrl.indexOf(".html"));
					} catch (Exception e) {

					}
					category = getCategoryFromVideoId(videoId);
				} else if (requestUrl.contains("/video/redirect.html")) {
					// The id runs from after the 25-char "/video/redirect.html?vid=" to the first
					// "&", or to the end when there is none.
					String videoId = null;
					try {
						videoId = requestUrl.substring(
								"/video/redirect.html?vid=".length(),
								requestUrl.contains("&") ? requestUrl.indexOf("&") : requestUrl.length());
					} catch (Exception e) {

					}
					category = getCategoryFromVideoId(videoId);
				}
			}
			return category;
		}
		return null;
	}
	
	/**
	 * Maps the stored category text by lowercase prefix, so for example "cricket_highlights" gives
	 * CRICKET. A null id, an unknown id or an unrecognised prefix returns null, and the request is
	 * then not counted.
	 */
	private static String getCategoryFromVideoId(String videoId) {
		String category = null;
		if (videoId != null) {
			String cat = contentCatMap.get(videoId);
			if (cat == null) {
				return null;
			} else if (cat.startsWith("lifestyle")) {
				category = VCategory.LIFESTYLE.name();
			} else if (cat.startsWith("sports")) {
				category = VCategory.SPORTS.name();
			} else if (cat.startsWith("devotional")) {
				category = VCategory.DEVOTIONAL.name();
			} else if (cat.startsWith("movies")) {
				category = VCategory.MOVIES.name();
			} else if (cat.startsWith("gossip")) {
				category = VCategory.GOSSIP.name();
			} else if (cat.startsWith("comedy")) {
				category = VCategory.COMEDY.name();
			} else if (cat.startsWith("news")) {
				category = VCategory.NEWS.name();
			} else if (cat.startsWith("cricket")) {
				category = VCategory.CRICKET.name();
			} else if (cat.startsWith("Must_Watch")
					|| cat.startsWith("must_watch")) {
				category = VCategory.MUST_WATCH_POPULAR.name();
			}
		}
		return category;
	}
	
	/**
	 * Sorts the entries by value, largest first, by swapping the compareTo operands, then copies
	 * them into a LinkedHashMap so iteration follows that order. Collections.sort is stable, so
	 * equal counts keep their input order.
	 */
	private static Map sortByComparator(Map unsortMap) {
		List list = new LinkedList(unsortMap.entrySet());
		// sort list based on comparator
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((Comparable) ((Map.Entry) (o2)).getValue())
						.compareTo(((Map.Entry) (o1)).getValue());
			}
		});
		// put sorted list into map again
		// LinkedHashMap make sure order in which keys were inserted
		Map sortedMap = new LinkedHashMap();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return sortedMap;
	}
	
	private static String getIp(String token) {
		String[] ips = token.split(",");
		String ip = "-";
		if (ips != null && ips.length != 0) {
			ip = ips[ips.length - 1];
		}
		return ip;
	}
	
	/**
	 * Any exception during lookup, including a null catalog or a null result, leaves the circle as
	 * "-". A repeated number keeps one entry, which holds the circle from its latest row.
	 */
	private void countUUs(String msisdn, String requestUrl) {
		String circle = "-";
		try {
			circle = catalog.getCircleInfObj(msisdn).getCircleName();
		} catch (Exception e) {
		}
		msisdnsRequests.put(msisdn, circle);
	}
	
	/**
	 * Checks run in order and the first failure returns false. They reject a fixed marker string
	 * anywhere in the lowercased row, then static-asset paths, then statuses other than 200, 301
	 * and 304. Last, a method other than GET is rejected; the method is compared as "\"GET"
	 * because the log field's quote stays attached.
	 */
	private boolean isValidRequest(String datarow, String requestType,
			String requestUrl, int statusCode) {
		if (datarow.toLowerCase().contains("pingdom")) {
			return false;
		}
		if (!isValidExtn(requestUrl)) {
			return false;
		}
		if (statusCode != 200 && statusCode != 301 && statusCode != 304) {
			return false;
		}
		if (!requestType.equalsIgnoreCase("\"GET")) {
			System.err.println("Invalid Request : " + requestType);
			return false;
		}
		return true;
	}
	
	/**
	 * Rejects image, stylesheet, script and icon suffixes unless the path contains "rd.jsp". The
	 * test runs on the whole string, so "/logo.png?v=2" passes.
	 */
	private boolean isValidExtn(String request) {
		if (!request.contains("rd.jsp")
				&& (request.endsWith("gif") || request.endsWith("jpeg")
						|| request.endsWith("jpg") || request.endsWith("png")
						|| request.endsWith("css") || request.endsWith("js") || request
							.endsWith("ico"))) {
			return false;
		}
		return true;
	}

	/**
	 * The FileWriter opens in append mode, so an existing file grows. An IOException is logged and
	 * rethrown.
	 */
	private static void generateFile(String sFileName, String data) throws IOException {
		try {
			File file = new File(sFileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(data);
			bw.close();
		} catch (IOException e) {

			System.out.println("Exception in writing to xls file: " + e.getMessage());
			throw e;
		}
	}
}
