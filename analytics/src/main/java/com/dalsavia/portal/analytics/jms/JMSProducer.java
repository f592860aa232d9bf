/*
 * Sends text messages through one JMS MessageProducer bound to a JMSSession, resolving
 * destinations by name through the owning JMSPubSubManager. Every message is sent persistent with
 * default priority and time to live, and any failure comes back as a PortalException. close closes
 * the producer and drops it from its JMSProducerPool when one was set.
 */
package com.dalsavia.portal.analytics.jms;

import com.dalsavia.portal.analytics.common.PortalException;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.TextMessage;

public class JMSProducer	
{
    private MessageProducer m_msgProducer;
    private JMSPubSubManager m_owner;
    private JMSSession jmsSession;    
    private JMSProducerPool producerPool;
    
    public JMSProducer(JMSPubSubManager owner, JMSSession jmsSession, MessageProducer msgProducer)
    {
        m_owner = owner;
        this.jmsSession = jmsSession;
        this.m_msgProducer = msgProducer;
    }
    
    /**
     * The message is created from this producer's session; a failure in creating it, resolving the
     * destination or sending is wrapped with the destination name.
     */
    public void send(String destinationName, String messagePayload) 
    	throws PortalException
    {
    	try {
	    	TextMessage jmsMessage = jmsSession.createTextMessage();
	    	
	    	jmsMessage.setText(messagePayload);
	        
	        Destination destination = this.m_owner.getDestination(destinationName, -1);
	        int deliveryMode = DeliveryMode.PERSISTENT;
	        int priority = Message.DEFAULT_PRIORITY;
	        long timeToLive = Message.DEFAULT_TIME_TO_LIVE;
	        send(destination, jmsMessage, deliveryMode, priority, timeToLive);
    	} catch (Exception e) {
    		throw new PortalException("Error sending Message for destination :" 
    				+ destinationName + ". Error : " + e.getMessage(), e); 
    	}
    }

    private void send(Destination destination, TextMessage message, int deliveryMode, int priority, long timeToLive)
        throws JMSException
    {
        this.m_msgProducer.send(destination, message, deliveryMode, priority, timeToLive);
    }

    /**
     * The pool removal in finally runs even when closing the producer throws.
     */
    public void close() throws PortalException
    {
        try
        {
            m_msgProducer.close();
        }
        catch (JMSException e)
        {        		                        
            throw new PortalException(e.getMessage(), e);
        }        
        finally
        {
        	if (producerPool != null) {
        		producerPool.removeProducer(this);
        	}
        }
    }        
    
    MessageProducer getMessageProducer()
    {
        return this.m_msgProducer;
    }
    
    @Override
    public String toString()
    {
        return "JMSProducer { " + this.m_msgProducer + " }";
    }
    
	/**
	 * Without this call producerPool stays null and close leaves every pool untouched.
	 */
	public void setProducerPool(JMSProducerPool producerPool) {
		this.producerPool = producerPool;
	}
}
