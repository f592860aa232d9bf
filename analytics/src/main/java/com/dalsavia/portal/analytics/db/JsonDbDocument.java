/*
 * Holds one request log record, a Long time plus string fields, and converts it to and from a
 * MongoDB DBObject using the short keys in the nested Fields class. toDBObject writes every field
 * under its key and keeps nulls as explicit null values. fromDBObject copies only the non-null
 * values into this instance and returns it, so any field the source lacks keeps its previous
 * value. Both directions read their keys from Fields, so changing a key there changes stored and
 * read documents together.
 */
package com.dalsavia.portal.analytics.db;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

public class JsonDbDocument {

	/**
	 * The only non-String field. fromDBObject casts the stored value straight to Long, so the
	 * value must be stored as a 64-bit integer; a value stored as an Integer makes that read throw
	 * ClassCastException.
	 */
	Long time;
	String rIp;
	String status;
	String resSize;
	String ua;
	String specId;
	String spId;
	String module;
	String mDescId;
	String uuid;
	String cat;
	String cir;
	String logType;
	String ratType;
	String msisdn;
	String xff;
	String lang;
	String ref;
	String partId;
	String rdUrl;
	String skw;
	String skwc;
	String rId;
	String rPos;
	
	
	/**
	 * Each key string is the same as the name of the Java field it maps, for example REMOTE_IP is
	 * "rIp" for field rIp. toDBObject and fromDBObject both read these constants, so a stored key
	 * and its field stay paired only while the two names match.
	 */
	public static class Fields {
		
		public static final String TIME = "time";
		public static final String REMOTE_IP = "rIp";
		public static final String STATUS = "status";
		public static final String RES_SIZE = "resSize";
		public static final String USER_AGENT = "ua";
		public static final String SPECID = "specId";
		public static final String SOURCEPAGE_ID = "spId";
		public static final String MODULE = "module";
		public static final String MODULEDESC_ID = "mDescId";
		public static final String UUID = "uuid";
		public static final String CATEGORY = "cat";
		public static final String CIRCLE = "cir";
		public static final String LOGTYPE = "logType";
		public static final String RATTYPE = "ratType";
		public static final String MSISDN = "msisdn";
		public static final String XFORWARDFOR = "xff";
		public static final String LANGUAGE = "lang";
		public static final String REFERRER = "ref";
		public static final String PARTNER = "partId";
		public static final String RDURL = "rdUrl";
		public static final String SEARCH_KW = "skw";
		public static final String SEARCH_KWC = "skwc";
		public static final String RDURL_ID = "rId";
		public static final String RDURL_POS = "rPos";
		
	}
	


	/**
	 * Leaves every field null. Call fromDBObject on the new instance to fill the fields from a
	 * stored document.
	 */
	public JsonDbDocument() {
		super();
	}
	
