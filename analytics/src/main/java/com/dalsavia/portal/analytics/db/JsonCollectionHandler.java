/*
 * Stores parsed JSON documents in an analytics collection and reads them back by time. Instance
 * methods act on the configured collection, which is reached through a lazily created singleton.
 * Static helpers act on any DBCollection returned by getDBCollection, so callers can read, copy,
 * or find the latest time in other collections. Every read converts each stored document through
 * JsonDbDocument.fromDBObject.
 */
package com.dalsavia.portal.analytics.db;

import com.dalsavia.portal.analytics.common.Constants;
import com.dalsavia.portal.analytics.common.Env;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.WriteResult;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonCollectionHandler
{
  private static final Logger logger = LoggerFactory.getLogger(JsonCollectionHandler.class.getCanonicalName());
  private static volatile JsonCollectionHandler handler;
  private static final String db = Env.getInstance().getProperties().getProperty(Constants.ANALYTICS_DB, "AnalyticsDB");
  private static final String collection = Env.getInstance().getProperties().getProperty(Constants.ANALYTICS_COLLECTION, "Analytics");
  private DBCollection dbCollection = null;

  public static JsonCollectionHandler getInstance()
  {
    if(handler == null) 
    {
      synchronized(JsonCollectionHandler.class) 
      {
        if(handler == null) 
        {
          handler = new JsonCollectionHandler();
        }
      }
    }
    return handler;
  }

  public JsonCollectionHandler()
  {
    this.dbCollection = MongoDBConnectionManager.getDBConnection(db, collection);
  }

  /**
   * Passes the database and collection names to MongoDBConnectionManager without touching the
   * singleton.
   */
  public static DBCollection getDBCollection(String database, String collection)
  {
    return MongoDBConnectionManager.getDBConnection(database, collection);
  }

  /**
   * Renames the configured collection and returns every document in it under the new name.
   * dropIfExist is passed on to the driver. Returns null when the rename or the read throws. The
   * handler keeps its dbCollection reference.
   */
  public List<JsonDbDocument> rename(String newName, boolean dropIfExist)
  {
    try
    {
      DBCollection coll = this.dbCollection.rename(newName, dropIfExist);
      return getAllDocuments(coll);
    }
    catch (Exception e)
    {
      logger.error("Exception in renaming the collection");
    }
    return null;
  }

  /**
   * Returns each document in dbColl. On a failure mid-read, the error is logged and only the
   * documents read so far are returned. The finally block closes the cursor on both paths.
   */
  public static List<JsonDbDocument> getAllDocuments(DBCollection dbColl)
  {
    List<JsonDbDocument> list = new ArrayList<JsonDbDocument>();
    DBCursor cursor = null;
    try
    {
      cursor = dbColl.find();
      while (cursor.hasNext())
      {
        DBObject dbObject = cursor.next();
        JsonDbDocument doc = new JsonDbDocument().fromDBObject(dbObject);
        list.add(doc);
      }
    }
    catch (Exception e)
    {
      logger.error("Exception in getAllDocuments the collection " + e.getMessage(), e);
      return list;
    }
    finally
    {
      if(cursor != null)
        cursor.close();
    }
    return list;
  }

  public boolean insertJson(String json)
  {
    // Parsing happens outside the try, so malformed JSON raises an exception to the caller instead
    // of returning false. A parse that does not produce an object fails the cast.
    DBObject dbObject = (DBObject)JSON.parse(json);
    WriteResult result = null;
    try
    {
      result = this.dbCollection.insert(dbObject);
    }
    catch (Exception e)
    {
      logger.error("Exception in insertJson:" + e.getMessage(), e);
      return false;
    }
    return result.getLastError().ok();
  }

  /**
   * Converts the whole list and then sends it as one batched insert. Returns false if the driver
   * throws.
   */
  public static boolean insertDocuments(DBCollection dbColl, List<JsonDbDocument> list)
  {
    List<DBObject> objList = new ArrayList<DBObject>();
    for (JsonDbDocument doc : list)
      objList.add(doc.toDBObject());
    WriteResult result = null;
    try
    {
      result = dbColl.insert(objList);
    }
    catch (Exception e)
    {
      logger.error("Exception in insertDocuments:" + e.getMessage(), e);
      return false;
    }
    return result.getLastError().ok();
  }

  /**
   * The window is half-open: from is included and to is excluded. Unlike getAllDocuments, read
   * errors propagate to the caller, and only the cursor is closed.
   */
  public List<JsonDbDocument> getDocuments(Long fromTime, Long toTime)
  {
    List<JsonDbDocument> list = new ArrayList<JsonDbDocument>();
    DBObject query = new BasicDBObject(JsonDbDocument.Fields.TIME, new BasicDBObject("$gte", fromTime).append("$lt", toTime));
    DBCursor cursor = null;
    try
    {
      cursor = this.dbCollection.find(query);
      while (cursor.hasNext())
      {
        DBObject dbObject = cursor.next();
        JsonDbDocument doc = new JsonDbDocument().fromDBObject(dbObject);
        list.add(doc);
      }
    }
    finally
    {
      if(cursor != null)
        cursor.close();
    }
    return list;
  }

  public static List<JsonDbDocument> getDocuments(DBCollection coll, Long fromTime, Long toTime)
  {
    List<JsonDbDocument> list = new ArrayList<JsonDbDocument>();
    DBObject query = new BasicDBObject(JsonDbDocument.Fields.TIME, new BasicDBObject("$gte", fromTime).append("$lt", toTime));
    DBCursor cursor = null;
    try
    {
      cursor = coll.find(query);
      while (cursor.hasNext())
      {
        DBObject dbObject = cursor.next();
        JsonDbDocument doc = new JsonDbDocument().fromDBObject(dbObject);
        list.add(doc);
      }
    }
    finally
    {
      if(cursor != null)
        cursor.close();
    }
    return list;
  }

  /**
   * Same as getDocuments, but toTime is included through $lte, so a document stamped exactly at
   * toTime is returned.
   */
  public static List<JsonDbDocument> getDocumentsForInterval(DBCollection coll, Long fromTime, Long toTime)
  {
    List<JsonDbDocument> list = new ArrayList<JsonDbDocument>();
    DBObject query = new BasicDBObject(JsonDbDocument.Fields.TIME, new BasicDBObject("$gte", fromTime).append("$lte", toTime));
    DBCursor cursor = null;
    try
    {
      cursor = coll.find(query);
      while (cursor.hasNext())
      {
        DBObject dbObject = cursor.next();
        JsonDbDocument doc = new JsonDbDocument().fromDBObject(dbObject);
        list.add(doc);
      }
    }
    finally
    {
      if(cursor != null)
        cursor.close();
    }
    return list;
  }

  /**
   * Finds the largest time value that is at least the given time. It filters with $gte, projects
   * only the time field, sorts in descending order and keeps one document. Returns -1 when nothing
   * matches or when the query throws.
   */
  public static Long getMaxTime(DBCollection dbColl, Long time)
  {
    DBCursor cursor = null;
    Long maxTime = -1L;
    try
    {
      DBObject dbObj = new BasicDBObject();
      dbObj.put(JsonDbDocument.Fields.TIME, -1);
      cursor = dbColl.find(new BasicDBObject().append(JsonDbDocument.Fields.TIME, new BasicDBObject("$gte", time)), new BasicDBObject(JsonDbDocument.Fields.TIME, 1)).sort(dbObj).limit(1);
      while (cursor.hasNext())
      {
        DBObject dbObject = cursor.next();
        JsonDbDocument doc = new JsonDbDocument().fromDBObject(dbObject);
        maxTime = doc.getTime();
      }
    }
    catch (Exception e)
    {
      logger.error("Exception in getMaxTime:" + e.getMessage(), e);
      return maxTime;
    }
    finally
    {
      if(cursor != null)
        cursor.close();
    }
    return maxTime;
  }

  public static void main(String[] args)
  {
  }
}
