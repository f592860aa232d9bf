/*
 * Holds one clicks record: the date, hour and dimension fields of a single counter, plus its click
 * count. Fields gives the MongoDB key for each member. ClicksCollectionHandler uses these keys to
 * build its index, its filters and its group keys. fromDBObject fills an instance from a stored
 * document.
 */
package com.dalsavia.portal.analytics.db;

import com.mongodb.DBObject;

/**
 * This is document class of clicks collection in db.
 *
 */
public class ClicksDbDocument {
  String date;        //indicates date 
  int hour;           //indicates hour
  String category;    //category of service like article
  String circle;      //circle code of service provider
  int specId;         //spec_id of client
  String pageId;      //indicates component id on page from where content is served
  String rdUrl;       //service redirection url
  String partner;     //partner name
  String module;      //module name
  String moduleDescId;//indicates module descriptor id
  int count;          //no. of clicks
  
  /**
   * These key strings must match what is stored in the collection. The rdUrl member is stored
   * under url, and partner is stored under the key named PARTNERID.
   */
  public static class Fields {
    public static final String DATE = "date";
    public static final String HOUR = "hour";
    public static final String CATEGORY = "category";
    public static final String CIRCLE = "circle";
    public static final String SPECID = "specId";
    public static final String PAGEID = "pageId";
    public static final String MODULE = "module";
    public static final String MODULEDESCID = "moduleDescId";
    public static final String PARTNERID = "partner";
    public static final String RDURL = "url";
    public static final String COUNT = "count";
  }
  
  public ClicksDbDocument(){}
  
  /**
   * The argument order differs from the order of the field declarations: module and moduleDescId
   * come before partner and rdUrl, and count comes last.
   */
  public ClicksDbDocument(String date, int hour, String category, String circle,
      int specId, String pageId, String module, String moduleDescId, String partner, String rdUrl, int count) {    
    this.date = date;
    this.hour = hour;
    this.category = category;
    this.circle = circle;
    this.specId = specId;
    this.pageId = pageId;
    this.module = module;
    this.moduleDescId = moduleDescId;
    this.partner = partner;
    this.rdUrl = rdUrl;
    this.count = count;
  }
  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public int getHour() {
    return hour;
  }

  public void setHour(int hour) {
    this.hour = hour;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public String getCircle() {
    return circle;
  }

  public void setCircle(String circle) {
    this.circle = circle;
  }

  public int getSpecId() {
    return specId;
  }

  public void setSpecId(int specId) {
    this.specId = specId;
  }

  public String getPageId() {
    return pageId;
  }
  
  public void setPageId(String pageId){
    this.pageId = pageId;
  }

  public String getModule() {
    return module;
  }

  public void setModule(String module) {
    this.module = module;
  }

  public String getModuleDescId() {
    return moduleDescId;
  }

  public void setModuleDescId(String moduleDescId) {
    this.moduleDescId = moduleDescId;
  }

  public String getPartner() {
    return partner;
  }

  public void setPartner(String partner) {
    this.partner = partner;
  }

  public String getRdUrl() {
    return rdUrl;
  }

  public void setRdUrl(String rdUrl) {
    this.rdUrl = rdUrl;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int clicks) {
    this.count = clicks;
  }
  
  /**
   * Copies only the keys present in obj and returns this, so it can be chained after construction.
   * An absent key leaves the member unchanged, which on a new instance means null or 0.
   */
  public ClicksDbDocument fromDBObject(DBObject obj){
    if(obj.get(Fields.DATE)!= null)
      date = (String)obj.get(Fields.DATE);
    // Hour, specId and count are unboxed from Integer. ClicksCollectionHandler stores hour and
    // specId as ints, and a value of another type makes the cast throw.
    if(obj.get(Fields.HOUR)!= null)
      hour = (Integer)obj.get(Fields.HOUR);
    if(obj.get(Fields.CATEGORY)!= null)
      category = (String)obj.get(Fields.CATEGORY);
    if(obj.get(Fields.CIRCLE) != null)
      circle = (String)obj.get(Fields.CIRCLE);
    if(obj.get(Fields.SPECID)!= null)
      specId = (Integer)obj.get(Fields.SPECID);
    if(obj.get(Fields.PAGEID)!= null)
      pageId = (String)obj.get(Fields.PAGEID);
    if(obj.get(Fields.MODULE) != null)
      module = (String)obj.get(Fields.MODULE);
    if(obj.get(Fields.MODULEDESCID)!= null)
      moduleDescId = (String)obj.get(Fields.MODULEDESCID);
    if(obj.get(Fields.PARTNERID) != null)
      partner = (String)obj.get(Fields.PARTNERID);
    if(obj.get(Fields.RDURL) != null)
      rdUrl = (String)obj.get(Fields.RDURL);
    // The count key is not part of the unique index. It is the value that the increments add to.
    if(obj.get(Fields.COUNT) != null)
      count = (Integer)obj.get(Fields.COUNT);
    return this;
  }
}
