/*
 * Wraps a JMS session together with the tenant and client id it was made for and forwards each
 * Session method to the wrapped session. Arguments and results are passed through unchanged, and
 * no method adds a check, a name prefix or a conversion. So messages, producers, consumers,
 * browsers, destinations and transactions behave exactly as they do on the wrapped session,
 * including the exceptions it throws.
 */
package com.lanvebex.infra.cloud.messaging;

import jakarta.jms.BytesMessage;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageListener;
import jakarta.jms.MessageProducer;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Queue;
import jakarta.jms.QueueBrowser;
import jakarta.jms.Session;
import jakarta.jms.StreamMessage;
import jakarta.jms.TemporaryQueue;
import jakarta.jms.TemporaryTopic;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;
import jakarta.jms.TopicSubscriber;

import java.io.Serializable;

/**
 * A session of the message bus for one tenant: the JMS session of the client's connection, with
 * the tenant and the client id it was made for. Every JMS call goes to that session.
 */
public class MessageBusSession implements Session {

    /**
     * Tenant the session was opened for, fixed at construction.
     */
    private final String tenantId;
    /**
     * Target of every forwarded call, never replaced after construction. Every message, producer
     * and consumer made here belongs to this JMS session.
     */
    private final Session session;
    /**
     * Client id of the connection the session came from, fixed at construction.
     */
    private final String clientId;

    /**
     * No argument is checked. A null session only fails, with NullPointerException, on the first
     * forwarded call.
     */
    public MessageBusSession(String tenantId, Session session, String clientId) {
        this.tenantId = tenantId;
        this.session = session;
        this.clientId = clientId;
    }

    /**
     * Each message factory returns a message of the wrapped session, ready for producers made from
     * the same session.
     */
    @Override
    public BytesMessage createBytesMessage() throws JMSException {
        return session.createBytesMessage();
    }

    @Override
    public MapMessage createMapMessage() throws JMSException {
        return session.createMapMessage();
    }

    @Override
    public Message createMessage() throws JMSException {
        return session.createMessage();
    }

    @Override
    public ObjectMessage createObjectMessage() throws JMSException {
        return session.createObjectMessage();
    }

    @Override
    public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
        return session.createObjectMessage(object);
    }

    @Override
    public StreamMessage createStreamMessage() throws JMSException {
        return session.createStreamMessage();
    }

    @Override
    public TextMessage createTextMessage() throws JMSException {
        return session.createTextMessage();
    }

    @Override
    public TextMessage createTextMessage(String text) throws JMSException {
        return session.createTextMessage(text);
    }

    @Override
    public boolean getTransacted() throws JMSException {
        return session.getTransacted();
    }

    @Override
    public int getAcknowledgeMode() throws JMSException {
        return session.getAcknowledgeMode();
    }

    /**
     * Commit and rollback act on the wrapped session's transaction. On a non-transacted session
     * JMS throws instead.
     */
    @Override
    public void commit() throws JMSException {
        session.commit();
    }

    @Override
    public void rollback() throws JMSException {
        session.rollback();
    }

    /**
     * Closes the wrapped session itself. Under JMS, its producers, consumers and browsers close
     * with it.
     */
    @Override
    public void close() throws JMSException {
        session.close();
    }

    /**
     * Forwards recover, which restarts delivery from the oldest unacknowledged message under JMS.
     */
    @Override
    public void recover() throws JMSException {
        session.recover();
    }

    @Override
    public MessageListener getMessageListener() throws JMSException {
        return session.getMessageListener();
    }

    @Override
    public void setMessageListener(MessageListener listener) throws JMSException {
        session.setMessageListener(listener);
    }

    /**
     * Forwards run, which JMS reserves for application servers.
     */
    @Override
    public void run() {
        session.run();
    }

    @Override
    public MessageProducer createProducer(Destination destination) throws JMSException {
        return session.createProducer(destination);
    }

    /**
     * Selector and noLocal flag reach the wrapped session unchanged, and each overload maps to the
     * same overload there.
     */
    @Override
    public MessageConsumer createConsumer(Destination destination) throws JMSException {
        return session.createConsumer(destination);
    }

    @Override
    public MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSException {
        return session.createConsumer(destination, messageSelector);
    }

    @Override
    public MessageConsumer createConsumer(Destination destination, String messageSelector, boolean noLocal) throws JMSException {
        return session.createConsumer(destination, messageSelector, noLocal);
    }

    /**
     * Shared consumers on the same topic and subscription name split its messages between them
     * under JMS. The name is passed as given.
     */
    @Override
    public MessageConsumer createSharedConsumer(Topic topic, String sharedSubscriptionName) throws JMSException {
        return session.createSharedConsumer(topic, sharedSubscriptionName);
    }

    @Override
    public MessageConsumer createSharedConsumer(Topic topic, String sharedSubscriptionName, String messageSelector) throws JMSException {
        return session.createSharedConsumer(topic, sharedSubscriptionName, messageSelector);
    }

    /**
     * Queue and topic names are passed exactly as given, without the tenant id.
     */
    @Override
    public Queue createQueue(String queueName) throws JMSException {
        return session.createQueue(queueName);
    }

    @Override
    public Topic createTopic(String topicName) throws JMSException {
        return session.createTopic(topicName);
    }

    /**
     * Durable subscriptions are identified under JMS by the subscription name and the connection's
     * client id. Both come from the wrapped session's side, since the name is forwarded unchanged.
     */
    @Override
    public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
        return session.createDurableSubscriber(topic, name);
    }

    @Override
    public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal) throws JMSException {
        return session.createDurableSubscriber(topic, name, messageSelector, noLocal);
    }

    @Override
    public MessageConsumer createDurableConsumer(Topic topic, String name) throws JMSException {
        return session.createDurableConsumer(topic, name);
    }

    @Override
    public MessageConsumer createDurableConsumer(Topic topic, String name, String messageSelector, boolean noLocal) throws JMSException {
        return session.createDurableConsumer(topic, name, messageSelector, noLocal);
    }

    @Override
    public MessageConsumer createSharedDurableConsumer(Topic topic, String name) throws JMSException {
        return session.createSharedDurableConsumer(topic, name);
    }

    @Override
    public MessageConsumer createSharedDurableConsumer(Topic topic, String name, String messageSelector) throws JMSException {
        return session.createSharedDurableConsumer(topic, name, messageSelector);
    }

    @Override
    public QueueBrowser createBrowser(Queue queue) throws JMSException {
        return session.createBrowser(queue);
    }

    @Override
    public QueueBrowser createBrowser(Queue queue, String messageSelector) throws JMSException {
        return session.createBrowser(queue, messageSelector);
    }

    /**
     * Temporary destinations last as long as the wrapped session's connection.
     */
    @Override
    public TemporaryQueue createTemporaryQueue() throws JMSException {
        return session.createTemporaryQueue();
    }

    @Override
    public TemporaryTopic createTemporaryTopic() throws JMSException {
        return session.createTemporaryTopic();
    }

    /**
     * Removes a durable subscription by the same name it was created with.
     */
    @Override
    public void unsubscribe(String name) throws JMSException {
        session.unsubscribe(name);
    }
}
