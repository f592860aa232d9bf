/*
 * Reads and writes a collection that links each redirect url to a content id. The url is the
 * document _id, so it is unique. insert stores a ClicksUrlDbDocument, truncate removes one date's
 * rows, and getUrlMap builds the url-to-content-id map that ClicksCollectionHandler uses to group
 * clicks by content. Instances are shared through a lazily created singleton.
 */
package com.dalsavia.portal.analytics.db;

import com.dalsavia.portal.analytics.common.Constants;
import com.dalsavia.portal.analytics.common.Env;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.WriteResult;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is handler class for clicks url collection in db.
 *
 */
public class ClicksUrlCollectionHandler {
  private static volatile ClicksUrlCollectionHandler handler;
  private static final String db = Env.getInstance().getProperties().getProperty(Constants.CLICKS_DB, "ClicksDB");
  /**
   * The database defaults to the same one that the clicks collection uses. Only the collection
   * name differs.
   */
  private static final String collection = Env.getInstance().getProperties().getProperty(Constants.CLICKS_URL_COLLECTION, "ClicksURL");
  private static final Logger logger = LoggerFactory.getLogger(ClicksUrlCollectionHandler.class.getCanonicalName());
  private DBCollection dbCollection = null;

  /**
   * Double-checked lazy creation, made safe across threads by the volatile handler field.
   */
  public static ClicksUrlCollectionHandler getInstance()
  {
    if(handler == null) 
    {
      synchronized(ClicksUrlCollectionHandler.class) 
      {
        if(handler == null) 
        {
          handler = new ClicksUrlCollectionHandler();
        }
      }
    }
    return handler;
  }
  public ClicksUrlCollectionHandler()
  {
    this.dbCollection = MongoDBConnectionManager.getDBConnection(db, collection);
  }

  /**
   * Returns false if the driver throws, otherwise the result of the write's last error check.
   */
  public boolean insert(ClicksUrlDbDocument doc) 
  {
    DBObject dbObject = doc.toDBObject();
    WriteResult result = null;
    try {
      result = dbCollection.insert(dbObject);
    }catch(Exception e)
    {
      logger.error("Exception in ClicksUrlCollectionHandler.insert:"+e.getMessage(), e);
      return false;
    }
    return result.getLastError().ok();
  }

  /**
   * Fetches only the _id and contId fields of the documents that query matches, keyed by url. A
   * document without contId maps to null, which getResult treats as an unmapped url. If the read
   * fails, the error is logged and the map holds whatever was read before the failure.
   */
  public Map<String, String> getUrlMap(DBObject query) {
    Map<String, String> map = new HashMap<String, String>();
    DBCursor cur = null;
    BasicDBObject keys = new BasicDBObject();
    keys.put(ClicksUrlDbDocument.Fields.URL, 1);
    keys.put(ClicksUrlDbDocument.Fields.CONTENT_ID, 1);
    try {
      cur = dbCollection.find(query, keys);
      while(cur.hasNext()) {
        DBObject rec = cur.next();
        ClicksUrlDbDocument obj = new ClicksUrlDbDocument();
        obj.fromDBObject(rec);
        map.put(obj.getRdUrl(), obj.getContId());
      }  
    } catch(Exception e) {
      logger.error("Exception in ClicksUrlCollectionHandler.insert:"+e.getMessage(), e);
    } 
    return map;
  }
  
  /**
   * Deletes every url mapping whose date field equals the given string.
   */
  public boolean truncate(String date) {
    DBObject query = new BasicDBObject();
    query.put(ClicksUrlDbDocument.Fields.DATE, date);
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
}
