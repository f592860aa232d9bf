/*
 * Tracks JMS sessions in two queues, active (lent out) and passive (idle for reuse).
 * getServerSession reuses an idle session or opens a new one on a connection borrowed briefly from
 * the connection pool; releaseSession returns it to the idle queue, and removeSession, called from
 * JMSSession.close, drops it from both.
 */
package com.dalsavia.portal.analytics.jms;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.jms.JMSException;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMSSessionPool {

	private static Logger logger = LoggerFactory.getLogger(JMSSessionPool.class);

	private JMSPubSubManager m_owner = null;
	private ConcurrentLinkedQueue<JMSSession> m_activeSessions = null;
	private ConcurrentLinkedQueue<JMSSession> m_passiveSessions = null;
	private JMSConnectionPool m_connectionPool;

	public JMSSessionPool(JMSPubSubManager owner, JMSConnectionPool connectionPool) {
		this.m_owner = owner;
		this.m_connectionPool = connectionPool;
		this.m_activeSessions = new ConcurrentLinkedQueue<JMSSession>();
		this.m_passiveSessions = new ConcurrentLinkedQueue<JMSSession>();
	}

	public JMSSession getServerSession() throws JMSException {
		logger.debug("Getting Session ...");
		JMSSession jmsSession = m_passiveSessions.poll();
		if (jmsSession == null) {
			JMSConnection connection = null;
			try {
				connection = m_connectionPool.getConnection();
				jmsSession = connection.createSession(this, Session.AUTO_ACKNOWLEDGE);
			} catch (Exception ex) {
				if (ex instanceof JMSException) {
					throw (JMSException) ex;
				}
				JMSException jmse = new JMSException(ex.getMessage());
				jmse.setLinkedException(ex);
				throw jmse;
			} finally {
				// The connection goes back to the pool once the session exists; the session stays
				// usable on its own.
				m_connectionPool.releaseConnection(connection);
			}
		}
		m_activeSessions.add(jmsSession);
		return jmsSession;
	}

	/**
	 * Only a session found in the active queue becomes idle, so an unknown session or a second
	 * release is ignored.
	 */
	public void releaseSession(JMSSession session) {
		if (m_activeSessions.remove(session)) {
			m_passiveSessions.add(session);
		}
	}

	void removeSession(JMSSession session) {
		m_activeSessions.remove(session);
		m_passiveSessions.remove(session);
	}
}
