/*
 * Keeps per-combination click counters in a MongoDB collection and answers aggregate queries over
 * them. The constructor builds a unique index over the ten dimension fields, so each call to
 * increment upserts and adds to the one document for that combination, and truncate deletes every
 * document for a given date. getResult filters with a $match built by getQueryObject, sums the
 * count field per value of one chosen field with $group, and returns a key-to-total map. For the
 * contId grouping it groups by url, maps urls to content ids through ClicksUrlCollectionHandler,
 * and ranks the totals with sortMapByValues.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is handler class for clicks collection in db.
 *
 */
public class ClicksCollectionHandler 
{
  /**
   * Volatile so that the double-checked locking in getInstance publishes a fully constructed
   * handler to other threads.
   */
  private static volatile ClicksCollectionHandler handler;
  /**
   * Database and collection names are read once, when the class is loaded, from the Env
   * properties, with defaults when the keys are absent.
   */
  private static final String db = Env.getInstance().getProperties().getProperty(Constants.CLICKS_DB, "ClicksDB");
  private static final String collection = Env.getInstance().getProperties().getProperty(Constants.CLICKS_COLLECTION, "Clicks");
  private static final Logger logger = LoggerFactory.getLogger(ClicksCollectionHandler.class.getCanonicalName());
  private DBCollection dbCollection = null;
  
  /**
   * Lazily creates the shared handler. The second null check inside the lock stops two threads
   * that both saw null from each building one.
   */
  public static ClicksCollectionHandler getInstance()
  {
    if(handler == null) 
    {
      synchronized(ClicksCollectionHandler.class) 
      {
        if(handler == null) 
        {
          handler = new ClicksCollectionHandler();
        }
      }
    }
    return handler;
  }
  public ClicksCollectionHandler()
  {
    this.dbCollection = MongoDBConnectionManager.getDBConnection(db, collection);
    // The index must exist before any increment so that the upserts match exactly one document per
    // combination of fields.
    ensureIndex();
  }
  
  private void ensureIndex() {
    DBObject obj = new BasicDBObject();
    obj.put(ClicksDbDocument.Fields.DATE, 1);
    obj.put(ClicksDbDocument.Fields.HOUR, 1);
    obj.put(ClicksDbDocument.Fields.CATEGORY, 1);
    obj.put(ClicksDbDocument.Fields.CIRCLE, 1);
    obj.put(ClicksDbDocument.Fields.SPECID, 1);
    obj.put(ClicksDbDocument.Fields.PAGEID, 1);
    obj.put(ClicksDbDocument.Fields.MODULE, 1);
    obj.put(ClicksDbDocument.Fields.MODULEDESCID, 1);
    obj.put(ClicksDbDocument.Fields.PARTNERID, 1);
    obj.put(ClicksDbDocument.Fields.RDURL, 1);
    // The index is named composite and its third argument marks it unique. A second document with
    // the same ten field values is refused rather than stored as a separate counter.
    dbCollection.ensureIndex(obj, "composite", true);
  }
  
  /**
   * Adds the values in inc to the document that query matches. For example, inc {count: 1} raises
   * count by one. Returns false when the driver throws.
   */
  public boolean increment(DBObject query, DBObject inc)
  {
    BasicDBObject newDocument = new BasicDBObject().append("$inc", inc);
    WriteResult result = null;
    try {
      // Upsert is true, so a query with no match inserts a new document holding the query fields
      // plus the incremented values. Multi is false, so at most one document is changed.
      result = dbCollection.update(query, newDocument, true, false);  
    }
    catch(Exception e)
    {
      logger.error("Exception in updateClicks : "+e.getMessage(), e);
      return false;
    }
    return result.getLastError().ok();
  }
  
