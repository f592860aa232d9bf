/*
 * Converts daily web-server access logs into space-separated analysis lines, writing one output
 * file per day. main builds each day's input and output file names and calls processLogs.
 * processLogs splits each line on whitespace and rejoins quoted fields, picks field positions by
 * the field count, and drops unwanted requests. It then looks up circle and visitor id through
 * AccessMsn, gets a message from StdAnalysisLib.publish_bc, and appends the formatted line through
 * generateFile. The static path, day range, month and year fields drive the run.
 */
package com.dalsavia.portal.analytics.utils;

import com.dalsavia.portal.fe.device.Mddb4j;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.yahoo.diwali.analytics.StdAnalysisLib;
import com.dalsavia.portal.core.common.AccessMsn;
import com.dalsavia.portal.core.common.AccessMsnInf;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class AccessLogToHadoopLogConveter {

	static String filePath = "/data/accessLogs/host174";
	static String outputPath = "/Users/someuser/convertedLogs";
	
	/**
	 * Inclusive range of day-of-month values that main loops over; month goes to Calendar.set,
	 * where months count from zero.
	 */
	static int start = 11;
	static int end = 12;	
	static int month = 3;
	static int year = 2013;
	
	/**
	 * Sixteen positional slots, filled one for one by the obj array in processLogs; any change
	 * here must keep the same count and order there.
	 */
	private final static String  PATTERN = "{0} {1} {2} {3} {4} {5} {6} {7} {8} {9} {10} {11} {12} {13} {14} {15}";
	private final static String DEFAULT_VALUE = "-";
	
	public static void main(String[] args) {
		
		for(int i=start; i <= end; i++) {
			try {

				// Only year, month and day are replaced, so the calendar keeps the current time of
				// day.
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("IST"));
				cal.set(year, month, i);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				format.setTimeZone(cal.getTimeZone());
				String date = format.format(cal.getTime());
				// The output file is named after the following day: with day 11, adding 24 hours
				// in milliseconds makes logDate day 12, while date still names day 11 for the
				// input file.
				cal.setTimeInMillis(cal.getTimeInMillis() + 24*60*60*1000);
				format.applyPattern("yyyyMMdd");
				String logDate = format.format(cal.getTime());

				String inFile = filePath + "/" + "server_access_log"+"."+date+".txt";
				String outFile = outputPath + "/" + "ops_bc_log-"+logDate ;

				System.out.println("inFile: "+inFile);
				System.out.println("outFile: "+outFile);

				processLogs(inFile, outFile);
				System.out.println("Generated logs for date=" + date);
			} catch( Exception e) {
				System.out.println("Exception in generating hadoop Logs: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	public static void processLogs(String fileName, String outFile) throws Exception {
		File file = new File(fileName);
		BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
		String datarow=null;
		while((datarow=bufferedReader.readLine())!=null) {
			// Splitting is on whitespace only, so a quoted request such as "GET /top/a.html
			// HTTP/1.1" arrives as three tokens and is rejoined below.
			StringTokenizer tokenizer = new StringTokenizer(datarow);
			List<String> tokens = new ArrayList<String>();
			
			// escaped is true while inside a quoted field, and buffer collects that field's
			// tokens, each followed by a space. A rejoined field therefore keeps its quotes and
			// ends with a trailing space.
			boolean escaped = false;
			StringBuffer buffer = null;
			
			while(tokenizer.hasMoreTokens()){
				String token=tokenizer.nextToken();
				if (token.startsWith("\""))            {
					escaped = true;
					buffer = new StringBuffer();
				}
				// A token ending in a quote closes the field. A token that both starts and ends
				// with one, such as "-", opens and closes in the same pass, so it is appended once
				// and added whole. A closing quote seen outside a field is kept as a plain token.
				if (token.endsWith("\""))            {
					try {
						if(buffer != null)
							buffer.append(token).append(" ");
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
				} else {
					if(buffer != null) {
						tokens.add(buffer.toString());
						buffer = null;
						escaped = false;
					}
					else {
						tokens.add(token);
					}
				}
			}
			String xForwardedFor = DEFAULT_VALUE;
			String time = DEFAULT_VALUE;
			String remoteIP = DEFAULT_VALUE;
			String localIP = DEFAULT_VALUE;
			String remoteHost = DEFAULT_VALUE;
			String httpStatus = DEFAULT_VALUE;
			String byteSize = DEFAULT_VALUE;
			String userAgent = DEFAULT_VALUE;
			String xMsisdn = DEFAULT_VALUE;
			String msisdn = DEFAULT_VALUE;
			String referer = DEFAULT_VALUE;
			String categoryId=null;
			String specId = null;
			String ratType = DEFAULT_VALUE;
			String uuid = DEFAULT_VALUE;
			String circleShortName = DEFAULT_VALUE;
			String circle = DEFAULT_VALUE;
			String msg = null;

			// The field count decides the layout. Eight fields is the short form: forwarded-for,
			// remote address and user agent get fixed literal values, and the subscriber, network
			// and referer fields stay "-".
			if(tokens.size() == 8) {
				xForwardedFor = "203.0.113.42";
				time = getTimeStamp(tokens.get(3),tokens.get(4)); 
				httpStatus = getValue(tokens.get(6));
				byteSize = getValue(tokens.get(7));
				
				remoteIP = "10.240.0.77";
				localIP = DEFAULT_VALUE;
				remoteHost = DEFAULT_VALUE;
				userAgent = "SAMSUNG-GT-C3312/1.0 NetFront/4.2 Profile/MIDP-2.0 Configuration/CLDC-1.1";

				// The rejoined request still carries its leading quote, so requestTokens[0] looks
				// like "\"GET". Requiring two parts ensures both a method and a path are present.
				String[] requestTokens = tokens.get(5).split(" ");
				if(requestTokens.length < 2)    continue;

				String request = getValue(tokens.get(5));
				categoryId = getCategoryId(request);
				if (categoryId == null)    continue;

				// A non-numeric status, such as "-", reads as 0, so the line is skipped.
				if(!isValidRequest(datarow, requestTokens[0], requestTokens[1], NumberUtils.toInt(httpStatus)))    continue;
				
			} else if(tokens.size() < 16) {
				// Every count below 16 other than 8 matches no layout, and the line is skipped.
				continue;
			} else if (tokens.size() == 16){
				// In the full layout, forwarded-for comes first, the time is in fields 3 and 4,
				// and the request is in 5. Status and size are in 6 and 7, followed by remote
				// address, subscriber ids, referer, user agent and network type at fixed
				// positions.
				xForwardedFor = getValue(tokens.get(0));
				time = getTimeStamp(tokens.get(3),tokens.get(4));
				remoteIP = getValue(tokens.get(8));
				localIP = DEFAULT_VALUE;
				remoteHost = DEFAULT_VALUE;
				httpStatus = getValue(tokens.get(6));
				byteSize = getValue(tokens.get(7));
				userAgent = getValue(tokens.get(14));
				xMsisdn = getValue(tokens.get(11));
				msisdn = getValue(tokens.get(12));
				ratType = getValue(tokens.get(15));
				referer = getValue(tokens.get(13));
				
				String[] requestTokens = tokens.get(5).split(" ");
				if(requestTokens.length < 2)    continue;

				String request = getValue(tokens.get(5));
				
				categoryId = getCategoryId(request);
				if (categoryId == null)    continue;

				if(!isValidRequest(datarow, requestTokens[0], requestTokens[1], NumberUtils.toInt(httpStatus)))    continue;

			} else if (tokens.size() == 17) {
				String xFF = tokens.get(0)+tokens.get(1);
				xForwardedFor = getValue(xFF);
				time = getTimeStamp(tokens.get(4),tokens.get(5));
				remoteIP = getValue(tokens.get(9));
				localIP = DEFAULT_VALUE;
				remoteHost = DEFAULT_VALUE;

				httpStatus = getValue(tokens.get(7));
				byteSize = getValue(tokens.get(8));
				userAgent = getValue(tokens.get(15));
				xMsisdn = getValue(tokens.get(12));
				msisdn = getValue(tokens.get(13));
				ratType = getValue(tokens.get(16));
				referer = getValue(tokens.get(14));

				String request = getValue(tokens.get(6));
				categoryId = getCategoryId(request);

				String[] requestTokens = tokens.get(6).split(" ");
				if(requestTokens.length < 2)    continue;
				if (categoryId == null )    continue;

				if( !isValidRequest(datarow, requestTokens[0], requestTokens[1], NumberUtils.toInt(httpStatus)))    continue;

				
			} else if(tokens.size() == 18) {
				// Eighteen fields means forwarded-for spans three tokens, joined the same way, so
				// the later indices move up by two.
				String xFF = tokens.get(0)+tokens.get(1)+tokens.get(2);
				xForwardedFor = getValue(xFF);
				time = getTimeStamp(tokens.get(5),tokens.get(6));
				remoteIP = getValue(tokens.get(10));
				localIP = DEFAULT_VALUE;
				remoteHost = DEFAULT_VALUE;

				httpStatus = getValue(tokens.get(8));
				byteSize = getValue(tokens.get(9));
				userAgent = getValue(tokens.get(16));
				xMsisdn = getValue(tokens.get(13));
				msisdn = getValue(tokens.get(14));
				ratType = getValue(tokens.get(17));
				referer = getValue(tokens.get(15));

				String request = getValue(tokens.get(7));
				categoryId = getCategoryId(request);

				String[] requestTokens = tokens.get(7).split(" ");
				if(requestTokens.length < 2)    continue;
				if (categoryId == null )    continue;

				if( !isValidRequest(datarow, requestTokens[0], requestTokens[1], NumberUtils.toInt(httpStatus)))    continue;

			} else {
				// Lines with more than eighteen fields are skipped.
				continue;
			}
			
			// Holds the current time, not the log line's time, when passed to the lookup below.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("IST"));
			AccessMsn accessMsn = null;
			AccessMsnInf accessMsnInf = null;
			// Packs the parsed header values into a request object, because getMsnInfInstance
			// takes a request rather than separate strings.
			MyHttpServletRequest request = new MyHttpServletRequest(userAgent,xMsisdn,msisdn,xForwardedFor,referer,ratType);
			String deviceName = DEFAULT_VALUE;
			
			// devicegroup is always "-" here, so getSpecIdFromDeviceGroup falls to its default and
			// every line gets specId "2".
			String devicegroup = DEFAULT_VALUE;
			specId = getSpecIdFromDeviceGroup(devicegroup);
			// If the lookup throws, every value not yet assigned keeps its earlier content ("-",
			// or the header value for xMsisdn), and the line still goes on to publish_bc.
			try {
				accessMsn = new AccessMsn();
				accessMsnInf = accessMsn.getMsnInfInstance(remoteIP, request, cal);  
				circleShortName = accessMsnInf.getCircleShortName();
				circle = accessMsnInf.getCircleName();
				uuid = accessMsnInf.getMsnKey();
				xMsisdn = accessMsnInf.getEncryptedMsisdn();
			} catch (Exception e) {
				System.out.println("Exception in using PFAccess Library: "+e.getMessage());
				e.printStackTrace();
			} 

			try {
				// The returned message fills the request slot of the output line. Any Throwable
				// leaves msg null, and a null or blank msg drops the line at the next check.
				msg = StdAnalysisLib.publish_bc(4,categoryId,uuid ,specId , circle, "DUMMY", new ArrayList(), referer);
			} catch(Throwable t) {
			}
			
			if(StringUtils.isBlank(msg)) {
				continue;
			}
			
			// An empty encrypted value is written as "-", like the other missing fields.
			if(StringUtils.isEmpty(xMsisdn)) {
				xMsisdn = DEFAULT_VALUE;
			}

			// Text fields are wrapped in quotes so that values containing spaces, such as the user
			// agent, stay one field; the first six values are written bare.
			Object[] obj = { time, remoteIP,localIP,remoteHost,httpStatus,byteSize,"\"" + msg + "\"",
							 "\"" + referer + "\"","\"" + userAgent + "\"","\"" + xForwardedFor + "\"",
							 "\"" + ratType + "\"","\"" + xMsisdn + "\"","\"" + uuid + "\"","\"" + circleShortName + "\"",
							 "\"" + deviceName + "\"","\"" + devicegroup + "\""};
			
			MessageFormat format = new MessageFormat(PATTERN);
			String logLine = format.format(obj);
			
			// Every line reopens the file in append mode, so rerunning a day adds to an existing
			// file rather than replacing it.
			generateFile(outFile,logLine);

		}
		bufferedReader.close();
	}

	/**
	 * Unknown names, including "-", give "2", the same result as "middle".
	 */
	private static String getSpecIdFromDeviceGroup(String devicegroup) {
		String specId="2";
			if("smart".equals(devicegroup))
				specId = "1";
			else if("middle".equals(devicegroup))
				specId = "2";
			else if("lowA".equals(devicegroup) || "low".equals(devicegroup))
				specId = "3";
			else if("lowB".equals(devicegroup))
				specId = "4";
		return specId;
	}

	/**
	 * Prefers xMsisdn, falls back to msisdn, and cuts the result to seven characters, so
	 * "abcdefghij" becomes "abcdefg". When both are empty, the result is "-".
	 */
	private static String get7DigitMsisdn(String xMsisdn, String msisdn) {
		xMsisdn = StringUtils.isEmpty(xMsisdn) ? (msisdn) : xMsisdn;
		if(StringUtils.isEmpty(xMsisdn))
			xMsisdn = DEFAULT_VALUE;
		else if(xMsisdn.length() > 7)
			xMsisdn = xMsisdn.substring(0, 7);
		return xMsisdn;
	}
	
	/**
	 * Substring tests run in a fixed order, so the first match wins: a line containing both "mid="
	 * and "GET /photo/" gets the first id. A request matching none returns null, and processLogs
	 * skips the line.
	 */
	private static String getCategoryId(String request) {
		
		String categoryId = null ;
		if(request != null) {
			if ( request.contains("mid=") || request.contains("GET /movies/newsdetailsl.jsp") ||
					request.contains("GET /movies/dsdetail.jsp") || request.contains("GET /movies/dmovies.jsp") ||
					request.contains("GET /movies/dlmovies.jsp") ) {

				categoryId = "4-M-1";
			}  else if(request.contains("GET /photo/")) {

				categoryId = "4-P-1";
			} else if ( request.contains("GET /top/") || request.contains("GET /news/") || request.contains("GET /vas/") || (request.contains("GET /lang/") && !request.contains("GET /lang/hi/save.html")) ) {

				categoryId = "4-T-HN";
			} else if ( request.contains("GET /microsites/") ) {

				categoryId = "4-GM-budget";
			} else if ( request.contains("GET /cricket/") ) {

				categoryId = "4-S-1";
			} else if( request.contains("GET /stars/") ) {

				categoryId = "4-SP-1";

			} 
		}
		return categoryId;
	}

	/**
	 * Trims the value, then removes one leading and one trailing quote, so "\"GET /a HTTP/1.1\" "
	 * becomes "GET /a HTTP/1.1". The length checks stop a lone quote from being deleted twice.
	 * Blank or null input gives an empty string, not "-".
	 */
	private static String getValue(String value) {
		StringBuffer buff = new StringBuffer();
		if(!StringUtils.isBlank(value)) {
			value = value.trim();
			buff = new StringBuffer(value);
			if(value.startsWith("\"") && buff.toString().length() > 0)
				buff = buff.deleteCharAt(0);
			if(value.endsWith("\"") && buff.toString().length() > 0)
				buff = buff.deleteCharAt(buff.length()-1);
		}
		return buff.toString();
	}

	/**
	 * Reads the bracketed time after dropping its first character and rewrites it in IST as
	 * yyyy/MM/dd HH:mm:ss. The offset field only chooses between IST for +0530 and UTC for
	 * anything else, so 10:00:00 with +0000 comes out as 15:30:00. A parse error returns the fixed
	 * default string.
	 */
	private static String getTimeStamp(String dateStr, String tzStr) {
		
		String formattedDate = "2013/01/01 00:00:00";
		String timezone = "UTC";
		if(tzStr.contains("+0530"))
			timezone = "IST";
		// A first field starting with "+" is not parsed at all, and the default string is
		// returned.
		if(dateStr.startsWith("+"))
			return formattedDate;

		Long timestamp = -1L;
		SimpleDateFormat dateformatter = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss");
		dateformatter.setTimeZone(TimeZone.getTimeZone(timezone));
		try {
		String date1 = dateStr.substring(1);
			timestamp = dateformatter.parse(date1).getTime();
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			TimeZone tz = TimeZone.getTimeZone("IST");
			df.setTimeZone(tz);
			formattedDate = df.format(timestamp);
		} catch (Exception e) {
			System.out.println("Get ParseException AccessLogToHadoopLogConveter.getTimeStamp(): "+e.getMessage());
		}
		
		return formattedDate;
	}
	
	/**
	 * A line passes only if all of these hold: its text lacks that marker in any case, the URL
	 * passes isValidExtn, the status is 200, 301, 302 or 304, and the method token equals "\"GET",
	 * including the leading quote that the rejoined field still carries.
	 */
	private static boolean isValidRequest(String datarow, String requestType, String requestUrl, int statusCode) {
		// remove pingdom requests
		if(datarow.toLowerCase().contains("pingdom"))    return false;
		
		if (!isValidExtn(requestUrl))    return false;
		
		if(!(statusCode == 200 || statusCode == 301 || statusCode == 302 || statusCode == 304))    return false;
		
		if(!requestType.equalsIgnoreCase("\"GET"))    return false;
		
		return true;
	}
	
	/**
	 * A URL containing rd.jsp always passes. Otherwise, a path ending in any of the listed
	 * suffixes fails, while a query string after the suffix, as in /a.css?v=2, lets the request
	 * through.
	 */
	private static boolean isValidExtn(String request) {
		
		if(!request.contains("rd.jsp")) {
			if( request.endsWith("gif") || request.endsWith("jpeg") ||
					request.endsWith("jpg") || request.endsWith("png") ||
					request.endsWith("css") || request.endsWith("js") ||
					request.endsWith("ico")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Each call opens the file, appends one CRLF-terminated line and closes it. I/O errors are
	 * printed and thrown, which ends the day's file.
	 */
	private static void generateFile(String sFileName,String data) throws IOException {
		try {
			File file = new File(sFileName);
			if(!file.exists()) 
				file.createNewFile();
			FileWriter fw = new FileWriter(file.getAbsoluteFile(),true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(data+"\r\n");
			bw.close();
		} catch (IOException e) {
			System.out.println("Exception in writing to xls file: "+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Prefers the x-operamini-phone-ua header and falls back to User-Agent when it is missing or
	 * blank; the result is null when both are absent.
	 */
	public static String getUserAgent(HttpServletRequest request){
		String ua = request.getHeader("x-operamini-phone-ua");
		if(ua == null || ua.trim().length() == 0)
			ua = request.getHeader("User-Agent");

		return ua;
	}

	/**
	 * Starts at group type 2 and queries Mddb4j only when a user agent exists. Type 0 maps to
	 * "smart" and 1 to "middle"; anything else, including the default 2, maps to "low".
	 */
	public static String getDeviceGroupNoCookie(HttpServletRequest request) {
		int deviceGroupType = 2;
		String ua = getUserAgent(request);
		Mddb4j mddb4j = new Mddb4j();
		boolean status = false;
		if (ua != null) {
			status = mddb4j.getDeviceFromUA(request, ua);
			deviceGroupType = Mddb4j.getDeviceGroupType( mddb4j.GetGroup_name());
		}

		String ual = ua == null ? "" : ua.toLowerCase();

		// If device is a opera mobile and device is not found from the mddb
		// then we put the group in low.
		if ( !status && ((ual.contains("opera") )) ) {
			deviceGroupType = 2;
		}

		// Checked after the lookup, so these substrings force "low" even when the device was
		// found.
		if(ual.contains("2690") || ual.contains("nokiac1") ) {
			deviceGroupType = 2;
		}

		if (deviceGroupType == 0) {
			return "smart";
		} else if (deviceGroupType == 1) {
			return "middle";
		} else {
			return "low";
		}
	}
	
	/**
	 * Falls back to "-" when the lookup throws or returns an empty name.
	 */
	public static String getDeviceName(HttpServletRequest request,HttpServletResponse response) {
		String deviceName = null;
		try {
			Mddb4j mddb4j = new Mddb4j();
			mddb4j.getDeviceFromUA(request, getUserAgent(request));
			deviceName = mddb4j.GetName();
		} catch(Exception e) {
			System.out.println("Exception in getDeviceName(): "+e.getMessage());
		}
		if(StringUtils.isEmpty(deviceName)) {
			deviceName = DEFAULT_VALUE;
		}
		return deviceName;
	}
}
