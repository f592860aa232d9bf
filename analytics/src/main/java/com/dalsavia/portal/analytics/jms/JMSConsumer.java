/*
 * Attaches a MessageListener to a JNDI-named queue through a client-acknowledge session and
 * reconnects when the connection reports an error. The constructor connects at once through init.
 * A CustomExceptionListener on the connection clears the connected flag and calls reConnect, which
 * repeats init with a 5 s pause after each attempt. connRetryCnt and connected are static, so
 * every JMSConsumer in the JVM shares them.
 */
package com.dalsavia.portal.analytics.jms;

import com.dalsavia.portal.analytics.common.Constants;
import com.dalsavia.portal.analytics.common.Env;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMSConsumer
{
    private  final static Logger logger = LoggerFactory.getLogger(JMSConsumer.class.getCanonicalName());

    /**
     * The consumer from the latest successful init.
     */
    protected MessageConsumer consumer = null;
	private static final String host = Env.getInstance().getProperties().getProperty(Constants.PROVIDER_URL, "jnp://localhost:1099");
	/**
	 * Kept so reConnect can repeat init with the same queue and listener.
	 */
	private String queueName=null;
	private MessageListener listener = null;
	private static int connRetryCnt=0;
	private static boolean connected = false;
	/**
	 * Parsed once at class load; a non-numeric setting throws there and fails class
	 * initialisation.
	 */
	private static final int JMS_MAX_RETRY_COUNT=Integer.parseInt(Env.getInstance().getProperties().getProperty(Constants.JMS_CONSUMER_RETRY_COUNT,Constants.DEFAULT_JMS_RETRY_COUNT));
	private static final String JMS_CONNECTION_FACTORY = Env.getInstance().getProperties().getProperty(Constants.JMS_CONNECTION_FACTORY, "/ConnectionFactory");
    
	public JMSConsumer( String queueName, MessageListener listener ) {
		this.queueName=queueName;
		this.listener=listener;
		init( queueName, listener );
	}
	
	/**
	 * Looks up the factory and queue through JNDI, connects and attaches the listener. Retry state
	 * resets only after start() succeeds; any exception is logged, closes the connection and leaves
	 * connected unchanged.
	 */
	private void init(String queueName, MessageListener listener) {
		Connection connection = null;
        Session session = null;
        String ctxFactory  = Env.getInstance().getProperties().getProperty(Constants.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        String urlPkgPrefix = Env.getInstance().getProperties().getProperty(Constants.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
        
        try         
        {        	
        	Hashtable<String, String> env = new Hashtable<String, String>();
        	env.put( Context.PROVIDER_URL, host );        	
        	env.put(Context.INITIAL_CONTEXT_FACTORY, ctxFactory);
        	env.put( Context.URL_PKG_PREFIXES, urlPkgPrefix );
        	
        	Context ctx = new InitialContext(env);            
        	ConnectionFactory cf=(ConnectionFactory) ctx.lookup(JMS_CONNECTION_FACTORY);
                       
            connection = cf.createConnection();            
            
            connection.setExceptionListener( new CustomExceptionListener() );
            
            // Client acknowledge: a message counts as delivered only after the listener calls
            // acknowledge.
            session = connection.createSession(false,Session.CLIENT_ACKNOWLEDGE);
            Queue queue = (Queue) ctx.lookup(queueName);
           this.consumer = session.createConsumer(queue);
            // The listener is attached before start, so delivery begins only once it is in place.
            consumer.setMessageListener( listener );
            
            connection.start();
            // Reached only after start succeeds; setting connected ends the reConnect loop.
            connRetryCnt=0;
            connected=true;
                        
            logger.debug("Consumer started successfully: host="+ host+", queue="+queueName +", connectionFactory="+JMS_CONNECTION_FACTORY);
        }
        catch(Exception e)
        {
           logger.error("Exception JMSConsumer.init(): " + e.getMessage(), e);
           if(connection != null) {
               try {
                   connection.close();
               } catch(JMSException ce) {
                   logger.error("Exception in closing connection: " + ce.getMessage(), ce);
               }
           }
        }
	}
	
	/**
	 * Each pass counts an attempt, tries init and sleeps 5 s; the loop ends only when init sets
	 * connected. Reaching JMS_MAX_RETRY_COUNT logs an error on that pass and on each later failed
	 * pass.
	 */
	private void reConnect()
	{
		while(!connected)
		{
			logger.debug("Retring for connection: count="+(connRetryCnt+1));
			connRetryCnt++;
			init( queueName, listener );
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				
			}
			if(connRetryCnt>= JMS_MAX_RETRY_COUNT) {
				logger.error("Retries for Connection exceeded in JMSConsumer.reConnect() ");
				
			}
					
		}//while
		
	}
	
	class CustomExceptionListener implements ExceptionListener
	{
		/**
		 * Runs reConnect on the thread that delivers the error, so this callback returns only once
		 * a reconnect succeeds.
		 */
		public void onException(JMSException e)
        {
			
                logger.error("Exception in connection from consumer: " + e.getMessage());
                connected=false;
                reConnect();                
        }		
	}
	
	public static void main(String[] args) throws JMSException {
	}
}
