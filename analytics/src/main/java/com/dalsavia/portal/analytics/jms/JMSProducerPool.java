/*
 * Pools JMS producers and sends messages on a fixed two-thread executor. startup must run before
 * send: it fills the idle queue with producers from the manager, each bound to this pool, then
 * creates the executor. send queues a task that borrows a producer, sends the message and returns
 * the producer, moving it from the idle queue to the active set and back. shutdown stops the
 * executor, waits up to a minute, then closes whatever producers are idle.
 */
package com.dalsavia.portal.analytics.jms;

import com.dalsavia.portal.analytics.common.PortalException;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMSProducerPool {

	private static final Logger logger = LoggerFactory.getLogger(JMSProducerPool.class.getCanonicalName());

	/**
	 * Idle producers ready to lend; capacity is PRODUCER_COUNT.
	 */
	private ArrayBlockingQueue<JMSProducer> m_producers;
	/**
	 * Producers currently lent to a running task.
	 */
	private ConcurrentLinkedQueue<JMSProducer> m_activeProducers;
	private ThreadPoolExecutor m_pooledExecutor;
	private JMSPubSubManager m_pubSubManager;
	private static final int PRODUCER_COUNT = 2;

	public JMSProducerPool(JMSPubSubManager manager) {
		this.m_pubSubManager = manager;
	}

	public void startup() {
		logger.debug("Initializing ProducerPool with size " + " " + PRODUCER_COUNT);
		this.m_producers = new ArrayBlockingQueue<>(PRODUCER_COUNT);
		this.m_activeProducers = new ConcurrentLinkedQueue<>();
		for (int i = 0; i < PRODUCER_COUNT; i++) {
			JMSProducer producer = m_pubSubManager.createProducer();
			producer.setProducerPool(this);
			m_producers.add(producer);
		}
		// Core and maximum size are both PRODUCER_COUNT, so at most two sends run at once and
		// extra tasks wait in the unbounded LinkedBlockingQueue instead of being rejected; the
		// keep-alive has no effect because no thread is above the core size.
		m_pooledExecutor = new ThreadPoolExecutor(PRODUCER_COUNT, PRODUCER_COUNT, 1440, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
		logger.debug("ProducerPool Initialized.");
	}

	public void send(String destination, String message) throws PortalException {
		// Returns once the task is queued, before anything is sent; send failures are only logged
		// inside the task and never reach the caller.
		m_pooledExecutor.execute(new MessageSendTask(destination, message));
	}

	/**
	 * Takes an idle producer if there is one; otherwise it creates a new one while fewer than
	 * PRODUCER_COUNT are active, or blocks in take until one is released. Example: with both
	 * producers active and the idle queue empty, a third task waits here.
	 */
	private JMSProducer getProducer() throws Exception {
		JMSProducer producer = m_producers.poll();
		if (producer == null) {
			if (m_activeProducers.size() < PRODUCER_COUNT) {
				producer = m_pubSubManager.createProducer();
				producer.setProducerPool(this);
			} else {
				producer = m_producers.take();
			}
		}
		m_activeProducers.add(producer);
		return producer;
	}

	/**
	 * Only a producer found in the active set goes back to the idle queue, so a second release, or
	 * a release after removeProducer, does nothing.
	 */
	public void releaseProducer(JMSProducer producer) {
		if (m_activeProducers.remove(producer)) {
			m_producers.add(producer);
		}
	}

	/**
	 * Drops the producer from both collections so it is never lent again; it does not close it.
	 */
	public void removeProducer(JMSProducer producer) {
		m_activeProducers.remove(producer);
		m_producers.remove(producer);
	}

	public void shutdown() {
		m_pooledExecutor.shutdown();
		try {
			boolean terminated = m_pooledExecutor.awaitTermination(1 * 60, TimeUnit.SECONDS);
			logger.info("Producer pool terminated=" + terminated);
		} catch (InterruptedException e) {
			logger.error("Exception in JMSProducer Shutdown: " + e.getMessage(), e);
		}

		JMSProducer producer;
		// Only producers sitting in the idle queue at this point are closed.
		while ((producer = m_producers.poll()) != null) {
			try {
				producer.close();
			} catch (Exception e) {
				logger.error("Exception in JMSProducer while closing: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Runs on the executor; the finally block releases the producer whether or not the send
	 * succeeds, and catching Throwable keeps any error from leaving run.
	 */
	class MessageSendTask implements Runnable {
		private String m_topicName;
		private String m_message;

		public MessageSendTask(String topicName, String message) {
			this.m_topicName = topicName;
			this.m_message = message;
		}

		@Override
		public void run() {
			JMSProducer producer = null;
			try {
				producer = getProducer();
				producer.send(m_topicName, m_message);
			} catch (Throwable thr) {
				logger.error("Error sending message. Error : " + thr.getMessage(), thr);
				return;
			} finally {
				if (producer != null) {
					releaseProducer(producer);
				}
			}
		}
	}
}
