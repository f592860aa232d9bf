/*
 * Maps one page-view counter document: seven dimension fields plus a count, under the keys in
 * Fields. PVCollectionHandler uses those keys for its index, queries and aggregation. Only reading
 * is provided here: fromDBObject fills this instance from a stored document and returns it.
 */
package com.dalsavia.portal.analytics.db;

import com.mongodb.DBObject;

public class PVDbDocument {

	String date;
	/**
	 * hour, specId and count are primitives. A key missing from a stored document leaves them at 0
	 * rather than null, so a missing value cannot be told apart from a stored 0.
	 */
	int hour;
	String category;
	String circle;
	int specId;
	String pageId;
	String ref;
	int count;
	
	public static class Fields {

		public static final String DATE = "date";
		public static final String HOUR = "hour";
		public static final String CATEGORY = "category";
		public static final String CIRCLE = "circle";
		public static final String SPECID = "specId";
		public static final String PAGEID = "pageId";
		/**
		 * The constant is named REFERER, but the stored key and the field are both "ref".
		 */
		public static final String REFERER = "ref";
		public static final String COUNT = "count";

	}
	
	public PVDbDocument(){}
	
	public PVDbDocument(String date, int hour, String category, String circle,
			int specId, String pageId, String ref, int count) {
		super();
		this.date = date;
		this.hour = hour;
		this.category = category;
		this.circle = circle;
		this.specId = specId;
		this.pageId = pageId;
		this.ref = ref;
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

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	/**
	 * Copies only the non-null values, so missing keys keep the current values. The int fields are
	 * cast to Integer and then unboxed, so a count stored as a 64-bit long, or as a double, throws
	 * ClassCastException here.
	 */
	public PVDbDocument fromDBObject(DBObject obj) {
		
		if(obj.get(Fields.DATE) != null)
			this.date = (String)obj.get(Fields.DATE);
		
		if(obj.get(Fields.HOUR) != null)
			this.hour = (Integer)obj.get(Fields.HOUR);
		
		if(obj.get(Fields.CATEGORY) != null)
			this.category = (String)obj.get(Fields.CATEGORY);
		
		if(obj.get(Fields.CIRCLE) != null)
			this.circle = (String)obj.get(Fields.CIRCLE);
		
		if(obj.get(Fields.SPECID) != null)
			this.specId = (Integer)obj.get(Fields.SPECID);
		
		if(obj.get(Fields.PAGEID) != null)
			this.pageId = (String)obj.get(Fields.PAGEID);
		
		if(obj.get(Fields.REFERER) != null)
			this.ref = (String)obj.get(Fields.REFERER);
		
		if(obj.get(Fields.COUNT) != null)
			this.count = (Integer)obj.get(Fields.COUNT);
		
		return this;
	}
	
	
}