	/**
	 * Arguments are positional and follow the field declaration order. Every argument except time
	 * is a String, so two swapped arguments still compile and quietly store values under the wrong
	 * keys.
	 */
	public JsonDbDocument(Long time, String rIp, String status, String resSize,
			String ua, String specId, String spId, String module,
			String mDescId, String uuid, String cat, String cir, String logType,
			String ratType, String msisdn, String xff, String lang,
			String ref, String partId, String rdUrl, String skw, String skwc, String rId, String rPos) {
		super();
		this.time = time;
		this.rIp = rIp;
		this.status = status;
		this.resSize = resSize;
		this.ua = ua;
		this.specId = specId;
		this.spId = spId;
		this.module = module;
		this.mDescId = mDescId;
		this.uuid = uuid;
		this.cat = cat;
		this.cir = cir;
		this.logType = logType;
		this.ratType = ratType;
		this.msisdn = msisdn;
		this.xff = xff;
		this.lang = lang;
		this.ref = ref;
		this.partId = partId;
		this.rdUrl = rdUrl;
		this.skw = skw;
		this.skwc = skwc;
		this.rId = rId;
		this.rPos = rPos;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getrIp() {
		return rIp;
	}

	public void setrIp(String rIp) {
		this.rIp = rIp;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getResSize() {
		return resSize;
	}

	public void setResSize(String resSize) {
		this.resSize = resSize;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public String getSpecId() {
		return specId;
	}

	public void setSpecId(String specId) {
		this.specId = specId;
	}

	public String getSpId() {
		return spId;
	}

	public void setSpId(String spId) {
		this.spId = spId;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getmDescId() {
		return mDescId;
	}

	public void setmDescId(String mDescId) {
		this.mDescId = mDescId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCat() {
		return cat;
	}

	public void setCat(String cat) {
		this.cat = cat;
	}

	public String getCir() {
		return cir;
	}

	public void setCir(String cir) {
		this.cir = cir;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getRatType() {
		return ratType;
	}

	public void setRatType(String ratType) {
		this.ratType = ratType;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getXff() {
		return xff;
	}

	public void setXff(String xff) {
		this.xff = xff;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getRdUrl() {
		return rdUrl;
	}

	public void setRdUrl(String rdUrl) {
		this.rdUrl = rdUrl;
	}

	public String getSkw() {
		return skw;
	}

	public void setSkw(String skw) {
		this.skw = skw;
	}

	public String getSkwc() {
		return skwc;
	}

	public void setSkwc(String skwc) {
		this.skwc = skwc;
	}

	public String getrId() {
		return rId;
	}

	public void setrId(String rId) {
		this.rId = rId;
	}

	public String getrPos() {
		return rPos;
	}

	public void setrPos(String rPos) {
		this.rPos = rPos;
	}

	/**
	 * Builds a new BasicDBObject holding all 24 keys in declaration order. Null fields are written
	 * as keys with a null value rather than left out, so a stored document always has the full key
	 * set.
	 */
	public DBObject toDBObject() {
		DBObject obj = new BasicDBObject();
		obj.put(Fields.TIME, time);
		obj.put(Fields.REMOTE_IP,rIp);
		obj.put(Fields.STATUS,status);
		obj.put(Fields.RES_SIZE,resSize);
		obj.put(Fields.USER_AGENT,ua);
		obj.put(Fields.SPECID, specId);
		obj.put(Fields.SOURCEPAGE_ID, spId);
		obj.put(Fields.MODULE, module);
		obj.put(Fields.MODULEDESC_ID, mDescId);
		obj.put(Fields.UUID, uuid);
		obj.put(Fields.CATEGORY, cat);
		obj.put(Fields.CIRCLE, cir);
		obj.put(Fields.LOGTYPE, logType);
		obj.put(Fields.RATTYPE, ratType);
		obj.put(Fields.MSISDN, msisdn);
		obj.put(Fields.XFORWARDFOR, xff);
		obj.put(Fields.LANGUAGE, lang);
		obj.put(Fields.REFERRER, ref);
		obj.put(Fields.PARTNER, partId);
		obj.put(Fields.RDURL, rdUrl);
		obj.put(Fields.SEARCH_KW, skw);
		obj.put(Fields.SEARCH_KWC, skwc);
		obj.put(Fields.RDURL_ID, rId);
		obj.put(Fields.RDURL_POS, rPos);
		return obj;
	}
	
	/**
	 * Fills this instance and returns it; it does not create a new object. A missing key and an
	 * explicit null are treated the same way: the field is left unchanged. Calling this on an
	 * instance that already holds data therefore merges the two, with the stored values winning
	 * wherever they are present. For example, {time: 5L, rIp: null} read into a fresh instance
	 * sets time to 5 and leaves rIp null. Each value is cast to its field's exact type, so a
	 * status stored as a number throws ClassCastException.
	 */
	public JsonDbDocument fromDBObject(DBObject obj) {
		
		if(obj.get(Fields.TIME) != null)
			this.time = (Long)obj.get(Fields.TIME);
		
		if(obj.get(Fields.REMOTE_IP) != null)
			this.rIp = (String)obj.get(Fields.REMOTE_IP);

		if(obj.get(Fields.STATUS) != null)
			this.status = (String)obj.get(Fields.STATUS);
		
		if(obj.get(Fields.RES_SIZE) != null)
			this.resSize = (String)obj.get(Fields.RES_SIZE);
		
		if(obj.get(Fields.USER_AGENT) != null)
			this.ua = (String)obj.get(Fields.USER_AGENT);
		
		if(obj.get(Fields.SPECID) != null)
			this.specId = (String)obj.get(Fields.SPECID);

		if(obj.get(Fields.SOURCEPAGE_ID) != null)
			this.spId = (String)obj.get(Fields.SOURCEPAGE_ID);

		if(obj.get(Fields.MODULE) != null)
			this.module = (String)obj.get(Fields.MODULE);
		
		if(obj.get(Fields.MODULEDESC_ID) != null)
			this.mDescId = (String)obj.get(Fields.MODULEDESC_ID);
		
		if(obj.get(Fields.UUID) != null)
			this.uuid = (String)obj.get(Fields.UUID);
		
		if(obj.get(Fields.CATEGORY) != null)
			this.cat = (String)obj.get(Fields.CATEGORY);
		
		if(obj.get(Fields.CIRCLE) != null)
			this.cir = (String)obj.get(Fields.CIRCLE);

		if(obj.get(Fields.LOGTYPE) != null)
			this.logType = (String)obj.get(Fields.LOGTYPE);
		
		if(obj.get(Fields.RATTYPE) != null)
			this.ratType = (String)obj.get(Fields.RATTYPE);
		
		if(obj.get(Fields.MSISDN) != null)
			this.msisdn = (String)obj.get(Fields.MSISDN);
		
		if(obj.get(Fields.XFORWARDFOR) != null)
			this.xff = (String)obj.get(Fields.XFORWARDFOR);

		if(obj.get(Fields.LANGUAGE) != null)
			this.lang = (String)obj.get(Fields.LANGUAGE);

		if(obj.get(Fields.REFERRER) != null)
			this.ref = (String)obj.get(Fields.REFERRER);
		
		if(obj.get(Fields.PARTNER) != null)
			this.partId = (String)obj.get(Fields.PARTNER);
		
		if(obj.get(Fields.RDURL) != null)
			this.rdUrl = (String)obj.get(Fields.RDURL);
		
		if(obj.get(Fields.SEARCH_KW) != null)
			this.skw = (String)obj.get(Fields.SEARCH_KW);
		
		if(obj.get(Fields.SEARCH_KWC) != null)
			this.skwc = (String)obj.get(Fields.SEARCH_KWC);
		
		if(obj.get(Fields.RDURL_ID) != null)
			this.rId = (String)obj.get(Fields.RDURL_ID);
		
		if(obj.get(Fields.RDURL_POS) != null)
			this.rPos = (String)obj.get(Fields.RDURL_POS);

		// Returning this lets a caller write new JsonDbDocument().fromDBObject(obj) in a single
		// expression.
		return this;
	}
	
}