  /**
   * Removes every clicks document whose date field equals the given string.
   */
  public boolean truncate(String date) {
    DBObject query = new BasicDBObject();
    query.put(ClicksDbDocument.Fields.DATE, date);
    WriteResult result = null;
    try {
      result = dbCollection.remove(query);
    }catch(Exception e){
      logger.error("Exception in truncate : "+e.getMessage(), e);
      return false;
    }
    logger.debug("Truncated collection="+dbCollection.getName() +" with condition query="+query);
    return result.getLastError().ok();
  }
  /**
   * The date range is inclusive on both ends. When either bound is empty, getQueryObject limits
   * the match to the current day unless the grouping is by date. The limit argument is used only
   * for the contId grouping.
   */
  public Map<String, Integer> getResult(String fromDate, String toDate, String hour, 
      String category, String circle,  String specId, String pageId, String module, 
      String moduleDescId, String partner, String url, String typeId, String limit, String groupBy) 
  {
    Map<String, Integer> map = new HashMap<String, Integer>();
    DBObject match = null, group = null;

    // Content ids are not stored in this collection, so the aggregation groups by url, and the
    // match gets url as its groupBy.
    if("contId".equalsIgnoreCase(groupBy)) {
      match = new BasicDBObject("$match", getQueryObject(fromDate, toDate, hour, 
          category, circle,  specId, pageId, module, 
          moduleDescId, partner, url, ClicksDbDocument.Fields.RDURL));
      group = new BasicDBObject("$group", getGroupAggregate(ClicksDbDocument.Fields.RDURL));
    } else {
      match = new BasicDBObject("$match", getQueryObject(fromDate, toDate, hour, 
          category, circle,  specId, pageId, module, 
          moduleDescId, partner, url, groupBy));
      group = new BasicDBObject("$group", getGroupAggregate(groupBy));
    }

    logger.debug("ClicksCollectionHandler.getResult: $match= " + match + ", $group= " + group);
    AggregationOutput output = dbCollection.aggregate(match, group);

    for(DBObject dbObj :  output.results()) {
      String key = String.valueOf(dbObj.get("_id"));
      // An absent sum becomes 0. The cast expects $sum over integer count values to come back as
      // an Integer.
      Integer value = dbObj.get("sum") != null ? (Integer) dbObj.get("sum") : 0;
      // With an empty groupBy, getGroupAggregate uses an empty _id, so the whole match collapses
      // into one row, which is reported under the key total.
      key = !StringUtils.isEmpty(key) ? key : "total";
      map.put(key, value);
    }

    if("contId".equalsIgnoreCase(groupBy)) {
      Map<String, Integer> contentIdMap = new HashMap<String, Integer>();
      // Narrows the url lookup by category and typeId when they are given.
      BasicDBObject query = new BasicDBObject();
      if(!StringUtils.isEmpty(category)) {
        query.put(ClicksUrlDbDocument.Fields.CATEGORY, category);
      }
      if(!StringUtils.isEmpty(typeId)) {
        query.put(ClicksUrlDbDocument.Fields.TYPE_ID, typeId);
      }
      Map<String, String> urlMap = ClicksUrlCollectionHandler.getInstance().getUrlMap(query);
      Iterator<Map.Entry<String, Integer>> itr = map.entrySet().iterator();
      while(itr.hasNext()) {
        Map.Entry<String, Integer> entry = itr.next();
        String key = entry.getKey();
        // Urls missing from urlMap are dropped. The clicks of urls that share one content id are
        // added up.
        String contentId = urlMap.get(key);
        if(contentId!=null) {
          Integer sum = contentIdMap.get(contentId);
          contentIdMap.put(contentId, entry.getValue() + (sum != null ? sum : 0));
        }
      }
      // Only the contId path is ranked and limited. Other groupings come back in HashMap order
      // with every key.
      return sortMapByValues(contentIdMap, limit);
    }
    return map;
  }
  
