/*
 * Wraps one JMS connection for a JMSConnectionPool, starting it on construction and tracking the
 * JMSSessions made from it. An exception listener on the connection closes the wrapper on any
 * connection error. close tears down the sessions, then the connection, then removes this wrapper
 * from the owning pool, so a connection that reported an error is no longer held in either of the
 * pool's queues.
 */
package com.dalsavia.portal.analytics.jms;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMSConnection
{
    private final static Logger logger = LoggerFactory.getLogger(JMSConnection.class.getCanonicalName());

    private JMSConnectionPool m_ownerPool;
    private Connection m_jmsConnection;
    /**
     * Every session created through this wrapper, closed in creation order by close.
     */
    private List<JMSSession> m_sessions;

    /**
     * Expects a connection not yet started; if setting the listener or starting throws, the
     * exception propagates and the pool's createJMSConnection closes the raw connection.
     */
    public JMSConnection(JMSConnectionPool connectionPool, 
                         Connection jmsConnection)
        throws JMSException
    {
        this.m_ownerPool = connectionPool;
        m_jmsConnection = jmsConnection;
        
        // The listener is installed before start so errors from the started connection reach it.
        m_jmsConnection.setExceptionListener(new JMSExceptionListener(this));
        
        this.m_sessions = new ArrayList<JMSSession>();
        
        m_jmsConnection.start();
    }

    /**
     * Sessions are non-transacted with the caller's acknowledge mode, and are registered so that
     * closing this connection also closes them.
     */
    public JMSSession createSession(JMSSessionPool sessionPool, int ackMode)
        throws JMSException
    {
        Session session = m_jmsConnection.createSession(false, ackMode);
        JMSSession jmsSession = new JMSSession(sessionPool, session);
        m_sessions.add(jmsSession);
        
        return jmsSession;
    }

    /**
     * Closes the sessions, then the connection. Failures are logged, not thrown, a session that
     * fails to close does not stop the others or the connection from closing, and the pool always
     * drops this connection in finally, even when closing failed.
     */
    public void close() throws Exception
    {
        try
        {
            while (!m_sessions.isEmpty())
            {
                JMSSession jmsSession = m_sessions.remove(0);
                try
                {
                    jmsSession.close();
                }
                catch(Exception e)
                {
                    logger.warn("Error closing JMS Session : " + e.getMessage(), e);
                }
            }
            
            m_jmsConnection.close();
        }
        catch(Exception e)
        {
            logger.warn("Error closing JMS Connection : " + e.getMessage(), e);
        }
        finally
        {
            m_ownerPool.removeConnection(this);
        }
    }
        
    class JMSExceptionListener implements ExceptionListener
    {
        private JMSConnection jmsConnection;
        
        public JMSExceptionListener(JMSConnection connection)
        {
            this.jmsConnection = connection;
        }

        /**
         * The close in finally runs even if logging throws; it ends with the pool's
         * removeConnection.
         */
        public void onException(JMSException e)
        {
        	try
            {
                logger.error("Error in JMS Connection : " + e.getMessage(), e);                
            }
            finally
            {
                try
                {
                    this.jmsConnection.close();                    
                }
                catch(Exception ex)
                {
                    logger.error("Got exception in closing JMSConnection - "+this.jmsConnection+" - "+e.getMessage(), e);
                }
            }
        }
    }
}
