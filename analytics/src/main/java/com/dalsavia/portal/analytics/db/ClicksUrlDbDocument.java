/*
 * Holds one url mapping: the date, the redirect url, its position, the content id, the type and
 * the category. toDBObject and fromDBObject convert between this class and MongoDB documents using
 * the keys in Fields.
 */
package com.dalsavia.portal.analytics.db;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

public class ClicksUrlDbDocument {
  String date;        //indicates date 
  String rdUrl;       //service redirection url
  String rPos;        //indicates position of redirection
  String contId;      //indicates content id
  String typeId;      //type of service
  String category;    //category of service like article
  
  public static class Fields {
    public static final String DATE = "date";
    /**
     * The url is stored as the document _id, so each url appears at most once in the collection.
     */
    public static final String URL = "_id";   
    public static final String TYPE_ID = "typeId";
    public static final String CONTENT_ID = "contId";
    public static final String RDURL_POS = "rPos";
    public static final String CATEGORY = "category";
  }

  public ClicksUrlDbDocument(){}
  public ClicksUrlDbDocument(String date, String rdUrl, String contId, String typeId, String rPos, String category) {
    this.date = date;
    this.rdUrl = rdUrl;  
    this.contId = contId;
    this.typeId = typeId;
    this.rPos = rPos;
    this.category = category;
  }
  
  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getRdUrl() {
    return rdUrl;
  }

  public void setRdUrl(String rdUrl) {
    this.rdUrl = rdUrl;
  }

  public String getrPos() {
    return rPos;
  }
  public void setrPos(String rPos) {
    this.rPos = rPos;
  }
  
  public String getContId() {
    return contId;
  }

  public void setContId(String contId) {
    this.contId = contId;
  }

  public String getTypeId() {
    return typeId;
  }

  public void setTypeId(String typeId) {
    this.typeId = typeId;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  /**
   * Copies only the keys present in obj and returns this. The URL key is _id, and it fills rdUrl.
   */
  public ClicksUrlDbDocument fromDBObject(DBObject obj){
    if(obj.get(Fields.DATE) != null)
      date = (String)obj.get(Fields.DATE);
    if(obj.get(Fields.URL) != null)
      rdUrl = (String)obj.get(Fields.URL);
    if(obj.get(Fields.CONTENT_ID) != null)
      contId = (String)obj.get(Fields.CONTENT_ID);
    if(obj.get(Fields.TYPE_ID) != null)
      typeId = (String)obj.get(Fields.TYPE_ID);
    if(obj.get(Fields.RDURL_POS) != null)
      rPos = (String)obj.get(Fields.RDURL_POS);
    if(obj.get(Fields.CATEGORY) != null)
      category = (String)obj.get(Fields.CATEGORY);
    return this;
  }

  /**
   * Writes all six keys even when a member is null, so a stored document can hold explicit null
   * fields, which fromDBObject then skips.
   */
  public DBObject toDBObject() 
  {
    DBObject obj = new BasicDBObject();
    obj.put(Fields.DATE, date);
    obj.put(Fields.URL, rdUrl);
    obj.put(Fields.CONTENT_ID, contId);
    obj.put(Fields.TYPE_ID, typeId);
    obj.put(Fields.RDURL_POS, rPos);
    obj.put(Fields.CATEGORY, category);
    return obj;
  }

}
