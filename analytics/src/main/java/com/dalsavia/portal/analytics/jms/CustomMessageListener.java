/*
 * Consumes text messages by storing their JSON through JsonCollectionHandler and acknowledging
 * only after the insert reports success, so a message that cannot be stored stays unacknowledged.
 */
package com.dalsavia.portal.analytics.jms;

import com.dalsavia.portal.analytics.db.JsonCollectionHandler;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CustomMessageListener implements MessageListener{
	private static final Logger logger = LoggerFactory.getLogger(CustomMessageListener.class.getCanonicalName());
	private static final int MAX_RETRY_ATTEMPTS = 3;
	
	public void onMessage(Message message) {
		// A message that is not a TextMessage throws ClassCastException here.
		TextMessage msg = (TextMessage) message;
		
		String json = null;
		try {
			json = msg.getText();
		} catch (JMSException e) {
			logger.error("Exception in getting Text from Message: " + e.getMessage(), e);
		}
		boolean inserted = false;
		// A failed getText leaves json null, so the message is neither stored nor acknowledged;
		// the same holds for an empty body or an insert returning false.
		if(json != null && !json.isEmpty())
			inserted = JsonCollectionHandler.getInstance().insertJson( json );
		if(!inserted)
			return;
		
		int retryCount = 0;
		// Up to MAX_RETRY_ATTEMPTS (3) acknowledge attempts, 2 s apart. After the third failure,
		// or an interrupt, the message stays unacknowledged.
		while (true) {
		try {
			msg.acknowledge();
			break;
		} catch (JMSException e) {
			retryCount++;
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				logger.error("Exception in onMessage(): " + e1.getMessage(), e1);
				Thread.currentThread().interrupt();
				break;
			}
			logger.error("Exception in onMessage(): " + e.getMessage(), e);
			if (retryCount >= MAX_RETRY_ATTEMPTS) {
				break;
			}
		}
		}
		
	}

}
