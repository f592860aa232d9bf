/*
 * Holds one counter row of the uu collection as plain fields, with Fields giving the document key
 * names that UUCollectionHandler uses in its queries, groupings and index. fromDBObject fills an
 * instance from a driver DBObject.
 */
package com.dalsavia.portal.analytics.db;

import com.mongodb.DBObject;

public class UUDbDocument {
	String date;
	int hour;
	String category;
	String circle;
	int specId;
	String ratType;
	String uuid;
	/**
	 * Stored under Fields.COUNT.
	 */
	int count;
	
	/**
	 * Field names as stored in MongoDB; changing one changes the keys used by the handler's index,
	 * filters and groupings.
	 */
	public static class Fields {
		public static final String DATE = "date";
		public static final String HOUR = "hour";
		public static final String CATEGORY = "category";
		public static final String CIRCLE = "circle";
		public static final String SPECID = "specId";
		public static final String RATTYPE = "ratType";
		public static final String UUID = "uuid";
		public static final String COUNT = "count";
	}
	
	/**
	 * Leaves all fields at defaults (null strings, zero ints), which fromDBObject keeps for any
	 * key it does not find.
	 */
	public UUDbDocument() {
		
	}
	
	public UUDbDocument( String date, int hour, String category, String circle, int specId, String ratType, String uuid, int count ) {
		this.date = date;
		this.hour = hour;
		this.category = category;
		this.circle = circle;
		this.specId = specId;
		this.ratType = ratType;
		this.uuid = uuid;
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

	public String getRatType() {
		return ratType;
	}

	public void setRatType(String ratType) {
		this.ratType = ratType;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Copies only keys that are present and non-null, so absent keys keep the instance's current
	 * values; returns this so it can follow new UUDbDocument() directly. hour, specId and count
	 * are cast to Integer, so they must be stored as 32-bit ints: a Long or Double there throws
	 * ClassCastException, as does a non-string date.
	 */
	public UUDbDocument fromDBObject( DBObject obj ) {
		if( obj.get( UUDbDocument.Fields.DATE ) != null )
			this.date = (String) obj.get( UUDbDocument.Fields.DATE );
		if( obj.get( UUDbDocument.Fields.HOUR ) != null )
			this.hour = (Integer) obj.get( UUDbDocument.Fields.HOUR );
		if( obj.get( UUDbDocument.Fields.CATEGORY ) != null )
			this.category = (String) obj.get( UUDbDocument.Fields.CATEGORY );
		if( obj.get( UUDbDocument.Fields.CIRCLE ) != null )
			this.circle = (String) obj.get( UUDbDocument.Fields.CIRCLE );
		if( obj.get( UUDbDocument.Fields.SPECID ) != null )
			this.specId = (Integer) obj.get( UUDbDocument.Fields.SPECID );
		if( obj.get( UUDbDocument.Fields.RATTYPE ) != null )
			this.ratType = (String) obj.get( UUDbDocument.Fields.RATTYPE );
		if( obj.get( UUDbDocument.Fields.UUID ) != null )
			this.uuid = (String) obj.get( UUDbDocument.Fields.UUID );
		if( obj.get( UUDbDocument.Fields.COUNT ) != null )
			this.count = (Integer) obj.get( UUDbDocument.Fields.COUNT );
		return this;
	}

}
