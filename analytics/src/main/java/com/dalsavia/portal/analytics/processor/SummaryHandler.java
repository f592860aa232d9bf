/*
 * Aggregates batches of raw analytics records into three summary collections: page views, clicks
 * and unique users. Each process method filters the batch by log type and builds a summary
 * document with count 1 from each record. It merges documents that share a composite string key in
 * a HashMap by adding their counts, then sends one increment per distinct key to the matching
 * collection handler. The static helpers turn blank strings into "-", bad integers into -1 and
 * timestamps into an IST date and hour, so grouping fields always hold a value. truncate clears
 * every summary collection for one date.
 */
package com.dalsavia.portal.analytics.processor;

import com.dalsavia.portal.analytics.db.ClicksCollectionHandler;
import com.dalsavia.portal.analytics.db.ClicksDbDocument;
import com.dalsavia.portal.analytics.db.ClicksUrlCollectionHandler;
import com.dalsavia.portal.analytics.db.ClicksUrlDbDocument;
import com.dalsavia.portal.analytics.db.JsonDbDocument;
import com.dalsavia.portal.analytics.db.PVCollectionHandler;
import com.dalsavia.portal.analytics.db.PVDbDocument;
import com.dalsavia.portal.analytics.db.UUCollectionHandler;
import com.dalsavia.portal.analytics.db.UUDbDocument;
import com.mongodb.BasicDBObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SummaryHandler {
	private static final Logger logger = LoggerFactory.getLogger(SummaryHandler.class.getCanonicalName()); 
	private static SummaryHandler instance = null;
	/**
	 * The handlers are fetched once, at class initialisation, and are shared by the singleton and
	 * by the static truncate method.
	 */
	private static PVCollectionHandler pvHandler = PVCollectionHandler.getInstance();
	private static ClicksCollectionHandler clicksHandler  = ClicksCollectionHandler.getInstance();
	private static ClicksUrlCollectionHandler clicksUrlHandler = ClicksUrlCollectionHandler.getInstance();
	private static UUCollectionHandler uuHandler = UUCollectionHandler.getInstance();
	/**
	 * processForClicks skips log type "2", and processForPV and processForUU skip "1". Any other
	 * value, null included, is counted by all three.
	 */
	private static final String BC_LOGTYPE = "2";
	private static final String RD_LOGTYPE = "1"; 
	/**
	 * Lazily creates the single instance. The second null check inside the synchronized block
	 * stops two threads that both saw null from each creating an instance.
	 */
	public static SummaryHandler getInstance(){
		if(instance == null){
			synchronized (SummaryHandler.class){
				if(instance == null){
					instance = new SummaryHandler();
				}
			}
		}
		return instance;
	}

	
	/**
	 * Example: three non-"1" records with the same IST date, hour, category, circle, specId,
	 * pageId and referer collapse to one map entry with count 3. The PV collection then gets a
	 * single increment of 3 for that key.
	 */
	public void processForPV (final List<JsonDbDocument> list){
		Map<String, PVDbDocument> pvMap = new HashMap<String, PVDbDocument>();
		int bcLogCount = 0;
		for(JsonDbDocument doc: list){
			if(RD_LOGTYPE.equals(doc.getLogType()))continue;
			bcLogCount++;
			PVDbDocument pvdoc = getPVDocument(doc);
			String key = getPVMapKey(pvdoc);
			PVDbDocument value = pvMap.get(key);
			if(value == null){
				pvMap.put(key, pvdoc);
			} else {
				// Counts are added onto the first document stored for the key. Every built
				// document starts at 1, so the total equals the number of matching records.
				value.setCount(value.getCount() + pvdoc.getCount());
			}
		}
		for(PVDbDocument doc: pvMap.values()){
			// The query filters on exactly the fields joined in getPVMapKey, so each map entry
			// leads to one increment on its own summary row.
			BasicDBObject q = new BasicDBObject();
			
			q.put(PVDbDocument.Fields.DATE, doc.getDate());
			q.put(PVDbDocument.Fields.HOUR, doc.getHour());
			q.put(PVDbDocument.Fields.CATEGORY, doc.getCategory());
			q.put(PVDbDocument.Fields.CIRCLE, doc.getCircle());
			q.put(PVDbDocument.Fields.SPECID, doc.getSpecId());
			q.put(PVDbDocument.Fields.PAGEID, doc.getPageId());
			q.put(PVDbDocument.Fields.REFERER, doc.getRef());
			
			BasicDBObject inc = new BasicDBObject();
	    	inc.put(PVDbDocument.Fields.COUNT, doc.getCount());
			pvHandler.increment(q, inc);
		}
		
		logger.debug("Processed PV list with size= " + bcLogCount + ", rowsToUpdate=" + pvMap.size());
	}
	/**
	 * Joins the grouping fields with "_". It must cover the same fields the PV query filters on,
	 * or rows meant to stay separate would be merged before the increment.
	 */
	private String getPVMapKey(PVDbDocument doc){
		StringBuffer buff = new StringBuffer();
		buff.append(doc.getDate()).append("_").append(doc.getHour()).append("_").append(doc.getCategory())
		.append("_").append(doc.getCircle()).append("_").append(doc.getSpecId()).append("_").append(doc.getPageId())
		.append("_").append(doc.getRef());
		
		return buff.toString();
	}
	
	private String getClicksMapKey(ClicksDbDocument doc){
		StringBuffer buff = new StringBuffer();
		buff.append(doc.getDate()).append("_").append(doc.getHour()).append("_").append(doc.getCategory())
		.append("_").append(doc.getCircle()).append("_").append(doc.getSpecId()).append("_")
		.append(doc.getPageId()).append("_").append(doc.getModule()).append("_").append(doc.getModuleDescId()).append("_").append(doc.getPartner())
		.append("_").append(doc.getRdUrl());
		
		return buff.toString();
	}
	
	private String getUUMapKey(UUDbDocument doc){
		StringBuffer buff = new StringBuffer();
		buff.append(doc.getDate()).append("_").append(doc.getHour()).append("_").append(doc.getCategory())
		.append("_").append(doc.getCircle()).append("_").append(doc.getSpecId()).append("_")
		.append(doc.getRatType()).append("_").append(doc.getUuid());
		
		return buff.toString();
	}
	
	/**
	 * Normalises each field through the static helpers, so a missing category becomes "-" and an
	 * unparsable specId becomes -1. The count starts at 1.
	 */
	private PVDbDocument getPVDocument(JsonDbDocument doc){
		String date = getDate(doc.getTime());
		int hour = getHour(doc.getTime());
		String category = getStringValue(doc.getCat());
		String circle = getStringValue(doc.getCir());
		int specId = getIntValue(doc.getSpecId());
		String pageId = getStringValue(doc.getSpId());
		String ref = getStringValue(doc.getRef());
		
		return new PVDbDocument(date, hour, category, circle, specId, pageId, ref, 1);
	}
	
	private ClicksDbDocument getClicksDocument(JsonDbDocument doc){
		String date = getDate(doc.getTime());
		int hour = getHour(doc.getTime());
		String category = getStringValue(doc.getCat());
		String circle = getStringValue(doc.getCir());
		int specId = getIntValue(doc.getSpecId());
		String pageId = getStringValue(doc.getSpId());
		String module = getStringValue(doc.getModule());
		String moduleDescId = getStringValue(doc.getmDescId());
		String partner = getStringValue(doc.getPartId());
		String rdUrl = getStringValue(doc.getRdUrl());
		
		return new ClicksDbDocument(date, hour, category, circle, specId, pageId, module, moduleDescId, partner, rdUrl, 1);
	}
	
	private UUDbDocument getUUDocument(JsonDbDocument doc){
		String date = getDate(doc.getTime());
		int hour = getHour(doc.getTime());
		String category = getStringValue(doc.getCat());
		String circle = getStringValue(doc.getCir());
		int specId = getIntValue(doc.getSpecId());
		String ratType = getStringValue(doc.getRatType());
		String uuid = getStringValue(doc.getUuid());
		
		return new UUDbDocument(date, hour, category, circle, specId, ratType, uuid, 1);
	}
	
	
	/**
	 * Integer.parseInt throws on null, empty or non-numeric input, and each such value gives -1.
	 * For example, "42" gives 42 and "4a" gives -1.
	 */
	public static int getIntValue(String val){
		int value = -1;
		try{
			value = Integer.parseInt(val);
		}catch(Exception e){
			// unparsable values keep the default of -1
		}
		return value;
	}
	/**
	 * Null, empty and whitespace-only input all become "-", so no grouping field or query value is
	 * ever blank.
	 */
	public static String getStringValue(String val){
		String value = "-";
		if(!StringUtils.isBlank(val)){
			value = val;
		}
		return value;
	}
	/**
	 * A null time falls back to the current time. The result is the hour of day, 0 to 23, in the
	 * IST zone.
	 */
	public static int getHour(Long time){
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("IST"));
		cal.setTimeInMillis(time == null ? System.currentTimeMillis(): time);
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	
	
	public static String getDate(Long time){
		// A new formatter is made on each call. SimpleDateFormat keeps internal state, and this
		// way the timer thread and the backlog thread never share one.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("IST"));
		return sdf.format(time == null ? System.currentTimeMillis(): time);
	}
	
	/**
	 * Besides the aggregated click rows, each non-"2" record also inserts one clicks-URL document.
	 */
	public void processForClicks (List<JsonDbDocument> list){
		Map<String, ClicksDbDocument> clickMap = new HashMap<String, ClicksDbDocument>();
		int rdLogCount = 0; 
		for(JsonDbDocument doc: list){
			if(BC_LOGTYPE.equals(doc.getLogType()))continue;
			rdLogCount++;
			ClicksDbDocument clickdoc = getClicksDocument(doc);
			String key = getClicksMapKey(clickdoc);
			ClicksDbDocument value = clickMap.get(key);
			if(value == null){
				clickMap.put(key, clickdoc);
			} else {
				value.setCount(value.getCount() + clickdoc.getCount());
			}
			
			// This insert runs once per record inside the loop, so N click records give N inserts,
			// unlike the summary rows, which are merged first.
			ClicksUrlDbDocument clicksUrlDoc = getClicksUrlDocument(doc);
			clicksUrlHandler.insert(clicksUrlDoc);
			
		}
		for(ClicksDbDocument doc: clickMap.values()){
			BasicDBObject q = new BasicDBObject();
			
			q.put(ClicksDbDocument.Fields.DATE, doc.getDate());
			q.put(ClicksDbDocument.Fields.HOUR, doc.getHour());
			q.put(ClicksDbDocument.Fields.CATEGORY, doc.getCategory());
			q.put(ClicksDbDocument.Fields.CIRCLE, doc.getCircle());
			q.put(ClicksDbDocument.Fields.SPECID, doc.getSpecId());
			q.put(ClicksDbDocument.Fields.PAGEID, doc.getPageId());
			q.put(ClicksDbDocument.Fields.MODULE, doc.getModule());
			q.put(ClicksDbDocument.Fields.MODULEDESCID, doc.getModuleDescId());
			q.put(ClicksDbDocument.Fields.PARTNERID, doc.getPartner());
			q.put(ClicksDbDocument.Fields.RDURL, doc.getRdUrl());
			
			BasicDBObject inc = new BasicDBObject();
	    	inc.put(ClicksDbDocument.Fields.COUNT, doc.getCount());
			clicksHandler.increment(q, inc);
		}
		
		logger.debug("Processed Click list with size= " + rdLogCount + ", clicksToUpdate=" + clickMap.size());
	}
	
	/**
	 * The rId is split on "_". "12_345" gives typeId "12" and contId "345", "12" gives typeId "12"
	 * and contId "-", and a blank rId becomes "-", which leaves both as "-".
	 */
	private ClicksUrlDbDocument getClicksUrlDocument(JsonDbDocument doc){
		String date = getDate(doc.getTime());
		String rdUrl = getStringValue(doc.getRdUrl());
		String rId = getStringValue(doc.getrId());
		String rPos = getStringValue(doc.getrPos());
		String category = getStringValue(doc.getCat());
		
		String contId="-", typeId="-";
		if(rId !=null){
			String[] tokens = rId.split("_");
			typeId = tokens.length > 0 ? tokens[0] : "-" ;
			contId = tokens.length > 1 ? tokens[1] : "-" ;
		}
		return new ClicksUrlDbDocument(date, rdUrl, contId, typeId, rPos, category);
	}
	
	/**
	 * Every collection is truncated with the same IST date string taken from fromTime. The method
	 * returns true without checking any handler's result.
	 */
	public static boolean truncate(Long fromTime){
		pvHandler.truncate(getDate(fromTime));
		clicksHandler.truncate(getDate(fromTime));
		clicksUrlHandler.truncate(getDate(fromTime));
		uuHandler.truncate(getDate(fromTime));
		return true;
	}
	
	/**
	 * The key includes the uuid, so rows count the records of each user per date, hour, category,
	 * circle, specId and rating type.
	 */
	public void processForUU (List<JsonDbDocument> list){
		Map<String, UUDbDocument> uuMap = new HashMap<String, UUDbDocument>();
		int uuCount = 0;
		for(JsonDbDocument doc: list){
			if(RD_LOGTYPE.equals(doc.getLogType()))continue;
			uuCount++;
			UUDbDocument uudoc = getUUDocument(doc);
			String key = getUUMapKey(uudoc);
			UUDbDocument value = uuMap.get(key);
			if(value == null){
				uuMap.put(key, uudoc);
			} else {
				value.setCount(value.getCount() + uudoc.getCount());
			}
		}
		for(UUDbDocument doc: uuMap.values()){
			BasicDBObject q = new BasicDBObject();
			
			q.put(UUDbDocument.Fields.DATE, doc.getDate());
			q.put(UUDbDocument.Fields.HOUR, doc.getHour());
			q.put(UUDbDocument.Fields.CATEGORY, doc.getCategory());
			q.put(UUDbDocument.Fields.CIRCLE, doc.getCircle());
			q.put(UUDbDocument.Fields.SPECID, doc.getSpecId());
			q.put(UUDbDocument.Fields.RATTYPE, doc.getRatType());
			q.put(UUDbDocument.Fields.UUID, doc.getUuid());
			
			BasicDBObject inc = new BasicDBObject();
	    	inc.put(UUDbDocument.Fields.COUNT, doc.getCount());
	    	// Each UU increment is caught on its own, so a failing row is logged and the rest
	    	// still run. The PV and click increments have no such catch, so an exception there
	    	// ends the method.
	    	try {
				uuHandler.increment(q, inc);
	    	} catch(Exception e){
	    		logger.error("Exception in processForUU: " + e.getMessage() , e);
	    	}
		}
		logger.debug("Processed UU list with size= " + uuCount + ", uuToUpdate=" + uuMap.size());
	}
}
