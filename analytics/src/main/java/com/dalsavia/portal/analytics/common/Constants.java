/*
 * Gathers the string constants shared across the analytics module. Dotted names such as
 * "mongoDB.host" read as configuration keys, while a few entries hold literal default values or
 * short tokens instead. All are public static final, so they are fixed at compile time and need no
 * instance.
 */
package com.dalsavia.portal.analytics.common;

public class Constants {
	
	/**
	 * Each database name key is paired with a collection name key for the same data set.
	 */
	public static final String ANALYTICS_DB           = "analytics.database";
	public static final String ANALYTICS_COLLECTION   = "analytics.collection";
	public static final String PV_DB                  = "pv.database";
	public static final String PV_COLLECTION          = "pv.collection";
	public static final String UU_DB                  = "uu.database";
	public static final String UU_COLLECTION          = "uu.collection";
	public static final String CLICKS_DB			  = "clicks.database";
	public static final String CLICKS_COLLECTION	  = "clicks.collection";
	public static final String CLICKS_URL_COLLECTION  = "clicks.url.collection";

	public static final String MONGO_DB_HOST          = "mongoDB.host";
	public static final String MONGO_DB_PORT          = "mongoDB.port";

	/**
	 * A second host and port key pair, alongside the first.
	 */
	public static final String MONGO_DB_HOST2         = "mongoDB.host2";
	public static final String MONGO_DB_PORT2         = "mongoDB.port2";
	
	public static final String ANALYTICS_QUEUE_NAME   = "analytics.queue.name";
	public static final String PROVIDER_URL           = "jms.provider.url";
	public static final String INITIAL_CONTEXT_FACTORY      = "jms.initial.context.factory";
	public static final String URL_PKG_PREFIXES       = "jms.url.pkg.prefixes";
	
	public static final String REALTIME_BC_ENABLED    = "analytics.realtime.bc.enabled";
	public static final String REALTIME_RD_ENABLED    = "analytics.realtime.rd.enabled";
	
	/**
	 * Unlike the keys above, these hold values themselves. The port and retry count are strings,
	 * so a caller must parse them before using them as numbers.
	 */
	public static final String DEFAULT_MONGO_HOST     = "127.0.0.1";
	public static final String DEFAULT_MONGO_PORT     = "27017";
	public static final String DEFAULT_JMS_RETRY_COUNT = "3";
	public static final String JMS_PRODUCER_RETRY_COUNT 	 = "jms.producer.retry.count";
	public static final String JMS_CONSUMER_RETRY_COUNT 	 = "jms.consumer.retry.count";
	public static final String SUMMARY_INTERVAL        = "analytics.summary.interval";
	
	public static final String JMS_CONNECTION_FACTORY = "jms.connectionfactory";
	
	public static final String ANALYTICS_TYPE = "atype";
	
	public static final String URL_SIGNATURE_HASH = "hash";
	
	public static final String RD_URL            = "rdurl";
	
	/**
	 * A time zone ID for Joda-Time, given in region form rather than as a fixed offset.
	 */
	public static final String TIME_ZONE_IST_JODA = "Asia/Kolkata";
	public static final String DEFAULT_LANG = "en-usa";
}
