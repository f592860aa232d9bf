/*
 * Loads analytics.properties from the classpath once, into a single shared Properties object
 * reached through getInstance.
 */
package com.dalsavia.portal.analytics.common;

import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Env {
	
    private static final Logger logger = LoggerFactory.getLogger(Env.class.getCanonicalName()); 
	private static Env env = new Env();
	Properties prop = null;
	
	private Env() {
		load();
	}
	
	private void load() {
		prop = new Properties();
		// A missing resource gives a null stream, so load throws. The catch logs it and leaves
		// prop empty rather than null.
		try (InputStream in = this.getClass().getClassLoader().getResourceAsStream("analytics.properties")) {
			prop.load(in);
		} catch (Exception e) {
			logger.error("Exception in Env.load(): " + e.getMessage(), e);
		}
	}
	
	public static Env getInstance() {
		return env;
	}
	
	
	/**
	 * Returns the live object, so a change made by any caller is seen by all.
	 */
	public Properties getProperties() {
		return prop;
	}
	
	public static void main(String[] args) {
		Env env = Env.getInstance();
		System.out.println(env.getProperties());
	}
	
}
