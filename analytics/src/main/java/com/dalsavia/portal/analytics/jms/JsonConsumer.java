/*
 * Singleton consumer of the analytics queue, whose name comes from Env properties with a default;
 * it hands JMSConsumer a CustomMessageListener. The static fields also hold the
 * JsonCollectionHandler and SummaryProcessor instances.
 */
package com.dalsavia.portal.analytics.jms;

import com.dalsavia.portal.analytics.common.Constants;
import com.dalsavia.portal.analytics.common.Env;
import com.dalsavia.portal.analytics.db.JsonCollectionHandler;
import com.dalsavia.portal.analytics.processor.SummaryProcessor;

public class JsonConsumer extends JMSConsumer {
	

	static JsonCollectionHandler jsonCollectionHandler = JsonCollectionHandler.getInstance();
	static SummaryProcessor summaryProcessor = SummaryProcessor.getInstance();
        static final String queueName =Env.getInstance().getProperties().getProperty(Constants.ANALYTICS_QUEUE_NAME,"/queue/AnalyticsQueue");

	/**
	 * Static fields initialize in order, so queueName is already set when this constructor runs;
	 * moving this line above queueName would pass null.
	 */
	private static JsonConsumer instance = new JsonConsumer();

	public JsonConsumer() {
		super(queueName, new CustomMessageListener());
	}

	public static JsonConsumer getInstance() {
		return instance;
	}

	public static void main(String[] args)  {
	}
}