  /**
   * Sorts the entries by value in descending order and copies them into a LinkedHashMap, which
   * keeps that order. For example, {a:3, b:5, c:1} with limit "2" gives b:5 and then a:3.
   */
  private static Map sortMapByValues(Map unsortMap, String limit) 
  {
    List list = new LinkedList(unsortMap.entrySet());
    Collections.sort(list, new Comparator() {
      public int compare(Object o1, Object o2) {
        return (((Comparable) ((Map.Entry) (o2)).getValue())
            .compareTo(((Map.Entry) (o1)).getValue()));
      }
    });

    Map sortedMap = new LinkedHashMap();
    for (Iterator it = list.iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      sortedMap.put(entry.getKey(), entry.getValue());
      // The limit is matched as a string against the running size. A null limit, or one that the
      // size never reaches, keeps every entry.
      if(String.valueOf(sortedMap.size()).equals(limit)) {
        break;
      }
    }
    return sortedMap;
  }

  /**
   * This method prepares group aggregate
   */ 
  private DBObject getGroupAggregate(String groupBy) {
    DBObject groupObj = new BasicDBObject();
    // A $-prefixed field name makes $group key each row on that field's value. An empty groupBy
    // gives the constant "" as the key.
    String id = !StringUtils.isEmpty(groupBy) ? "$"+groupBy : "";
    groupObj.put("_id", id);
    groupObj.put("sum", new BasicDBObject("$sum", "$count"));
    return groupObj;
  }

  /**
   * Adds a condition only for each argument that is non-empty, so empty filters leave the match
   * open on that field. Date strings use the yyyy-MM-dd form and compare as plain strings, which
   * orders them by date.
   */
  private DBObject getQueryObject(String fromDate, String toDate, String hour, 
      String category, String circle,  String specId, String pageId, String module, 
      String moduleDescId, String partner, String url, String groupBy) {
    DBObject query = new BasicDBObject();
    if(!StringUtils.isEmpty(fromDate) && !StringUtils.isEmpty(toDate))
    {
      BasicDBObject dateRange = new BasicDBObject();
      dateRange.put("$gte", fromDate);
      dateRange.put("$lte", toDate);
      query.put("date", dateRange);
    }else if(!ClicksDbDocument.Fields.DATE.equals(groupBy)){
      Long time = Calendar.getInstance(TimeZone.getTimeZone("IST")).getTimeInMillis();
      // The date is formatted in the same IST zone that the calendar uses, so the day boundary
      // falls at IST midnight rather than at the server's local midnight.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
      sdf.setTimeZone(TimeZone.getTimeZone("IST"));
      query.put(ClicksDbDocument.Fields.DATE, sdf.format(time));
    }
    if(!StringUtils.isEmpty(hour))
    {
      try
      {
        // Hour is stored as an int. An unparseable hour is logged and fails the query.
        query.put(ClicksDbDocument.Fields.HOUR, Integer.parseInt(hour));
      }catch(Exception e) {
        logger.error("Exception in parsing hour: "+ e.getMessage(), e);
        throw e;
      }
    }
    if(!StringUtils.isEmpty(category))
    {
      query.put(ClicksDbDocument.Fields.CATEGORY, category);
    }
    if(!StringUtils.isEmpty(circle))
    {
      query.put(ClicksDbDocument.Fields.CIRCLE, circle);
    }
    if(!StringUtils.isEmpty(specId))
    {
      try
      {
        // Same for specId.
        query.put(ClicksDbDocument.Fields.SPECID, Integer.parseInt(specId));
      }catch(Exception e) {
        logger.error("Exception in parsing specId: "+ e.getMessage(), e);
        throw e;
      }
    }
    if(!StringUtils.isEmpty(pageId))
    {
      query.put(ClicksDbDocument.Fields.PAGEID, pageId);
    }
    if(!StringUtils.isEmpty(module))
    {
      query.put(ClicksDbDocument.Fields.MODULE, module);
    }
    if(!StringUtils.isEmpty(moduleDescId))
    {
      query.put(ClicksDbDocument.Fields.MODULEDESCID, moduleDescId);
    }
    if(!StringUtils.isEmpty(partner))
    {
      query.put(ClicksDbDocument.Fields.PARTNERID, partner);
    }
    if(!StringUtils.isEmpty(url))
    {
      query.put(ClicksDbDocument.Fields.RDURL, url);
    }
    return query;
  }
}
