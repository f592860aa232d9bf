/*
 * Pools JMS connections looked up through JNDI, keeping idle ones in a passive deque and lent ones
 * in an active queue. start pre-fills the idle deque up to the configured size. getConnection
 * moves one into use, creating a new one or blocking when none is idle, and releaseConnection
 * returns it. JMSConnection.close calls removeConnection to drop a connection from both queues,
 * and each new connection gets its own JNDI context, an optional numbered client ID and, for
 * HornetQ factories, non-blocking sends.
 */
package com.dalsavia.portal.analytics.jms;

import com.dalsavia.portal.analytics.common.Constants;
import com.dalsavia.portal.analytics.common.Env;

import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.hornetq.jms.client.HornetQConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMSConnectionPool
{
    private JMSPubSubManager m_pubSubManager;
    private int m_maxConnections = 0;
    private String m_connectionFactory;
    /**
     * Connections currently lent out; only its size limits the creation of new ones in
     * getConnection.
     */
    private ConcurrentLinkedQueue<JMSConnection> m_activeConnections = new ConcurrentLinkedQueue<JMSConnection>();
    /**
     * Idle connections; a blocking deque so getConnection can wait on take.
     */
    private LinkedBlockingDeque<JMSConnection> m_passiveConnections = new LinkedBlockingDeque<JMSConnection>();
    private String m_clientId;
    /**
     * Counter for numbered client IDs, starting from 1.
     */
    private AtomicInteger m_clientIdCount = new AtomicInteger();

    private static final Logger logger = LoggerFactory.getLogger(JMSConnectionPool.class.getCanonicalName());

    public JMSConnectionPool(JMSPubSubManager pubSubManager, String connectionFactory, int maxConnections, String clientId)
    {
        this.m_pubSubManager = pubSubManager;
        this.m_connectionFactory = connectionFactory;
        this.m_maxConnections = maxConnections;
        this.m_clientId = clientId;
    }

    /**
     * Creates m_maxConnections connections up front; the first failure propagates and leaves those
     * already made in the idle deque.
     */
    public void start() throws Exception
    {
        logger.info("Initializing JMS Connection pool with size : " + this.m_maxConnections);

        for (int i = 0; i < this.m_maxConnections; i++)
        {
            JMSConnection jmsConnection = createJMSConnection();
            this.m_passiveConnections.add(jmsConnection);
        }
    }

    /**
     * Reuses an idle connection, else creates one if fewer than m_maxConnections are lent, else
     * waits for a release; e.g. with size 2 after start, two calls take both idle ones and a third
     * finds both lent and blocks in take. Errors come back as JMSException with the cause linked.
     */
    public synchronized JMSConnection getConnection() throws JMSException
    {
        JMSConnection jmsConnection = this.m_passiveConnections.poll();
        try
        {
            if (jmsConnection == null)
            {
                if (this.m_activeConnections.size() < m_maxConnections)
                {
                    try
                    {
                        jmsConnection = createJMSConnection();
                    }
                    catch (Exception ex)
                    {
                        if (ex instanceof JMSException)
                        {
                            throw ((JMSException) ex);
                        }

                        JMSException jmse = new JMSException(ex.getMessage());
                        jmse.setLinkedException(ex);

                        throw jmse;
                    }
                }
                else
                {
                    // Waits while holding this pool's lock, so other getConnection callers wait
                    // too; releaseConnection is not synchronized, so a release can still add to
                    // the deque and wake this call.
                    jmsConnection = this.m_passiveConnections.take();
                }
            }
        }
        catch (InterruptedException e)
        {
            // An interrupt during take becomes a JMSException with the InterruptedException
            // linked.
            JMSException jme = new JMSException("Error taking JMS Connection from pool. Error : " + e);
            jme.setLinkedException(e);
            throw jme;
        }

        this.m_activeConnections.add(jmsConnection);

        return jmsConnection;
    }

    /**
     * Only a connection that is currently lent is returned, so releasing twice, or releasing one
     * already removed, does not put it back in the idle deque.
     */
    public void releaseConnection(JMSConnection jmsConnection)
    {
        if (this.m_activeConnections.remove(jmsConnection))
        {
            this.m_passiveConnections.add(jmsConnection);
        }
    }

    /**
     * Drops the connection from both queues without closing it; JMSConnection.close calls this
     * after closing.
     */
    public void removeConnection(JMSConnection jmsConnection)
    {
        this.m_activeConnections.remove(jmsConnection);
        this.m_passiveConnections.remove(jmsConnection);
    }

    /**
     * If setting the client ID or building the wrapper fails, the raw connection is closed before
     * the exception is rethrown.
     */
    private JMSConnection createJMSConnection() throws Exception
    {
        Connection jmsConnection = createConnection();

        try
        {
            // The client ID must be set before the connection is otherwise used, and differ from
            // connection to connection. JMSConnection's constructor then sets the listener and
            // starts it.
            if (this.m_clientId != null && !this.m_clientId.isEmpty())
            {
                // Appends a counter, e.g. client ID app gives app-1, app-2 and so on, so no two
                // connections of this pool share an ID.
                jmsConnection.setClientID(this.m_clientId + "-" + this.m_clientIdCount.incrementAndGet());
            }

            return new JMSConnection(this, jmsConnection);
        }
        catch (Exception e)
        {
            jmsConnection.close();
            throw e;
        }

    }
    /**
     * JNDI settings come from the Env properties with the shown defaults; a NamingException
     * becomes a JMSException carrying its explanation as the error code.
     */
    private InitialContext getContext() throws JMSException
    {
        try
        {
            Properties hqProps = new Properties();
            String host = Env.getInstance().getProperties().getProperty(Constants.PROVIDER_URL, "jnp://localhost:1099");
            String ctxFactory = Env.getInstance().getProperties().getProperty(Constants.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
            String urlPkgPrefix = Env.getInstance().getProperties().getProperty(Constants.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");

            hqProps.put(InitialContext.INITIAL_CONTEXT_FACTORY, ctxFactory);
            hqProps.put(InitialContext.PROVIDER_URL, host);
            hqProps.put(InitialContext.URL_PKG_PREFIXES, urlPkgPrefix);
                       
            return new InitialContext(hqProps);
        }
        catch (NamingException e)
        {
            throw new JMSException(e.getMessage(), e.getExplanation());
        }
    }

    /**
     * Each connection gets its own InitialContext, closed in finally whether or not the lookup and
     * creation succeed.
     */
    private Connection createConnection() throws Exception
    {
        Connection connection = null;
        InitialContext initialContext = null;
        try
        {
            initialContext = getContext();
            logger.info("Looking up connection factory : " + this.m_connectionFactory);
            ConnectionFactory cf = (ConnectionFactory) initialContext.lookup(this.m_connectionFactory);
            logger.info("Looked up connection factory : " + cf);
            
            // Sends do not block waiting for the server's acknowledgement
            if (cf instanceof HornetQConnectionFactory)
            {
                HornetQConnectionFactory hcf = (HornetQConnectionFactory) cf;
                hcf.setBlockOnDurableSend(false);
                hcf.setBlockOnNonDurableSend(false);
            }

            connection = cf.createConnection();
        }
        finally
        {
            if (initialContext != null)
            {
                initialContext.close();
            }
        }

        return connection;
    }
}
