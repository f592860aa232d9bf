/*
 * Turns tracking requests that carry a signed slash-separated "p" (redirect) or "b" (beacon)
 * parameter into an access-log line and a JSON event, and offers helpers that read caller details
 * from request headers. checkSignature gates both paths: it hashes every segment but the last and
 * compares the hash to the last segment. A valid message is split by getParams, its fields are
 * decoded, it is enriched with subscriber data from AccessMsn, logged through MessageFormat and
 * turned into JSON. When the realtime flags are on, the JSON goes into a shared in-memory queue.
 * One background thread drains that queue into JMS.
 */
package com.dalsavia.portal.analytics.common;

import com.dalsavia.portal.analytics.jms.JMSProducerPool;
import com.dalsavia.portal.analytics.jms.JMSPubSubManager;
import com.dalsavia.portal.analytics.json.Json;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.yahoo.diwali.analytics.StdAnalysisLib;
import com.dalsavia.portal.core.common.AccessMsn;
import com.dalsavia.portal.core.common.AccessMsnInf;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RDRequestHandler {

    /**
     * Three loggers: one for the class's own errors, and two named ones that the logging
     * configuration routes separately, one for the formatted rd/bc access lines and one for the
     * trackUrl lines.
     */
    private static final Logger logger               = LoggerFactory.getLogger(RDRequestHandler.class.getCanonicalName());
    private static final Logger analyticsRDLogger    = LoggerFactory.getLogger("analyticsRDLogger");
    private static final Logger genericRDLogger      = LoggerFactory.getLogger("genericRDLogger");

    /**
     * Both flags are read once when the class loads, so changing the property later has no effect
     * until the class is loaded again; a missing property counts as false.
     */
    private static final boolean REALTIME_RD_ENABLED = Boolean.parseBoolean(Env.getInstance().getProperties().getProperty(Constants.REALTIME_RD_ENABLED, "false"));
    private static final boolean REALTIME_BC_ENABLED = Boolean.parseBoolean(Env.getInstance().getProperties().getProperty(Constants.REALTIME_BC_ENABLED, "false"));
    private static final String  destination         = Env.getInstance().getProperties().getProperty(Constants.ANALYTICS_QUEUE_NAME, "/queue/AnalyticsQueue");
    private static JMSPubSubManager jmsPubSubManager;
    private static JMSProducerPool jmsProducerPool;

    /**
     * Shared by every request thread and the consumer thread; no capacity is given, so add only
     * fails once Integer.MAX_VALUE items are waiting.
     */
    private static BlockingQueue<String>     bufferedQueue               = new LinkedBlockingQueue<String>();
    /**
     * The number of threads in the reader pool, although startQueueReader submits only one task,
     * so only one thread ever consumes.
     */
    private static int                       BUFFERED_QUEUE_CONSUMER_COUNT= 1;

    private static final String DEFAULT_VALUE = "-";
    private static final String DEFAULT_PARTNER = "BSB";

    /**
     * Query parameter names: "p" holds the redirect message, "b" the beacon message and "q" an
     * optional value passed on to the redirect target.
     */
    private static final String RD_MSG_REQ_PARAMETER  = "p";
    private static final String BC_MSG_REQ_PARAMETER  = "b";
    private static final String QUERY_REQ_PARAMETER  = "q";

    /**
     * Thirteen placeholders, matching the thirteen entries of the obj arrays built in getRdJson
     * and getBcJson.
     */
    private static final String PATTERN = "{0} {1} {2} {3} {4} {5} {6} {7} {8} {9} {10} {11} {12}";
    /**
     * The fixed bytes sent as the beacon response body by writeGifData.
     */
    private static final byte[] GIF_DATA = {
            71, 73,
            70, 56, 57, 97, 1, 0,
            1, 0, (byte) 128, (byte) 255, 0, (byte) 255,
            (byte) 255, (byte) 255, 0, 0, 0, 44,
            0, 0, 0, 0, 1, 0, 1,
            0, 0, 2, 2, 68, 1, 0,
            59};

    /**
     * Runs once at class load; the JMS setup and both background threads start only if at least
     * one realtime flag is true, so with both off nothing is ever sent to JMS.
     */
    static
    {
        if(REALTIME_RD_ENABLED || REALTIME_BC_ENABLED)
        {
            init();
            startQueueReader(BUFFERED_QUEUE_CONSUMER_COUNT);
            startQueueSizePrinter();
        }
    }

    /**
     * The cache headers ask browsers and proxies not to reuse the response, so each beacon hit
     * reaches the server again.
     */
    private static void writeGifData(HttpServletResponse response) throws IOException {
        response.addHeader("Cache-Control", "private, no-cache, no-cache=Set-Cookie, proxy-revalidate");
        response.addHeader("Pragma", "no-cache");
        response.addHeader("Expires", "Wed, 17 Sep 1975 21:32:10 GMT");

        // The stream is closed after the write, so nothing more can be written to this response.
        ServletOutputStream output = response.getOutputStream();
        output.write(GIF_DATA);
        output.flush();
        output.close();
    }

    /**
     * Failures are logged and swallowed; jmsPubSubManager must start before the producer pool is
     * built from it.
     */
    private static void init()
    {
        try
        {
            jmsPubSubManager = new JMSPubSubManager();
            jmsPubSubManager.startup();
            jmsProducerPool = new JMSProducerPool(jmsPubSubManager);
            jmsProducerPool.startup();

        }
        catch(Exception e)
        {
            logger.error("Exception in JMS init: " + e.getMessage(), e);
        }
    }

    /**
     * Submits one endless task to the fixed pool whatever num is, so num only sizes the pool.
     */
    private static void startQueueReader(int num)
    {
        ExecutorService es = Executors.newFixedThreadPool(num);
        es.execute(new Runnable() {
            public void run() {
                // take() blocks until a message arrives; any exception from take or send is logged
                // and the loop continues with the next item, so one bad send does not stop the
                // consumer.
                while(true)
                {
                    try {
                        String json = bufferedQueue.take();
                        jmsProducerPool.send(destination, json);
                    } catch (Exception e) {
                        logger.error("Exception in sending json to JMS: " + e.getMessage(), e);
                    }
                }
            }
        });

        logger.debug("Started startQueueReader...");
    }

    /**
     * Logs the backlog every 30 seconds, first after a 30 second delay, on its own single-thread
     * scheduler.
     */
    private static void startQueueSizePrinter()
    {
        ScheduledExecutorService sch = Executors.newScheduledThreadPool(1);
        sch.scheduleAtFixedRate(new Runnable() {
            public void run() {
                logger.debug("BufferedQueueSize=" + bufferedQueue.size());
            }
        }, 30, 30, TimeUnit.SECONDS);

        logger.debug("Started startQueueSizePrinter...");
    }

    /**
     * The beacon response is written whether or not the signature check passed, so an invalid "b"
     * still gets a normal response but no queued event.
     */
    public static void handleBcRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String json = getBcJson(request, response);

        if(REALTIME_BC_ENABLED && json != null)
            addToBufferedQueue(json);
        writeGifData(response);
    }

    /**
     * Unlike the beacon path, nothing is written to the response here.
     */
    public static void handleRdRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String json = getRdJson(request, response);

        if(REALTIME_RD_ENABLED && json != null)
            addToBufferedQueue(json);
    }

    /**
     * Non-blocking add; on failure the event is dropped and only logged.
     */
    private static void addToBufferedQueue(String json)
    {
        try
        {
           bufferedQueue.add(json);
        }
        catch(Exception e)
        {
            logger.error("Exception in adding json to bufferedQueue: " + e.getMessage(), e);
        }
    }

    /**
     * Builds the redirect event: it verifies the signature, decodes fields 0 to 8 by position,
     * reads keyword segments, collects subscriber details from AccessMsn, writes one access line
     * and returns JSON. It returns null only when the signature check fails.
     */
    private static String getRdJson(HttpServletRequest request, HttpServletResponse response)
    {
        //首先check一下p的呀，看是否有用
        boolean validRequest = checkSignature(request, response);
        if(!validRequest)
        {
            logger.error("Invalid rd request with signature mismatch, p=" + request.getParameter(RD_MSG_REQ_PARAMETER));
            //直接返回，不记录地接口
            return null;
        }

        // Fixed layout by index: 0 url, 1 uuid, 2 spec, 3 circle, 4 category, 5 type, 6 source
        // page, 7 module, 8 module id; later segments are keywords, with the hash last.
        String[] params = getParams(request.getParameter(RD_MSG_REQ_PARAMETER));
        String rdUrl          = decode(params[0]);
        String uuid           = decode(params[1]);
        String specId         = decode(params[2]);
        String circleId       = decode(params[3]);
        String categoryId     = decode(params[4]);
        String typeId         = decode(params[5]);
        String sourcePageId   = decode(params[6]);
        String module         = decode(params[7]);
        String moduleId       = decode(params[8]);

        // Each keyword is looked up by prefix among segments from index 9 on and falls back to "-"
        // when absent.
        String partnerId = getValue(params, "CPN");
        String urlId     = getValue(params, "RUI");
        String urlPosition = getValue(params, "RPO");

        String userAgent = getUserAgent(request);
        if(userAgent == null)
            userAgent = DEFAULT_VALUE;

        // A missing or empty accept-language header is replaced with Constants.DEFAULT_LANG.
        String language = request.getHeader("accept-language");
        if(StringUtils.isEmpty(language))
            language = Constants.DEFAULT_LANG;

        String xForwardedFor = getXForwardedFor(request);
        Calendar cal = Calendar.getInstance();
        AccessMsn accessMsn = null;
        AccessMsnInf accessMsnInf = null;
        int ratType = 0;
        // Any failure in the AccessMsn lookup is logged and leaves msisdn, circle and ratType at
        // their defaults ("-", "-", 0) rather than failing the request.
        String ip = getRemoteIp(request);
        String circleShortName = null;
        String msisdn = null;
        try{
            accessMsn = new AccessMsn();
            accessMsnInf = accessMsn.getMsnInfInstance(ip, request,cal);
            msisdn = accessMsnInf.getEncryptedMsisdn();//获取加密后的msisdn
            circleShortName = accessMsnInf.getCircleShortName();
            ratType = accessMsnInf.getRatType();
        }
        catch (Exception e)
        {
            logger.error("Exception in getPfAccessMsnItf(): " + e.getMessage(), e);
        }
        if(StringUtils.isEmpty(circleShortName))
            circleShortName = DEFAULT_VALUE;
        if(StringUtils.isEmpty(msisdn))
            msisdn = DEFAULT_VALUE;

        String remoteIP = getRemoteIp(request);

        // The zone does not affect getMillis, which is the epoch instant in milliseconds.
        DateTime dt = new DateTime(DateTimeZone.forID(Constants.TIME_ZONE_IST_JODA));
        Long timestamp = dt.getMillis();

        Map<String,String> keywords = new HashMap<String,String>();
        keywords.put("CPN",partnerId);
        keywords.put("RUI",urlId);
        keywords.put("RPO",urlPosition);
        String msg = null;
        try
        {
            // If publish_rd throws, msg stays null and the access line shows "null" in its sixth
            // field.
            msg = StdAnalysisLib.publish_rd(3, categoryId, uuid, specId, circleId, sourcePageId, module, moduleId, rdUrl, keywords);
        }
        catch (Exception e)
        {
            logger.error("Exception in StdAnalysisLib.publish_rd: " + e.getMessage(), e);
        }

        // Order must follow PATTERN positions {0} to {12}; the quoted fields are wrapped by hand,
        // and field {6} is always "-".
        Object[] obj = new Object[] {
                remoteIP ,
                request.getLocalAddr(),
                request.getRemoteHost(),
                String.valueOf(response.getStatus()),
                String.valueOf(response.getBufferSize()),
                "\""+msg+"\"",
                "\"" + "-" + "\"",
                "\""+ userAgent +"\"",
                "\""+ xForwardedFor +"\"",
                "\""+ ratType +"\"",
                "\""+ msisdn +"\"",
                "\"" + uuid + "\"",
                "\""+ circleShortName +"\""
        };

        MessageFormat format = new MessageFormat(PATTERN);

        analyticsRDLogger.info(format.format(obj));

        // Null arguments fill the beacon-only slots (referer and others) of the shared JSON
        // builder.
        return Json.getJson(timestamp, remoteIP, String.valueOf(response.getStatus()), String.valueOf(response.getBufferSize()), userAgent, specId, sourcePageId, module,moduleId, uuid, categoryId, circleShortName, typeId, ratType+"", msisdn, xForwardedFor, language,
                null, partnerId, rdUrl, null, null, urlId, urlPosition);
    }

    /**
     * Scans keyword segments from index 9 for the first one starting with key; the check runs on
     * the raw segment, and the value is decoded before the prefix is removed. Example:
     * "CPN=ab%20c" decodes to "CPN=ab c" and trims to "ab c".
     */
    private static String getValue(String[] params, String key)
    {
        String value = DEFAULT_VALUE;
        // The start index of 9 skips the fixed fields, so a fixed field that happens to begin with
        // the key is never matched.
        for(int i=9;i<params.length;i++)
        {
            if(params[i].startsWith(key))
            {
                value = decode(params[i]);
                break;
            }
        }

        return trimValue(value, key);
    }

    /**
     * Drops the key plus one separator character of any kind, so "CPN=42" and "CPN:42" both give
     * "42". An empty value, or one not starting with match, gives "-".
     */
    private static String trimValue(String value, String match)
    {
        String pId = DEFAULT_VALUE;
        if(!StringUtils.isEmpty(value))
        {
            if(value.startsWith(match))
                pId = value.substring(match.length() + 1);
        }

        return pId;
    }

    /**
     * Returns true only when every message present has a matching hash: a present "p" must match,
     * then a present "b" must match. Any exception during parsing or hashing makes it return
     * false.
     */
    private static boolean checkSignature(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            String p = request.getParameter(RD_MSG_REQ_PARAMETER);
            String b = request.getParameter(BC_MSG_REQ_PARAMETER);
            // Example: for p = "u/x/y/h", msgText is "u/x/y" and its lowercase SHA-1 hex must
            // equal "h"; a whole-encoded message is compared after getParams decodes it.
            if(p!=null)
            {
                String[] params = getParams(p);
                String msgText = getMsgText(params);
                String pHash = DigestUtils.sha1Hex(msgText);
                String hash = params[params.length-1];
                if(!pHash.equals(hash))
                    return false;
            }
            // Reached when "p" was absent or matched; with no "b" to check, that is a pass.
            if(b == null)
            {
                return true;
            }
            //走到这里必然则bc信息是有的
            String[] params = getParams(b);
            String msgText = getMsgText(params);
            String bHash = DigestUtils.sha1Hex(msgText);
            String hash = params[params.length-1];
            if(bHash.equals(hash))
                return true;
            else{
                return false;
            }


        }
        catch (Exception e)
        {
            logger.error("Exception in checking signature: " + e.getMessage(), e);
        }
        return false;
    }

    /**
     * Splits a p or b message on "/". One URL-encoded as a whole (fewer than 9 segments) is decoded
     * first.
     */
    private static String[] getParams(String msg)
    {
        String[] params = msg.split("/");
        // Nine is the count of fixed fields, so a message already split into at least that many
        // segments is left undecoded here, which keeps encoded slashes inside single segments from
        // creating extra splits.
        if (params.length < 9) {
            params = decode(msg).split("/");
        }
        return params;
    }

    /**
     * Joins every segment but the last (the hash) with "/", giving the signed text. Example:
     * ["a","b","h"] gives "a/b". A one-element array gives "".
     */
    private static String getMsgText(String[] params)
    {
        StringBuilder msgText = new StringBuilder();
        for(int i=0;i<params.length-1;i++)
        {
            msgText.append(params[i]).append("/");
        }
        // Removes the trailing "/" added after the last joined segment.
        if (msgText.length() > 0)
            msgText.deleteCharAt(msgText.length() - 1);
        return msgText.toString();
    }

    /**
     * "p" takes priority when both are present, and index 4 is the category field in both layouts;
     * null comes back when neither parameter is given.
     */
    public static String getCategoryId(HttpServletRequest request)
    {
        if(request.getParameter(RD_MSG_REQ_PARAMETER)!=null){
            String[] params = getParams(request.getParameter(RD_MSG_REQ_PARAMETER));
            return decode(params[4]);
        }
        else if(request.getParameter(BC_MSG_REQ_PARAMETER)!=null){
            // Splits the raw value without the whole-message decode that getParams may apply.
            String uri = request.getParameter(BC_MSG_REQ_PARAMETER);
            String[] params = uri.split("/");
            //b 参数不做整体 url decode
            return decode(params[4]);
        }

        return null;
    }

    public static String getRdUrl(HttpServletRequest request) {
        String[] tokens = getParams(request.getParameter(RD_MSG_REQ_PARAMETER));
        String redirectURL = null;
        try {
            redirectURL = URLDecoder.decode(tokens[0],"UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.error("Exception in encoding: " + e.getMessage(), e);
        }
        String query = request.getParameter(QUERY_REQ_PARAMETER);
        if(!StringUtils.isEmpty(query)) {
            redirectURL = appendParamToUrl(redirectURL, QUERY_REQ_PARAMETER, query);
        }
        return redirectURL;
    }

    /**
     * Prefers X-MSISDN, falling back to MSISDN when the first is missing or blank; it may return
     * null or a blank value.
     */
    public static String getMsisdn(HttpServletRequest request) {
        String msisdn = request.getHeader("X-MSISDN");
        if(msisdn == null || msisdn.trim().length() == 0)
            msisdn = request.getHeader("MSISDN");
        return msisdn;
    }

    /**
     * Public counterpart of getRdJson for "b" messages. Field 8 is the referer and fields 0 and 9
     * differ from the rd layout, and the result is null only when the signature check fails.
     */
    public static String getBcJson(HttpServletRequest request, HttpServletResponse response)
    {
        boolean validRequest = checkSignature(request, response);
        if(!validRequest)
        {
            logger.error("Invalid bc request with signature mismatch, b=" + request.getParameter(BC_MSG_REQ_PARAMETER));
            //直接返回，不记录地接口
            return null;
        }

        String[] params = getParams(request.getParameter(BC_MSG_REQ_PARAMETER));
        String uuid           = decode(params[1]);
        String specId         = decode(params[2]);
        String circleId       = decode(params[3]);
        String categoryId     = decode(params[4]);
        String typeId         = decode(params[5]);
        String sourcePageId   = decode(params[6]);
        String modules        = decode(params[7]);
        String referer        = decode(params[8]);

        // Segment 9 is taken raw, not decoded, and only through trimValue below. With fewer than
        // 10 segments the "BSB" default does not start with "CPN", so trimValue turns it into "-".
        String partnerId= DEFAULT_PARTNER;
        if(params.length > 9)
            partnerId = params[9];

        String userAgent = getUserAgent(request);
        if(userAgent == null)
            userAgent = DEFAULT_VALUE;

        String language = request.getHeader("accept-language");
        if(StringUtils.isEmpty(language))
            language = Constants.DEFAULT_LANG;

        String xForwardedFor = getXForwardedFor(request);
        Calendar cal = Calendar.getInstance();
        AccessMsn accessMsn = null;
        AccessMsnInf accessMsnInf = null;
        int ratType = 0;
        String ip = getRemoteIp(request);
        String circleShortName = null;
        String msisdn = null;
        try{
            accessMsn = new AccessMsn();
            accessMsnInf = accessMsn.getMsnInfInstance(ip, request, cal);
            msisdn = accessMsnInf.getEncryptedMsisdn();//获取加密后的msisdn
            circleShortName = accessMsnInf.getCircleShortName();
            ratType = accessMsnInf.getRatType();
        }
        catch (Exception e)
        {
            logger.error("Exception in getPfAccessMsnItf(): " + e.getMessage(), e);
        }
        if(StringUtils.isEmpty(msisdn))
            msisdn = DEFAULT_VALUE;

        if(StringUtils.isEmpty(circleShortName))
            circleShortName = DEFAULT_VALUE;

        String remoteIP = getRemoteIp(request);

        DateTime dt = new DateTime(DateTimeZone.forID(Constants.TIME_ZONE_IST_JODA));
        Long timestamp = dt.getMillis();

        partnerId = trimValue(partnerId, "CPN");
        Map<String,String> keywords = new HashMap<String,String>();
        keywords.put("CPN",partnerId);

        // The module list passed to publish_bc is built from the decoded modules field, while the
        // JSON keeps the whole string.
        ArrayList<String> moduleList = getModules(modules);
        String msg = null;
        try
        {
            // Throwable is caught here, not just Exception, so errors from the library also leave
            // msg null instead of failing the request.
            msg = StdAnalysisLib.publish_bc(3, categoryId, uuid, specId, circleId, sourcePageId, moduleList, referer, keywords);
        }
        catch (Throwable e)
        {
            logger.error("Exception in StdAnalysisLib.publish_bc: " + e.getMessage(), e);
        }

        // Same field order as the rd line, so both paths write to analyticsRDLogger in one column
        // layout.
        Object[] obj = new Object[] {
                remoteIP ,
                request.getLocalAddr(),
                request.getRemoteHost(),
                String.valueOf(response.getStatus()),
                String.valueOf(response.getBufferSize()),
                "\""+msg+"\"",
                "\"" + "-" + "\"",
                "\""+ userAgent +"\"",
                "\""+ xForwardedFor +"\"",
                "\""+ ratType +"\"",
                "\""+ msisdn +"\"",
                "\""+ uuid +"\"",
                "\""+ circleShortName +"\""
        };

        MessageFormat format = new MessageFormat(PATTERN);

        analyticsRDLogger.info(format.format(obj));

        return Json.getJson(timestamp, remoteIP, String.valueOf(response.getStatus()), String.valueOf(response.getBufferSize()), userAgent, specId, sourcePageId, modules,
                null, uuid, categoryId, circleShortName, typeId, ratType+"", msisdn, xForwardedFor, language,
                referer, partnerId, null, null, null, null, null);
    }

    /**
     * Splits on "_" and drops the first token. Example: "m_a_b" gives [a, b]; a string without "_"
     * gives an empty list.
     */
    private static ArrayList<String> getModules(String modules)
    {
        String[] moduleTokens = modules.split("_");
        ArrayList<String> list = new ArrayList<String>();
        if(moduleTokens !=null)
        {
            for(int i=1;i<moduleTokens.length;i++)
                list.add(moduleTokens[i]);
        }
        return list;
    }

    /**
     * URLDecoder turns "+" into a space and "%xx" into UTF-8 characters. A malformed escape throws
     * IllegalArgumentException and a null input throws NullPointerException, and neither is caught
     * here. The "-" default is returned only if UTF-8 is reported unsupported.
     */
    public static String decode(String str)
    {
        String decodedStr = DEFAULT_VALUE;
        try
        {
            decodedStr = URLDecoder.decode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            logger.error("Exception in Utils.decode: " + e.getMessage(), e);
        }
        return decodedStr;
    }

    /**
     * Looks the subscriber up by the direct remote address; the result is null when the lookup
     * throws.
     */
    public static AccessMsnInf getPfAccessMsnItf(HttpServletRequest request) {
        Calendar cal = Calendar.getInstance();
        AccessMsn accessMsn = null;
        AccessMsnInf accessMsnInf = null;
        String ip = getRemoteIp(request);
        try{
            accessMsn = new AccessMsn();
            accessMsnInf = accessMsn.getMsnInfInstance(ip, request,cal);
        }
        catch (Exception e)
        {
            logger.error("Exception in getPfAccessMsnItf(): " + e.getMessage(), e);
        }

        return accessMsnInf;
    }

    /**
     * A null lookup result raises an exception inside the try, which is logged, and null is
     * returned.
     */
    public static String getUUID(HttpServletRequest request) {
        AccessMsnInf accessMsnInf = getPfAccessMsnItf(request);
        String uuid = null;
        try {
            uuid = accessMsnInf.getMsnKey();
        } catch (Exception e) {
            logger.error("Exception in getUUID(): " + e.getMessage(), e);
        }
        return uuid;
    }

    /**
     * Returns the msisdn as AccessMsnInf gives it, unlike the rd/bc paths, which log the encrypted
     * form.
     */
    public static String getMSISDN(HttpServletRequest request) {
        AccessMsnInf accessMsnInf = getPfAccessMsnItf(request);
        String msisdn = null;
        try {
            msisdn = accessMsnInf.getMsisdn();
        } catch (Exception e) {
            logger.error("Exception in getMSISDN(): " + e.getMessage(), e);
        }
        return msisdn;
    }

    public static String getCircle(HttpServletRequest request) {
        AccessMsnInf accessMsnInf = getPfAccessMsnItf(request);
        String circle = null;
        try {
            circle = accessMsnInf.getCircleShortName();
        } catch (Exception e) {
            logger.error("Exception in getCircle(): " + e.getMessage(), e);
        }
        return circle;
    }

    /**
     * Prefers the Opera Mini phone header, because that browser's proxy sends its own agent in
     * User-Agent; either result may be null.
     */
    public static String getUserAgent(HttpServletRequest request)
    {
        String ua = request.getHeader("x-operamini-phone-ua");
        if(ua == null || ua.trim().length() == 0)
            ua = request.getHeader("User-Agent");
        return ua;
    }

    /**
     * Writes one pipe-separated line to genericRDLogger in the order
     * msisdn|ip|rat|lang|target|agent|referer. A missing Accept-Language or User-Agent appears as
     * "null".
     */
    public static void trackUrl(HttpServletRequest request, String targetUrl) {
        String msisdn = RDRequestHandler.getMsisdn(request);
        if (StringUtils.isBlank(msisdn)) {
            msisdn = DEFAULT_VALUE;
        }
        // URL-safe Base64 without padding, using the platform default charset, so the raw number
        // never appears in the line and the output has no "|" to break the field split.
        msisdn = Base64.encodeBase64URLSafeString(msisdn.getBytes());

        String ip = getIp(request);
        if (StringUtils.isBlank(ip))
            ip = DEFAULT_VALUE;
        String userAgent = getUserAgent(request);
        String ratType = getRatType(request);
        String acceptLang = request.getHeader("Accept-Language");
        String referer = request.getHeader("referer");
        if(referer==null || "".equals(referer))referer=DEFAULT_VALUE;
        genericRDLogger.info(msisdn+"|"+ip+"|"+ratType+"|"+acceptLang+"|"+targetUrl+"|"+userAgent+"|"+referer);
    }

    /**
     * Takes the first header, in enumeration order, whose name is exactly x-rat, rat or
     * x-nokia-rattype. The name comparison is case-sensitive, so names the container reports in
     * another case are not matched.
     */
    private static String getRatType(HttpServletRequest request) {
        String ratType = DEFAULT_VALUE;
        Enumeration<String> headernames = request.getHeaderNames();
        while (headernames.hasMoreElements()) {
            String name = headernames.nextElement();
            if (name.equals("x-rat") || name.equals("rat")
                    || name.equals("x-nokia-rattype")) {
                ratType=request.getHeader(name);
                break;
            }
        }
        return ratType;
    }

    /**
     * Falls back to the socket remote address when the header is missing, empty or "unknown". The
     * header is returned whole, so a proxy chain such as "a, b" stays a single string.
     */
    public static String getXForwardedFor(HttpServletRequest request)
    {
        String xForwardedFor = request.getHeader("x-forwarded-for");
        if (xForwardedFor == null || "unknown".equalsIgnoreCase(xForwardedFor) || "".equals(xForwardedFor)) {
            xForwardedFor = request.getHeader("X-Forwarded-For");
        }
        if (xForwardedFor == null || "unknown".equalsIgnoreCase(xForwardedFor) ||"".equals(xForwardedFor)) {
            xForwardedFor = request.getRemoteAddr();
        }
        if(StringUtils.isEmpty(xForwardedFor))
            xForwardedFor = DEFAULT_VALUE;
        return xForwardedFor;
    }

    /**
     * Uses only the socket peer address and ignores forwarding headers, so behind a proxy this is
     * the proxy address.
     */
    public static String getRemoteIp(HttpServletRequest request)
    {
        String remoteIP = request.getRemoteAddr();
        if(StringUtils.isEmpty(remoteIP))
            remoteIP = DEFAULT_VALUE;
        return remoteIP;
    }

    /**
     * Same lookup order as getXForwardedFor, used only by trackUrl.
     */
    private static String getIp(HttpServletRequest request)
    {
        String remoteAddr = request.getHeader("x-forwarded-for");
        if (remoteAddr == null || "unknown".equalsIgnoreCase(remoteAddr) ||"".equals(remoteAddr)) {
            remoteAddr = request.getHeader("X-Forwarded-For");
        }
        if (remoteAddr == null || "unknown".equalsIgnoreCase(remoteAddr) ||"".equals(remoteAddr)) {
            remoteAddr = request.getRemoteAddr();
        }
        if(StringUtils.isEmpty(remoteAddr))
            remoteAddr = DEFAULT_VALUE;
        return remoteAddr;
    }

    /**
     * Returns the url unchanged when it is blank or already has the parameter, and otherwise
     * appends it with "&" or "?" and a UTF-8 encoded value.
     */
    public static String appendParamToUrl(String url, String param, String value)
    {
        if (StringUtils.isBlank(url)) {
            return url;
        }
        // Only "?param=" and "&param=" count as present, so a name that merely ends in param, such
        // as "xq=", does not block the append.
        if (url.contains("&" + param + "=") || url.contains("?" + param + "=")) {
            return url;
        }
        try {
            if (url.contains("?")) {
                url += "&" + param + "=" + URLEncoder.encode(value, "UTF-8");
            } else {
                url += "?" + param + "=" + URLEncoder.encode(value, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            logger.error("Error appending param" + param + " to url "+ url + ",value : "+value+". Error : " + e.getMessage(), e);
        }
        return url;
    }


}
