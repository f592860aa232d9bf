/*
 * Manages a collection of page-view counters, one document per combination of date, hour,
 * category, circle, specId, pageId and ref. A lazily created singleton opens the collection named
 * in Env properties (default "PvDB" / "PV") and ensures a unique compound index over those seven
 * fields. increment upserts a $inc into one combination, truncate deletes one date's documents,
 * and both report failure as false. getResult runs a $match built from optional filters, then a
 * $group that sums count, and returns a map from group key to total.
 */
package com.dalsavia.portal.analytics.db;

import com.dalsavia.portal.analytics.common.Constants;
import com.dalsavia.portal.analytics.common.Env;
import com.mongodb.AggregationOutput;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.WriteResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PVCollectionHandler {

	/**
	 * volatile is needed for the double-checked locking in getInstance, so another thread never
	 * sees a reference to a handler whose constructor has not finished.
	 */
	private static volatile PVCollectionHandler handler;
	private static final String db = Env.getInstance().getProperties().getProperty(Constants.PV_DB,"PvDB");
	private static final String collection = Env.getInstance().getProperties().getProperty(Constants.PV_COLLECTION,"PV");

	private static final Logger logger = LoggerFactory.getLogger(PVCollectionHandler.class.getCanonicalName());

	private DBCollection dbCollection = null;
	
	public static PVCollectionHandler getInstance() {
		if(handler == null){
			synchronized(PVCollectionHandler.class){
				if(handler == null) {
					handler = new PVCollectionHandler();
				}
			}
		}
		return handler;
	}
	
	/**
	 * The constructor is public, so code can create extra instances outside getInstance, and each
	 * one calls ensureIndex again. If getDBConnection returned null, ensureIndex dereferences it
	 * and the constructor throws NullPointerException.
	 */
	public PVCollectionHandler() {
		dbCollection = MongoDBConnectionManager.getDBConnection(db, collection);
		ensureIndex();
	}
	
	/**
	 * Builds a unique index named "composite" over the seven dimension fields, in this put order,
	 * because BasicDBObject keeps insertion order. The uniqueness allows only one document per
	 * combination, so the upserts in increment keep adding to a single counter. With date as the
	 * leading key, queries that filter on date can use the index.
	 */
	private void ensureIndex() {
		DBObject obj = new BasicDBObject();
		obj.put(PVDbDocument.Fields.DATE,1);
		obj.put(PVDbDocument.Fields.HOUR,1);
		obj.put(PVDbDocument.Fields.CATEGORY,1);
		obj.put(PVDbDocument.Fields.CIRCLE,1);
		obj.put(PVDbDocument.Fields.SPECID,1);
		obj.put(PVDbDocument.Fields.PAGEID, 1);
		obj.put(PVDbDocument.Fields.REFERER, 1);
		dbCollection.ensureIndex(obj, "composite", true);
	}
	
	
	/**
	 * q selects one dimension combination and o holds the amounts to add. For example, with o =
	 * {count: 1} a matching document's count rises by 1. If nothing matches, upsert=true creates a
	 * document from q's equality fields with count set to 1. multi=false updates at most one
	 * document.
	 */
	public boolean increment(DBObject q, DBObject o) {
		
		DBObject newDocument = new BasicDBObject().append("$inc",o);
		WriteResult result = null;
		try {
			result = dbCollection.update(q, newDocument, true,false);
		} catch(Exception e) {
			logger.error("Exception in updatePV : " + e.getMessage(), e);
			return false;
		}
		return result.getLastError().ok();
	}
	
	/**
	 * Deletes every document whose date equals the given string exactly, so the string must use
	 * the same format as the stored dates.
	 */
	public boolean truncate(String date) {
		
		DBObject query = new BasicDBObject();
		query.put(PVDbDocument.Fields.DATE, date);
		WriteResult result = null;
		try {
			result = dbCollection.remove(query);
		}catch(Exception e) {
			logger.error("Exception in truncate : " + e.getMessage(), e);
			return false;
		}
		
		logger.debug("Truncated collection=" + dbCollection.getName() + " with condition query=" + query);
		return result.getLastError().ok();
	}
	
	public Map<String, Integer> getResult(String fromDate,String toDate, String hour, String category, String circle, String specId, String pageId, String referer, String groupBy){
		
		Map<String, Integer> map = new HashMap<String, Integer>();
		DBObject match = new BasicDBObject("$match",getQueryObject(fromDate, toDate, hour, category, circle, specId, pageId,referer, groupBy));
		DBObject group = new BasicDBObject("$group",getGroupAggregate(groupBy));
		// This call is outside any try block, so driver errors, and parse errors from
		// getQueryObject, reach the caller. increment and truncate, by contrast, catch errors and
		// return false.
		AggregationOutput output = dbCollection.aggregate(match, group);
		for(DBObject dbObj : output.results()) {
			String key = String.valueOf(dbObj.get("_id"));
			Integer value = 0;
			if(dbObj.get("sum")!=null)
				value = (Integer)dbObj.get("sum");
			
			// With no groupBy, the group _id is "", so the single total is stored under the key
			// "total". With groupBy="hour", keys are hour numbers as text, such as "13". A null
			// _id becomes the string "null" and keeps that key.
			key = (!StringUtils.isEmpty(key)) ? key : "total";
			
			map.put(key, value);
		}
		
		logger.debug("PVCollectionHandler.getResult: $match= "+match + ", $group= "+ group);
		return map;
		
	}
	
	private DBObject getGroupAggregate(String groupBy) {
		DBObject groupObj = new BasicDBObject();
		// An empty _id puts every matched document into one group. Otherwise "$" + groupBy is used
		// as the field path, so groupBy must be a stored key name.
		String id = !StringUtils.isEmpty(groupBy) ? ("$" + groupBy): "";
		groupObj.put("_id", id);
		groupObj.put("sum", new BasicDBObject("$sum", "$"+PVDbDocument.Fields.COUNT));
		return groupObj;
		
	}
	
	/**
	 * The date range is inclusive and compared as strings. That orders correctly for the
	 * zero-padded yyyy-MM-dd form used for the default date below. A filter that is null or empty
	 * adds no condition.
	 */
	private DBObject getQueryObject(String fromDate, String toDate,String hour, String category, String circle, String specId, String pageId, String referer, String groupBy) {
		
		DBObject query = new BasicDBObject();
		if(!StringUtils.isEmpty(fromDate) && !StringUtils.isEmpty(toDate)){
			BasicDBObject dateRange = new BasicDBObject();
			dateRange.put("$gte", fromDate);
			dateRange.put("$lte", toDate);
			query.put(PVDbDocument.Fields.DATE, dateRange);
		}else{
			// If only one of fromDate and toDate is given, both are ignored. The filter then
			// becomes today's date in IST, unless grouping is by date, in which case no date
			// filter is applied and all dates are grouped.
			if(!PVDbDocument.Fields.DATE.equals(groupBy)){
				Long time = Calendar.getInstance(TimeZone.getTimeZone("IST")).getTimeInMillis();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				sdf.setTimeZone(TimeZone.getTimeZone("IST"));
				query.put(PVDbDocument.Fields.DATE, sdf.format(time));
			}
		}
		if(!StringUtils.isEmpty(hour)){
			// hour and specId are stored as ints, so they are matched as ints. An unparsable value
			// is logged and fails the query.
			try{
				query.put(PVDbDocument.Fields.HOUR, Integer.parseInt(hour));
			}catch(Exception e){
				logger.error("Exception in parsing hour: "+e.getMessage(),e);
				throw e;
			}
		}
		// category, circle, pageId and referer are matched as exact strings, unlike hour and
		// specId.
		if(!StringUtils.isEmpty(category)){
			query.put(PVDbDocument.Fields.CATEGORY, category);
		}
		if(!StringUtils.isEmpty(circle)){
			query.put(PVDbDocument.Fields.CIRCLE, circle);
		}
		if(!StringUtils.isEmpty(specId)){
			try{
				query.put(PVDbDocument.Fields.SPECID, Integer.parseInt(specId));
			}catch(Exception e){
				logger.error("Exception in parsing specId: "+e.getMessage(),e);
				throw e;
			}
		}
		if(!StringUtils.isEmpty(pageId)){
			query.put(PVDbDocument.Fields.PAGEID, pageId);
		}
		if(!StringUtils.isEmpty(referer)){
			query.put(PVDbDocument.Fields.REFERER, referer);
		}
		return query;
	}
	
}
