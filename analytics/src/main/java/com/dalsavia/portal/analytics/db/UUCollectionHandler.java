/*
 * Keeps per-uuid counters in one MongoDB collection and answers distinct-uuid counts over them. A
 * lazily created shared instance opens the collection named by the Env properties and builds a
 * unique compound index. increment upserts counters keyed by date, hour, category, circle, specId,
 * ratType and uuid, and truncate deletes one date's documents. getResult runs a match-group-group
 * aggregation, with getQueryObject building the match filter and the two group builders shaping
 * the per-dimension counts.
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

public class UUCollectionHandler{
	/**
	 * Volatile so the double-checked read in getInstance sees a fully built handler.
	 */
	private static volatile UUCollectionHandler handler;
	
	/**
	 * Database and collection names come from the Env properties, falling back to UuDB and UU.
	 */
	private static final String db = Env.getInstance().getProperties().getProperty( Constants.UU_DB, "UuDB" );
	private static final String collection = Env.getInstance().getProperties().getProperty( Constants.UU_COLLECTION, "UU" );
	private static final Logger logger = LoggerFactory.getLogger(UUCollectionHandler.class.getCanonicalName());
	private DBCollection dbCollection = null;
	
	/**
	 * Double-checked locking: the lock is taken only while no instance exists, and the second null
	 * check stops two racing threads from each building one.
	 */
	public static UUCollectionHandler getInstance() {
		if (handler == null) {
			synchronized (UUCollectionHandler.class) {
				if (handler == null) {
					handler = new UUCollectionHandler();
				}
			}
		}
		return handler;
	}
	
	/**
	 * Opens the collection and ensures the index before the handler is usable, so every later call
	 * works on an indexed collection.
	 */
	public UUCollectionHandler() {
		dbCollection = MongoDBConnectionManager.getDBConnection(db, collection);
		ensureIndex();
	}
	
	/**
	 * Unique index named composite over the seven key fields in this order; it allows one document
	 * per combination, so upserts for the same key land on the same document, and putting date
	 * first serves the date filter of getResult.
	 */
	private void ensureIndex() {
		DBObject obj = new BasicDBObject();
		obj.put( UUDbDocument.Fields.DATE, 1 );
		obj.put( UUDbDocument.Fields.HOUR, 1 );
		obj.put( UUDbDocument.Fields.CATEGORY, 1 );
		obj.put( UUDbDocument.Fields.CIRCLE, 1 );
		obj.put( UUDbDocument.Fields.SPECID, 1 );
		obj.put( UUDbDocument.Fields.RATTYPE, 1 );
		obj.put( UUDbDocument.Fields.UUID, 1 );
		
		dbCollection.ensureIndex( obj, "composite", true );
	}
	
	/**
	 * Upserts (third argument true) a single document (fourth false) matching q and adds each
	 * field of o to it; e.g. q with all seven key fields and o {count: 1} creates count 1, then
	 * raises it by 1 per call. Exceptions are logged and give false; otherwise the result is the
	 * driver's last-error ok flag.
	 */
	public boolean increment( DBObject q, DBObject o ) {
		DBObject newDocument = new BasicDBObject().append("$inc", o );
		WriteResult result = null;
		try {
			result = dbCollection.update( q, newDocument, true, false );
		} catch (Exception e) {
			logger.error("Exception in updateUU : " + e.getMessage(), e);
			return false;
		}
		return result.getLastError().ok();
	}
	
	/**
	 * Deletes every document whose date equals the given string exactly; returns false if the
	 * remove throws.
	 */
	public boolean truncate( String date ) {
		DBObject query = new BasicDBObject();
		query.put(UUDbDocument.Fields.DATE, date);
		
		WriteResult result = null;
		try {
			result = dbCollection.remove(query);
		} catch(Exception e) {
			logger.error("Exception in truncate : " + e.getMessage(), e);
			return false;
		}
		logger.debug("Truncated collection=" + dbCollection.getName() + " with condition query=" + query);
		return result.getLastError().ok();
	}
	

	/**
	 * Returns distinct uuid counts keyed by each value of the groupBy field, or under total when
	 * groupBy is empty; no matching documents leave the map empty.
	 */
	public Map<String, Integer> getResult( String fromDate, String toDate, String hour, String category, String circle, 
			String specId, String ratType, String groupBy ) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		DBObject match = new BasicDBObject("$match", getQueryObject(fromDate, toDate, hour, category, circle, specId, ratType, groupBy));
		// The first group makes one row per (groupBy value, uuid) pair and the second counts rows
		// per value; e.g. circle A with u1, u1, u2 and circle B with u1 gives pairs (A,u1),
		// (A,u2), (B,u1), then A=2, B=1.
		if( !StringUtils.isEmpty(groupBy)) {
			DBObject group = new BasicDBObject("$group", getGroupAggregate(groupBy));
			DBObject group2 = new BasicDBObject("$group", get2ndGroupAggregate(groupBy));
			
			AggregationOutput output = dbCollection.aggregate( match, group, group2 );
			for( DBObject dbObj : output.results() ) {
				// An _id that is the empty string goes under total; a missing one becomes the text
				// null through String.valueOf.
				String key = String.valueOf(dbObj.get( "_id" ));
				Integer value = dbObj.get( "sum" ) != null ? (Integer) dbObj.get( "sum" ) : 0;
				key = !StringUtils.isEmpty(key) ? key : "total";
				map.put( key, value );
			}
			logger.debug("UUCollectionhandler.getResult: $match= " + match + ", $group= " + group + ", $group2= " + group2);
		} else {
			// After the first group, documents carry only _id, so the second group's $uuid is
			// absent in all of them and they fall into a single group whose sum is the number of
			// distinct uuids; e.g. u1, u1, u2 gives total=2.
			DBObject groupObj = new BasicDBObject();
			groupObj.put("_id", "$" + UUDbDocument.Fields.UUID);
			DBObject group = new BasicDBObject("$group", groupObj);
			DBObject groupObj2 = new BasicDBObject();
			groupObj2.put("_id", "$" + UUDbDocument.Fields.UUID);
			groupObj2.put( "sum", new BasicDBObject("$sum", 1));
			DBObject group2 = new BasicDBObject("$group", groupObj2);
			
			AggregationOutput output = dbCollection.aggregate( match, group, group2 );
			for( DBObject dbObj : output.results() ) {
				Integer value = dbObj.get( "sum" ) != null ? (Integer) dbObj.get( "sum" ) : 0;
				map.put( "total", value );
			}
			logger.debug("UUCollectionhandler.getResult: $match= " + match + ", $group= " + group + ", $group2= " + group2);
		}
		
		return map;
	}

	/**
	 * Reads the groupBy value back out of the compound _id built by getGroupAggregate.
	 */
	private DBObject get2ndGroupAggregate(String groupBy) {
		DBObject groupObj = new BasicDBObject();
		String id = !StringUtils.isEmpty(groupBy) ? groupBy : "";
		groupObj.put("_id", "$_id." + id);
		groupObj.put( "sum", new BasicDBObject("$sum", 1));
		
		return groupObj;
	}
	
	
	/**
	 * _id holds the groupBy field and the uuid, so each pair appears once however many documents
	 * share it.
	 */
	private DBObject getGroupAggregate(String groupBy) {
		DBObject groupObj = new BasicDBObject();
		String id = !StringUtils.isEmpty(groupBy) ? "$" + groupBy : "";
		DBObject obj = new BasicDBObject();
		obj.put( groupBy , id );
		obj.put( UUDbDocument.Fields.UUID , "$" + UUDbDocument.Fields.UUID );
		groupObj.put("_id", obj );
		
		return groupObj;
	}
	
	/**
	 * Dates are yyyy-MM-dd strings, so the inclusive $gte/$lte range compares them as text, which
	 * matches calendar order for that format. Without both dates the query is pinned to today's
	 * date formatted in the IST zone, unless grouping by date, where no date filter is set.
	 */
	private DBObject getQueryObject(String fromDate, String toDate, String hour, String category,
			String circle, String specId, String ratType, String groupBy) {
		DBObject query = new BasicDBObject();
		if( !StringUtils.isEmpty(fromDate) && !StringUtils.isEmpty(toDate) ) {
			BasicDBObject dateRange = new BasicDBObject();
			dateRange.put( "$gte", fromDate);
			dateRange.put( "$lte", toDate);
			query.put(UUDbDocument.Fields.DATE, dateRange);
		} else if(!UUDbDocument.Fields.DATE.equals(groupBy)) {
			Long time = Calendar.getInstance( TimeZone.getTimeZone("IST") ).getTimeInMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sdf.setTimeZone( TimeZone.getTimeZone("IST") );
			query.put(UUDbDocument.Fields.DATE, sdf.format(time));
		}
		// hour and specId are matched as ints. An unparsable value is logged and fails the query.
		if( !StringUtils.isEmpty(hour) ) {
			try {
				query.put(UUDbDocument.Fields.HOUR, Integer.parseInt(hour));
			} catch (Exception e) {
				logger.error( "Exception in parsing hour: " + e.getMessage() , e);
				throw e;
			}
		}
		// Each empty filter argument is left out of the query and so matches any value.
		if( !StringUtils.isEmpty(category) ) {
			query.put(UUDbDocument.Fields.CATEGORY, category);
		}
		if( !StringUtils.isEmpty(circle) ) {
			query.put(UUDbDocument.Fields.CIRCLE, circle);
		}
		if( !StringUtils.isEmpty(specId) ) {
			try {
				query.put(UUDbDocument.Fields.SPECID, Integer.parseInt(specId));
			} catch (Exception e) {
				logger.error( "Exception in parsing specId: " + e.getMessage(), e );
				throw e;
			}
		}
		if( !StringUtils.isEmpty(ratType) ) {
			query.put(UUDbDocument.Fields.RATTYPE, ratType);
		}
		
		return query;
	}

}
