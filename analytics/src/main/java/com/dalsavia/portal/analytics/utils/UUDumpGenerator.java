/*
 * Reads one access log with the same tokenising and filters as the category report, and lists per
 * circle the subscriber numbers (MSISDNs) that made at least one qualifying GET request.
 * processLogs fills a static MSISDN-to-circle map. main then writes one file per circle, with one
 * number per CRLF-terminated line and no header. property, taken from args[2], must be set before
 * processLogs, which filters rows with it.
 */
package com.dalsavia.portal.analytics.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import com.dalsavia.portal.core.common.CircleCatalog;

public class UUDumpGenerator {

	/**
	 * Keys are unique, so each number appears in at most one file, under the circle from its
	 * latest counted row.
	 */
	private static Map<String, String> msisdnsRequests = new HashMap<String, String>();
	
	private static String property = null;
	/**
	 * Left null when its constructor throws, in which case countUUs files every number under "-".
	 */
	private static CircleCatalog catalog = null;

	/**
	 * Arguments are the date, the log path and the property. A missing one throws into the outer
	 * catch before anything is written.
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
			UUDumpGenerator task = new UUDumpGenerator();
			task.processLogs(file);
			Set<String> circles = new HashSet<String>();
			circles.addAll(msisdnsRequests.values());
			for(String circle : circles) {
				// One file per distinct circle, including "-". The content is bare numbers despite
				// the .xls extension.
				String outputPath = "/data/uu/"+property+"_"+circle+"_"+date+".xls";
				Iterator<Map.Entry<String, String>> itr = msisdnsRequests.entrySet().iterator();
				StringBuffer buffer = new StringBuffer();
				while (itr.hasNext()) {
					Map.Entry<String, String> entry = itr.next();
					String msisdn = entry.getKey();
					String cr = entry.getValue();
					if(circle.equals(cr)) buffer.append(msisdn).append("\r\n");
				}
				// generateFile appends, so rerunning for the same property, circle and date adds
				// the numbers again.
				generateFile(outputPath, buffer.toString());
			}
			System.out.println("Logs generated for date: " + date);
		} catch (Exception e) {
			System.out.println("Exception in generating UU report: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Quoted fields are rebuilt into single tokens. A count of 16, 17 or 18 then means the leading
	 * IP list took one, two or three tokens, and each extra token moves the request, status and
	 * MSISDN fields one index later.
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
				if (token.startsWith("\"")) {
					escaped = true;
					buffer = new StringBuffer();
				}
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

			// Rows without "GET /" plus property are dropped unless property is "all".
			if ((!datarow.contains("GET /" + property)) && !("all".equals(property))) {
				continue;
			}
			if (tokens.size() < 16) {
				continue;
			} else if (tokens.size() == 16) {
				String requestTokens[] = tokens.get(5).split(" ");

				String ipList = tokens.get(0);
				String targetIp = getIp(ipList);

				boolean isValid = false;
				boolean isValidIP = false;

				try {
					// A non-numeric status, or a request field without a path, throws. The catch
					// logs it and the row is skipped.
					isValid = isValidRequest(datarow, requestTokens[0],requestTokens[1], Integer.parseInt(tokens.get(6)));
					isValidIP = CommonUtil.isAirtelNetwork(targetIp);
					isValidIP = true;

				} catch (Throwable e) {
					System.out.println("Exception:Token Size: " + tokens.size() + " Line : "
							+ datarow + " Ex Message:" + e.getMessage());
					e.printStackTrace();
				}
				if (isValid && isValidIP) {
					countUUs(tokens.get(11), requestTokens[1]);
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
				}
			} else if (tokens.size() == 18) {
				String requestTokens[] = tokens.get(7).split(" ");

				String ipList = tokens.get(0) + tokens.get(1) + tokens.get(2);
				String targetIp = getIp(ipList);

				boolean isValid = false;
				boolean isValidIP = false;
				
				// This check sits outside the try, so an exception from it leaves processLogs and
				// stops reading the file.
				isValidIP = CommonUtil.isAirtelNetwork(targetIp);
				isValidIP = true;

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
				}
			} else {
				// Other counts use the 16-token positions. Here a row counts only when both
				// isValidRequest and the CommonUtil network check return true, and any exception
				// drops it.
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

					if (isValid && isValidIP) {
						countUUs(tokens.get(11), requestTokens[1]);
					}

				} catch (Exception e) {
					System.err.println("requestURI : " + datarow + " : "
							+ e.getMessage());
				}
			}
		}

		bufferedReader.close();		
	}
	
	/**
	 * Returns the last comma-separated address, or "-" when a token of only commas splits into
	 * nothing.
	 */
	private static String getIp(String token) {
		String[] ips = token.split(",");
		String ip = "-";
		if (ips != null && ips.length != 0) {
			ip = ips[ips.length - 1];
		}
		return ip;
	}
	
	/**
	 * Any lookup exception, including a null catalog, leaves the circle as "-". put replaces any
	 * earlier circle stored for the same number.
	 */
	private void countUUs(String msisdn, String requestUrl) {
		String circle = "-";
		try {
			circle = catalog.getCircleInfObj(msisdn).getCircleName();
		} catch (Exception e) { }
		msisdnsRequests.put(msisdn, circle);
	}
	
	/**
	 * Rejects, in order: rows containing a fixed marker string in any case, static-asset paths,
	 * statuses other than 200, 301 and 304, and methods other than GET. The method keeps the log
	 * field's quote, hence the comparison with "\"GET".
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
	 * Image, stylesheet, script and icon suffixes are rejected unless the path contains "rd.jsp".
	 * A query string after the suffix lets the request pass.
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
	 * Creates the file if needed and appends the data. An IOException is logged and rethrown, and
	 * main's catch then skips the remaining circles.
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
