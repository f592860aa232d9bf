/*
 * Holds the short keys written into analytics JSON records; Json redeclares most of them, adds the
 * search keys, and uses them in getJson.
 */
package com.dalsavia.portal.analytics.json;

//Names used in json generation
public class BaseAnalyticsObject {

    public static final String TIME 			= "time";
    public static final String REMOTEIP 		= "rIp";
    public static final String RESPONSE_STATUS 	= "status";
    public static final String RESPONSE_SIZE 	= "resSize";
    public static final String USER_AGENT 		= "ua";
    public static final String SPECID 			= "specId";
    public static final String SOURCE_PAGEID 	= "spId";
    public static final String MODULE 			= "module";
    public static final String MODULEDESC_ID 	= "mDescId";
    public static final String UUID 			= "uuid";
    public static final String CATEGORY 		= "cat";
    public static final String CIRCLE 			= "cir";
    public static final String LOGTYPE 			= "logType";
    public static final String RATTYPE 			= "ratType";
    public static final String MSISDN 			= "msisdn";
    public static final String XFORWARDED_FOR   = "xff";
    public static final String LANGUAGE 		= "lang";
    public static final String REFRRER 			= "ref";
    public static final String PARTNERID 		= "partId";
    /**
     * Json does not redeclare this key, so Json.RDURL resolves to this value.
     */
    public static final String RDURL 			= "rdUrl"; 

}
