/*
 * Wraps one JMS Session and keeps a list of every producer created on it, so close can close them
 * before the session itself. When the session was made for a session pool, close also removes it
 * from that pool, even if closing fails.
 */
package com.dalsavia.portal.analytics.jms;

import com.dalsavia.portal.analytics.common.PortalException;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMSSession {

	private static final Logger logger = LoggerFactory.getLogger(JMSSession.class.getCanonicalName());

	private Session m_jmsSession = null;
	private JMSSessionPool m_sessionPool = null;
	List<JMSProducer> producerList;

	public JMSSession(JMSSessionPool sessionPool, Session session) {
		m_sessionPool = sessionPool;
		m_jmsSession = session;
		producerList = new ArrayList<JMSProducer>();
	}

	/**
	 * Does nothing.
	 */
	public void start() throws JMSException {
	}

	/**
	 * A producer that fails to close is logged and skipped so the rest still close; any other
	 * failure becomes a PortalException, and the finally block still takes the session out of its
	 * pool.
	 */
	public void close() throws PortalException {
		try {
			if (producerList != null) {
				for (JMSProducer producer : producerList) {
					try {
						producer.close();
					} catch (PortalException e) {
						logger.error("Got exception in closing producer - " + producer + " - " + e.getMessage(), e);
					}
				}
			}
			m_jmsSession.close();
		} catch (Exception e) {
			throw new PortalException(e.getMessage(), e);
		} finally {
			if (m_sessionPool != null) {
				m_sessionPool.removeSession(this);
			}
		}
	}

	public TextMessage createTextMessage() throws JMSException {
		return m_jmsSession.createTextMessage();
	}

	public Queue createQueue(String queueName) throws JMSException {
		return m_jmsSession.createQueue(queueName);
	}

	public Topic createTopic(String topicName) throws JMSException {
		return m_jmsSession.createTopic(topicName);
	}

	public void recover() throws JMSException {
		m_jmsSession.recover();
	}

	public JMSProducer createProducer(JMSPubSubManager owner) throws JMSException {
		// A null destination gives an unidentified producer whose destination is named on each
		// send; disabling message IDs lets the provider skip generating them.
		MessageProducer messageProducer = m_jmsSession.createProducer(null);
		messageProducer.setDisableMessageID(true);
		JMSProducer producer = new JMSProducer(owner, this, messageProducer);
		// Kept for close; this list is never pruned here.
		producerList.add(producer);
		return producer;
	}
}
