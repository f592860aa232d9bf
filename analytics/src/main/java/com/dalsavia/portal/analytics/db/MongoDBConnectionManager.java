/*
 * Builds one shared Mongo client when the class loads, seeded with two host and port pairs read
 * from Env properties, each falling back to its Constants default. Callers then get collections
 * from that client by database and collection name.
 */
package com.dalsavia.portal.analytics.db;

import com.dalsavia.portal.analytics.common.Constants;
import com.dalsavia.portal.analytics.common.Env;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.Mongo;
import com.mongodb.ServerAddress;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoDBConnectionManager {
	
	private static final Logger logger = LoggerFactory.getLogger(MongoDBConnectionManager.class.getCanonicalName());
	private static final String host = Env.getInstance().getProperties().getProperty(Constants.MONGO_DB_HOST,Constants.DEFAULT_MONGO_HOST);
	private static final String port = Env.getInstance().getProperties().getProperty(Constants.MONGO_DB_PORT,Constants.DEFAULT_MONGO_PORT);
	private static final String host2 = Env.getInstance().getProperties().getProperty(Constants.MONGO_DB_HOST2,Constants.DEFAULT_MONGO_HOST);
	private static final String port2 = Env.getInstance().getProperties().getProperty(Constants.MONGO_DB_PORT2,Constants.DEFAULT_MONGO_PORT);
	
	/**
	 * Set only once, in the static block below. It stays null if building the client throws, and
	 * every later getDBConnection call then returns null.
	 */
	static Mongo mongo = null;
	
	static {
		try {
			// 27017 is used when the configured port text does not parse. The error is logged and
			// startup carries on.
			int _port = 27017;
			try{
				_port = Integer.parseInt(port);
			}catch(Exception xe) {
				logger.error("EXception in parsing db port from Env: " + xe.getMessage(), xe);
			}
			int _port2 = 27017;
			try{
				_port2 = Integer.parseInt(port2);
			}catch(Exception xe) {
				logger.error("EXception in parsing db port2 from Env: " + xe.getMessage(), xe);
			}
			// Both addresses are passed as the seed list. When neither second property is set,
			// host2 and port2 take the same defaults as host and port, so both seeds name one
			// address.
			List<ServerAddress> seeds = new ArrayList<ServerAddress>();
			seeds.add(new ServerAddress(host, _port));
			seeds.add(new ServerAddress(host2, _port2));
			mongo = new Mongo(seeds);
		} catch (Exception e) {
			logger.error("Exception in MongoDBConnectionManager: " + e.getMessage(), e);
		} 
	}
	
	/**
	 * Returns null on any failure, including when mongo was never created, so callers must check
	 * the result for null.
	 */
	public static DBCollection getDBConnection(String database, String collection){

		DBCollection dbCollection = null;
		try {
			DB db = mongo.getDB(database);
			dbCollection = db.getCollection(collection);
		} catch (Exception e) {
			logger.error("Exception in MongoDBConnectionManager.getDBConnection : " + e.getMessage(), e);
		}
		return dbCollection;
	}

}
