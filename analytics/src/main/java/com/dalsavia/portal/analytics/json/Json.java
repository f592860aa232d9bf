/*
 * Builds a compact JSON string for one analytics event from twenty-four optional values, using the
 * short keys declared here or inherited. Every null argument is left out, so the output holds keys
 * only for supplied values.
 */
package com.dalsavia.portal.analytics.json;

import org.json.simple.JSONObject;

public class Json extends BaseAnalyticsObject {
	
	

    /**
     * These hide the same-named constants in BaseAnalyticsObject with equal values, so either
     * class gives the same key string.
     */
    public static final String TIME 				= "time";
    public static final String REMOTEIP 			= "rIp";
    public static final String RESPONSE_STATUS 		= "status";
    public static final String RESPONSE_SIZE 		= "resSize";
    public static final String USER_AGENT 			= "ua";
    public static final String SPECID 				= "specId";
    public static final String SOURCE_PAGEID 		= "spId";
    public static final String MODULE 				= "module";
    public static final String MODULEDESC_ID 		= "mDescId";
    public static final String UUID 				= "uuid";
    public static final String CATEGORY 			= "cat";
    public static final String CIRCLE 				= "cir";
    public static final String LOGTYPE 				= "logType";
    public static final String RATTYPE 				= "ratType";
    public static final String MSISDN 				= "msisdn";
    public static final String XFORWARDED_FOR 		= "xff";
    public static final String LANGUAGE 			= "lang";
    public static final String REFRRER 				= "ref";
    public static final String PARTNERID 			= "partId";
    //For Search Analytics
    public static final String SEARCH_KW			= "skw";
    public static final String SEARCH_KWC			= "skwc";
    public static final String RDURL_ID				= "rId";
    public static final String RDURL_POS			= "rPos";

	@SuppressWarnings("unchecked")
	public static String getJson(final Long time, 
								final String rIp, 
								final String status,
								final String resSize,
								final String ua,
								final String specId,
								final String spId,
								final String module,
								final String mDescId,
								final String uuid,
								final String cat,
								final String cir,
								final String logType,
								final String ratType,
								final String msisdn,
								final String xff,
								final String lang,
								final String ref,
								final String partId,
								final String rdUrl,
								final String skw,
								final String skwc,
								final String rdUrlId,
								final String rdUrlPos){
		
		final JSONObject json = new JSONObject();
		if(time!=null){
			json.put(Json.TIME, time);
		}
		if(rIp!=null){
			json.put(Json.REMOTEIP, rIp);
		}
		if(status!=null){
			json.put(Json.RESPONSE_STATUS, status);
		}
		if(resSize!=null){
			json.put(Json.RESPONSE_SIZE, resSize);
		}
		if(ua!=null){
			json.put(Json.USER_AGENT, ua);
		}
		if(specId!=null){
			json.put(Json.SPECID, specId);
		}
		if(spId!=null){
			json.put(Json.SOURCE_PAGEID, spId);
		}
		if(module!=null){
			json.put(Json.MODULE, module);
		}
		if(mDescId!=null){
			json.put(Json.MODULEDESC_ID, mDescId);
		}
		if(uuid!=null){
			json.put(Json.UUID, uuid);
		}
		if(cat!=null){
			json.put(Json.CATEGORY, cat);
		}
		if(cir!=null){
			json.put(Json.CIRCLE, cir);	
		}
		if(logType!=null){
			json.put(Json.LOGTYPE, logType);
		}
		if(ratType!=null){
			json.put(Json.RATTYPE, ratType);
		}
		if(msisdn!=null){
			json.put(Json.MSISDN, msisdn);
		}
		if(xff!=null){
			json.put(Json.XFORWARDED_FOR, xff);
		}
		if(lang!=null){
			json.put(Json.LANGUAGE, lang);
		}
		if(ref!=null){
			json.put(Json.REFRRER, ref);
		}
		if(partId!=null){
			json.put(Json.PARTNERID, partId);
		}
		if(rdUrl!=null){
			json.put(Json.RDURL, rdUrl);
		}
		if(skw!=null){
			json.put(Json.SEARCH_KW, skw);
		}
		if(skwc!=null){
			json.put(Json.SEARCH_KWC, skwc);
		}
		if(rdUrlId!=null){
			json.put(Json.RDURL_ID, rdUrlId);
		}
		if(rdUrlPos!=null){
			json.put(Json.RDURL_POS,rdUrlPos);		
		}
		// Key order follows HashMap iteration, not argument order; string values are escaped as
		// JSON.
		return json.toJSONString();
		
	}
}
