/*
 * Runs the summary pipeline on a schedule. Creating the single instance clears today's summary
 * rows, starts a background thread that rebuilds today's summaries from the archive, and schedules
 * run every summaryInterval milliseconds. Each run moves the live records into a temporary
 * collection, copies them to the archive, and then feeds them to the page-view, click and
 * unique-user summaries.
 */
package com.dalsavia.portal.analytics.processor;

import com.dalsavia.portal.analytics.common.Constants;
import com.dalsavia.portal.analytics.common.Env;
import com.dalsavia.portal.analytics.db.JsonCollectionHandler;
import com.dalsavia.portal.analytics.db.JsonDbDocument;
import com.mongodb.DBCollection;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SummaryProcessor extends TimerTask {
	private static final Logger logger = LoggerFactory.getLogger(SummaryProcessor.class.getCanonicalName());
	SummaryHandler summaryHandler = SummaryHandler.getInstance();
	private static final String RENAMED_COLLECTION = "AnalyticsTemp";
	
	private static final String ANALYTICS_ARCHIVE_DB = "AnalyticsArchiveDB";
	private static final String ARCHIVE_COLLECTION = "Analytics";
	
	
	boolean stopped = false;
	static Long summaryInterval = null;
	/**
	 * The instance is created eagerly, so the constructor's truncation, backlog thread and
	 * scheduling all happen when the class is initialised.
	 */
	private static SummaryProcessor instance = new SummaryProcessor();
	public SummaryProcessor(){
		// Today's rows are cleared before the backlog starts, so counts rebuilt from the archive
		// are not added on top of existing totals.
		SummaryHandler.truncate(Calendar.getInstance(TimeZone.getTimeZone("IST")).getTimeInMillis());
		summaryInterval = 1000 * 60L;
		try {
			// A missing property gives "60000". An unparsable value is logged, and the 60000
			// assigned just above stays.
			summaryInterval =  Long.parseLong(Env.getInstance().getProperties().getProperty(Constants.SUMMARY_INTERVAL, "60000"));
		} catch(Exception e){
			logger.error("Exception in parsing summaryInterval: " + e.getMessage(), e);
		}
		processBackLog();
		logger.debug("SummaryProcessor initialized, summaryInterval=" + summaryInterval);
		ScheduledExecutorService sch = Executors.newSingleThreadScheduledExecutor(); 
		// The first run comes one full interval after start. With a single scheduler thread, runs
		// never overlap each other, but they can overlap the backlog thread.
		sch.scheduleAtFixedRate(this, summaryInterval, summaryInterval, TimeUnit.MILLISECONDS);
	}
	public static SummaryProcessor getInstance(){
		return instance;
	}
	
	@Override
	public void run() {
		// A null or empty batch returns early, and nothing is archived or summarised.
		List<JsonDbDocument> list = JsonCollectionHandler.getInstance().rename(RENAMED_COLLECTION, true);
		if(list == null || list.size() == 0 ){
			return;
		}
		DBCollection dbCollection = JsonCollectionHandler.getDBCollection(ANALYTICS_ARCHIVE_DB, ARCHIVE_COLLECTION);
		// The batch is archived before it is summarised. The backlog reads from this archive, so
		// these records are part of any later rebuild of the day.
		JsonCollectionHandler.insertDocuments(dbCollection, list);
		Long startTime = System.currentTimeMillis();
		summaryHandler.processForPV(list);
		summaryHandler.processForClicks(list);
		summaryHandler.processForUU(list);
		
		// Integer division by 1000 logs whole seconds, so 2500 ms is logged as 2.
		logger.debug("SummaryProcessor.run(): Time Taken for Summary:" + (System.currentTimeMillis() - startTime)/1000);
	}
	
	/**
	 * A null timestamp means now. For example, 13:45 IST gives 00:00:00.000 IST of that same day.
	 */
	private static Long getDayStartTime(Long timeStamp){
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("IST"));
		if(timeStamp == null){
			timeStamp = cal.getTimeInMillis();
		}
		cal.setTimeInMillis(timeStamp);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		return cal.getTimeInMillis();
		
	}
	
	/*
	 * Summarizes archived records from the start of the current day
	 * up to the latest archived time, in 15 minute slices.
	 */
	private void processBackLog(){
		new Thread(new Runnable(){
			@Override
			public void run(){
				logger.debug("SummaryProcessor.processBackLog() started");
				Long interval = 15 * 60 * 1000L;
				
				DBCollection dbCollection = JsonCollectionHandler.getDBCollection(ANALYTICS_ARCHIVE_DB, ARCHIVE_COLLECTION);
				// maxTime is the latest archived time from the start of today. It bounds every
				// slice below.
				Long maxTime = JsonCollectionHandler.getMaxTime(dbCollection, getDayStartTime(null));
				Long startTime = getDayStartTime(null);
				// With maxTime at 00:40, the slices are 00:00–00:15 and 00:15–00:30. The loop then
				// exits with startTime at 00:30, and the last slice is 00:30–00:40, 00:40 included.
				while(startTime + interval <= maxTime){
					Long st = System.currentTimeMillis();
					List<JsonDbDocument> list = JsonCollectionHandler.getDocuments(dbCollection, startTime, startTime + interval);
					
					summaryHandler.processForPV(list);
					summaryHandler.processForClicks(list);
					summaryHandler.processForUU(list);
					
					logger.debug("processBackLog.run(): Time Taken(" + startTime +" to "+ (startTime + interval) +")=" + (System.currentTimeMillis() -st)/1000);
					startTime += interval;
				}
				if(startTime <= maxTime){
					List<JsonDbDocument> list = JsonCollectionHandler.getDocumentsForInterval(dbCollection, startTime, maxTime);
					summaryHandler.processForPV(list);
					summaryHandler.processForClicks(list);
					summaryHandler.processForUU(list);
				}
				logger.debug("Done with processing backlog events, date = " + SummaryHandler.getDate(maxTime));
			}
		}).start();
	}
}
