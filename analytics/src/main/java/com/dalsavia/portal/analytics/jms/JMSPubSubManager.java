/*
 * Sets up JMS access for the analytics module. startup builds and starts a connection pool from
 * the configured connection factory name, and createProducer borrows a connection from it to open
 * a session and a producer, returning the connection afterward. Destinations are looked up through
 * JNDI with an InitialContext whose factory, provider URL and package prefixes come from Env
 * properties, each with a default. startup must run before createProducer.
 */
package com.dalsavia.portal.analytics.jms;

import com.dalsavia.portal.analytics.common.Constants;
import com.dalsavia.portal.analytics.common.Env;
import com.dalsavia.portal.analytics.common.PortalException;

import java.util.Properties;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JMSPubSubManager {
	
	private JMSConnectionPool m_producerConnectionPool;
	private Destination analyticsDestination;
	
	public void startup()throws PortalException{
		try{
			// Any failure while building or starting the pool is rethrown as a PortalException
			// carrying the cause.
			m_producerConnectionPool = new JMSConnectionPool(this,Env.getInstance().getProperties().getProperty(Constants.JMS_CONNECTION_FACTORY,"/ConnectionFactory"), 2, null);
			m_producerConnectionPool.start();
		}catch(Exception e){
			throw new PortalException("Error initializing JMSPubsubManager: "+e.getMessage(),e);
		}
	}

	/**
	 * After the first successful lookup the cached destination is returned for any name, and
	 * destinationType is not used; synchronized so that concurrent first calls do only one lookup.
	 */
	synchronized Destination getDestination(String destinationName, int destinationType) throws PortalException{
		if(analyticsDestination==null){
			 analyticsDestination = lookup(destinationName);
		}
		return analyticsDestination;
	}
	
	/**
	 * Builds a new InitialContext on each call; any failure, including a ClassCastException when
	 * the bound object is not a Destination, becomes a PortalException.
	 */
	public Destination lookup(String topicName) throws PortalException {
        try {
        	 return (Destination) getContext().lookup(topicName);
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }
	
	private InitialContext getContext() throws JMSException {
        try {
            Properties hqProps = new Properties();
            String host = Env.getInstance().getProperties().getProperty(Constants.PROVIDER_URL,"jnp://localhost:1099");
            String ctxFactory = Env.getInstance().getProperties().getProperty(Constants.INITIAL_CONTEXT_FACTORY,"org.jnp.interfaces.NamingContextFactory");
            String urlPkgPrefix = Env.getInstance().getProperties().getProperty(Constants.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
            
            hqProps.put(InitialContext.INITIAL_CONTEXT_FACTORY, ctxFactory);
            hqProps.put(InitialContext.PROVIDER_URL, host);
            hqProps.put(InitialContext.URL_PKG_PREFIXES, urlPkgPrefix);
            return new InitialContext(hqProps);
        } catch (NamingException e) {
            // The NamingException's explanation becomes the JMSException error code.
            throw new JMSException(e.getMessage(), e.getExplanation());
        }
    }
	
	/**
	 * The connection is released in finally as soon as the session and producer exist; the null
	 * session pool means the session is not tracked by any JMSSessionPool. JMSException is wrapped
	 * in RuntimeException because the method declares no checked exceptions.
	 */
	public JMSProducer createProducer() {
		JMSConnection connection = null;
		try {
			connection = m_producerConnectionPool.getConnection();
			JMSSession session = connection.createSession(null, Session.AUTO_ACKNOWLEDGE);
			return session.createProducer(this);
		} catch (JMSException e) {
			throw new RuntimeException(e);
		} finally {
			if (connection != null) {
				m_producerConnectionPool.releaseConnection(connection);
			}
		}
	}

}
