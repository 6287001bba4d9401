package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.DeliveryMode;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageListener;
import jakarta.jms.MessageProducer;
import jakarta.jms.Queue;
import jakarta.jms.QueueConnection;
import jakarta.jms.QueueReceiver;
import jakarta.jms.QueueSession;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;
import jakarta.jms.TopicConnection;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class CloudMOM {

	private final static Logger LOGGER = LoggerFactory.getLogger(CloudMOM.class);

	public static final String pcAction = "action";

	private static final int MESSAGE_DEFAULT_TTL_IN_MS = 24 * 3600 * 1000;	// 24 h
	private static final int MESSAGE_DEFAULT_DELIVERY_MODE = DeliveryMode.PERSISTENT;
	private static final int DEFAULT_SEND_TIMEOUT = 10000;

	/**
	 * This fixes which of the topic or queue fields an instance fills. The getters switch on it.
	 */
	public enum DestinationType {topic, queue}	// MOM destination type: topic or queue
	DestinationType _destinationType = null;
	String _destinationName = null;
	boolean _isTemporaryDestination = false;
	String _url = null;
	String _factory = null;
	public enum PcTopics { // Declare the Topics
		tasksOrders("SvcCtrl.tasks.orders"),
		tasksOperations("SvcCtrl.tasks.operations"),
		tenants("SvcCtrl.tenants"),
		pods("SvcCtrl.pods"),
		taskPropagations("SvcCtrl.tasks.propagations"),
		podUpdatesSupervision("SvcCtrl.supervision.services"),
		tenantUpdatesSupervision("SvcCtrl.supervision.tenants");
		private final String fullName;
		PcTopics(String fullName) {
			this.fullName = fullName;
		}
		public String getFullName() {
			return fullName;
		}
	};

	public enum PcQueues { // Declare the Queues
		requests("SvcCtrl.requests"),
		failovers("SvcCtrl.operations"),
		/**
		 * Several queue names are the same as names in PcTopics. They stay separate because topic
		 * and queue destinations are looked up and created through different sessions.
		 */
		oa("SvcCtrl.tenants"),
		bck("SvcCtrl.pods"),
		odts("SvcCtrl.odts"),
		taskPropagations("SvcCtrl.tasks.propagations");
		private final String fullName;
		PcQueues(String fullName) {
			this.fullName = fullName;
		}
		public String getFullName() {
			return fullName;
		}
	};

	String _factoryName = "ConnectionFactory";	// We choose to use the short version syntax
	String _user;
	String _password;
	InitialContext _initialContext = null;
	Context _context = null;
	ConnectionFactory _connectionFactory = null;
	Session _topicSession = null;
	TopicConnection _topicConnection = null;
	QueueConnection _queueConnection = null;
	Topic _topic = null; 
	MessageConsumer _topicSubscriber = null;
	QueueSession _queueSession = null;
	Queue _queue = null;
	QueueReceiver _queueReceiver = null;
	MessageProducer _producer = null;
	private String _subscriberName; // Set by createTopicSubscriber

	/**
	 * Minimal constructor
	 * @param url
	 * @param factory
	 * @param destinationType
	 * @param destinationName
	 * @param user
	 * @param password
	 * @throws MOMException
	 */
	public CloudMOM(String url, String factory, DestinationType destinationType, String destinationName, String user, String password) throws MOMException {
		// This uses AUTO_ACKNOWLEDGE and 20 reconnect attempts, through the 7-argument
		// constructor.
		this(url,factory, destinationType, false, destinationName, user, password);
	}

	/**
	 * Minimal constructor with ack mode
	 * @param url
	 * @param factory
	 * @param destinationType
	 * @param destinationName
	 * @param user
	 * @param password
	 * @param ackMode
	 * @throws MOMException
	 */
	public CloudMOM(String url, String factory, DestinationType destinationType, String destinationName, String user, String password, int ackMode) throws MOMException {
		// The ackMode is passed but the reconnect count falls to the 1-attempt default of the
		// 9-argument constructor.
		this(url, factory, destinationType, false, destinationName, user, password, ackMode);
	}

	/**
	 * Basic constructor
	 * @param url
	 * @param factory
	 * @param isTemporary if the connection is temporary
	 * @param destinationType
	 * @param destinationName
	 * @param user
	 * @param password
	 * @param ackMode
	 * @throws MOMException
	 */
	public CloudMOM(String url, String factory, boolean isTemporary, DestinationType destinationType, String destinationName, String user, String password, int ackMode) throws MOMException {
		this(url, factory, destinationType, isTemporary, destinationName, user, password, ackMode);
	}

	/**
	 * Basic constructor with no ackMode
	 * @param url
	 * @param factory
	 * @param destinationType
	 * @param isTemporary if the connection is temporary
	 * @param destinationName
	 * @param user
	 * @param password
	 * @throws MOMException
	 */
	public CloudMOM(String url, String factory, DestinationType destinationType, boolean isTemporary, String destinationName, String user, String password) throws MOMException {
		_url = rebuildFailoverUri(url);
		_factory = factory;
		_isTemporaryDestination = isTemporary;
		_destinationName = (isTemporary) ? null : destinationName;	// don't connect to specific destination
		// Each constructor stores these fields before any init or lookup method runs, because
		// those methods read _url, _factory, _user, _password and _destinationName.
		_destinationType = destinationType;
		_user = user;
		_password = password;
		switch (destinationType) {
		case topic:
			initTopicConnection();
			if (isTemporary)
				createTemporaryTopic();
			else
				getOrCreateTopic();
			break;
		case queue:
			initQueueConnection();
			if (isTemporary)
				createTemporaryQueue();
			else
				getOrCreateQueue();
			break;
		default:
			break;
		}

	}

	/**
	 * Basic constructor with ackMode
	 * @param url
	 * @param factory
	 * @param destinationType
	 * @param isTemporary if the connection is temporary
	 * @param destinationName
	 * @param user
	 * @param password
	 * @param ackMode
	 * @throws MOMException
	 */
	public CloudMOM(String url, String factory, DestinationType destinationType, boolean isTemporary, String destinationName, String user, String password, int ackMode) throws MOMException {
		// The last argument is the maximum number of reconnect attempts, here 1. The 7-argument
		// constructor without ackMode uses 20 attempts and AUTO_ACKNOWLEDGE.
		this (url, factory, destinationType, isTemporary, destinationName, user, password, ackMode, 1);
	}

	/**
	 * Basic constructor with ackMode and max reconnect attempts
	 * @param url
	 * @param factory
	 * @param destinationType
	 * @param isTemporary if the connection is temporary
	 * @param destinationName
	 * @param user
	 * @param password
	 * @param ackMode
	 * @param nbMaxReconnectAttempts
	 * @throws MOMException
	 */
	public CloudMOM(String url, String factory, DestinationType destinationType, boolean isTemporary, String destinationName, String user, String password, int ackMode, int nbMaxReconnectAttempts) throws MOMException {
		_url = rebuildFailoverUri(url);
		_factory = factory;
		_isTemporaryDestination = isTemporary;
		// A temporary destination is created by the broker, so any given name is dropped. The logs
		// then show null as the destination.
		_destinationName = (isTemporary) ? null : destinationName;	// don't connect to specific destination
		_destinationType = destinationType;
		_user = user;
		_password = password;
		switch (destinationType) {
		case topic:
			initTopicConnection(ackMode, nbMaxReconnectAttempts);
			if (isTemporary)
				createTemporaryTopic();
			else
				getOrCreateTopic();
			break;
		case queue:
			initQueueConnection(ackMode, nbMaxReconnectAttempts);
			if (isTemporary)
				createTemporaryQueue();
			else
				getOrCreateQueue();
			break;
		default:
			break;
		}

	}

	/**
	 * For API consistency: return the Session according to our MOM type (Topic or Queue)
	 * @return
	 */
	public Session getSession() {
		switch (_destinationType) {
		case topic:	
			return _topicSession;
		case queue:
			return _queueSession;
		}
		// Only reached for a type not listed above, since a null _destinationType makes the switch
		// throw.
		return null;
	}

	/**
	 * For API consistency: return the Destination according to our MOM type (Topic or Queue)
	 * @return
	 */
	public Destination getDestination() {
		switch (_destinationType) {
		case topic:	
			return _topic;
		case queue:
			return _queue;
		}
		return null;
	}

	/**
	 * The failover url with the connection options: appended to its query part, or starting one.
	 */
	private String urlWithOptions(String options) {
		return _url+(_url.contains(")?") ? "&" : "?")+options;
	}

	/**
	 * Initialize Topic connection
	 * @throws MOMException
	 */
	private void initTopicConnection(int ackmode, int nbMaxReconnectAttempts) throws MOMException {
		LOGGER.info(">initTopicConnection Topic={} ackMode={}", _destinationName, ackmode);
		try {
			Hashtable<String,String> env = new Hashtable<String,String>();
			// Load the properties
			env.put(Context.INITIAL_CONTEXT_FACTORY, _factory);
			// The options join the ")?..." tail that rebuildFailoverUri keeps (see urlWithOptions).
			// The wait between reconnects is capped at 120000 ms (2 min).
			env.put(Context.PROVIDER_URL, urlWithOptions("maxReconnectAttempts="+String.valueOf(nbMaxReconnectAttempts)+"&maxReconnectDelay=120000&jms.watchTopicAdvisories=false"));
			_initialContext = new InitialContext(env);
			//Lookup the connection factory in JNDI
			_connectionFactory = (ConnectionFactory)_initialContext.lookup(_factoryName);
			//Create a connection
			_topicConnection = (TopicConnection)_connectionFactory.createConnection(_user, _password);
			//Generate a unique ID
			long tid = Thread.currentThread().getId();
			// The client ID joins the user, a timestamped UUID and the thread id. The broker
			// rejects a second connection with an ID already in use, so each instance needs a
			// distinct value.
			String cid = _user + "-" + MOMUtils.generateTimestampedUUID() + "-" + tid;
			LOGGER.info("=>initTopicConnection clientID: " + cid);
			// JMS requires the client ID to be set right after the connection is created, before
			// start or any session. A durable subscriber in createTopicSubscriber also depends on
			// it.
			_topicConnection.setClientID(cid);
			_topicConnection.start();
			// The session is not transacted. The no-argument overloads pass
			// Session.AUTO_ACKNOWLEDGE.
			_topicSession = _topicConnection.createTopicSession(false, ackmode);
		} catch (JMSException e) {
			throw new MOMException("initTopicConnection JMSException : "+e.getMessage(), e);
		} catch (NamingException e) {
			throw new MOMException("initTopicConnection NamingException : "+e.getMessage(), e);
		}

		LOGGER.info("<initTopicConnection");
	}

	private void initTopicConnection(int ackmode) throws MOMException {
		LOGGER.info(">initTopicConnection Topic={} ackMode={}", _destinationName, ackmode);
		try {
			Hashtable<String,String> env = new Hashtable<String,String>();
			// Load the properties
			env.put(Context.INITIAL_CONTEXT_FACTORY, _factory);
			// This overload always allows 20 reconnect attempts. The 9-argument constructor path
			// passes its own count instead, which defaults to 1 through the 8-argument
			// constructor.
			env.put(Context.PROVIDER_URL, urlWithOptions("maxReconnectAttempts=20&maxReconnectDelay=120000&jms.watchTopicAdvisories=false"));
			_initialContext = new InitialContext(env);
			//Lookup the connection factory in JNDI
			_connectionFactory = (ConnectionFactory)_initialContext.lookup(_factoryName);
			//Create a connection
			_topicConnection = (TopicConnection)_connectionFactory.createConnection(_user, _password);
			//Generate a unique ID
			long tid = Thread.currentThread().getId();
			String cid = _user + "-" + MOMUtils.generateTimestampedUUID() + "-" + tid;
			LOGGER.info("=>initTopicConnection clientID: " + cid);
			_topicConnection.setClientID(cid);
			_topicConnection.start();
			_topicSession = _topicConnection.createTopicSession(false, ackmode);
		} catch (JMSException e) {
			throw new MOMException("initTopicConnection JMSException : "+e.getMessage(), e);
		} catch (NamingException e) {
			throw new MOMException("initTopicConnection NamingException : "+e.getMessage(), e);
		}

		LOGGER.info("<initTopicConnection");
	}

	private void initTopicConnection() throws MOMException {
		initTopicConnection(Session.AUTO_ACKNOWLEDGE);
	}


	/**
	 * Initialize Queue connection
	 * @throws MOMException
	 */
	private void initQueueConnection(int ackMode) throws MOMException {
		// TODO: factorize code with initTopicConnection
		LOGGER.info(">initQueueConnection Queue={} ackMode={}", _destinationName, ackMode);
		try {
			Hashtable<String,String> env = new Hashtable<String,String>();
			// Load the properties
			env.put(Context.INITIAL_CONTEXT_FACTORY, _factory);
			env.put(Context.PROVIDER_URL, urlWithOptions("maxReconnectAttempts=20&maxReconnectDelay=120000&jms.watchTopicAdvisories=false"));
			_initialContext = new InitialContext(env);
			//Lookup the connection factory in JNDI
			_connectionFactory = (ConnectionFactory)_initialContext.lookup(_factoryName);
			//Create a connection
			_queueConnection = (QueueConnection)_connectionFactory.createConnection(_user, _password);
			//Generate a unique ID
			long tid = Thread.currentThread().getId();
			String cid = _user + "-" + MOMUtils.generateTimestampedUUID() + "-" + tid;
			LOGGER.info("=>initQueueConnection clientID: " + cid);
			_queueConnection.setClientID(cid);
			_queueConnection.start();
			_queueSession = _queueConnection.createQueueSession(false, ackMode);
		} catch (JMSException e) {
			throw new MOMException("initQueueConnection JMSException : "+e.getMessage(), e);
		} catch (NamingException e) {
			throw new MOMException("initQueueConnection NamingException : "+e.getMessage(), e);
		}

		LOGGER.info("<initQueueConnection");
	}

	/**
	 * Initialize Queue connection
	 * @throws MOMException
	 */
	private void initQueueConnection(int ackMode, int nbMaxReconnectAttempts) throws MOMException {
		// TODO: factorize code with initTopicConnection
		LOGGER.info(">initQueueConnection Queue={} ackMode={} maxReconnectAttempts={}", _destinationName, ackMode, nbMaxReconnectAttempts);
		try {
			Hashtable<String,String> env = new Hashtable<String,String>();
			// Load the properties
			env.put(Context.INITIAL_CONTEXT_FACTORY, _factory);
			env.put(Context.PROVIDER_URL, urlWithOptions("maxReconnectAttempts="+String.valueOf(nbMaxReconnectAttempts)+"&maxReconnectDelay=120000&jms.watchTopicAdvisories=false"));
			_initialContext = new InitialContext(env);
			//Lookup the connection factory in JNDI
			_connectionFactory = (ConnectionFactory)_initialContext.lookup(_factoryName);
			//Create a connection
			_queueConnection = (QueueConnection)_connectionFactory.createConnection(_user, _password);
			//Generate a unique ID
			long tid = Thread.currentThread().getId();
			String cid = _user + "-" + MOMUtils.generateTimestampedUUID() + "-" + tid;
			LOGGER.info("=>initQueueConnection clientID: " + cid);
			_queueConnection.setClientID(cid);
			_queueConnection.start();
			_queueSession = _queueConnection.createQueueSession(false, ackMode);
		} catch (JMSException e) {
			throw new MOMException("initQueueConnection JMSException : "+e.getMessage(), e);
		} catch (NamingException e) {
			throw new MOMException("initQueueConnection NamingException : "+e.getMessage(), e);
		}

		LOGGER.info("<initQueueConnection");
	}

	private void initQueueConnection() throws MOMException {
		initQueueConnection(Session.AUTO_ACKNOWLEDGE);
	}

	/**
	 * Get the Topic or create it
	 * @throws MOMException
	 */
	private void getOrCreateTopic() throws MOMException {
		LOGGER.info(">getOrCreateTopic");
		// A null name only occurs for temporary destinations, but those never call this method, so
		// it leaves _topic null.
		if (_destinationName == null) {	// special case
			_topic = null;
		} else {
			try {
				// A name bound in JNDI is used first. Only NameNotFoundException falls back to
				// creating the topic through the session; any other naming error is rethrown.
				_topic = (Topic)_initialContext.lookup(_destinationName);
			} catch (NamingException e) {
				if (e instanceof NameNotFoundException) {	// expected: topic not created
					// topic doesn't exist 
					try {
						_topic = _topicSession.createTopic(_destinationName);
					} catch (JMSException e1) {
						throw new MOMException("getOrCreateTopic JMSException : "+e1.getMessage(), e1);
					}
				} else {
					throw new MOMException("getOrCreateTopic NamingException : "+e.getMessage(), e);
				}
			}
		}
		LOGGER.info("<getOrCreateTopic");
	}

	/**
	 * Create a temporary topic
	 * @throws MOMException
	 */
	private void createTemporaryTopic() throws MOMException {
		LOGGER.info(">createTemporaryTopic");
		try {
			_topic = _topicSession.createTemporaryTopic();
		} catch (JMSException e) {
			throw new MOMException("createTemporaryTopic JMSException : "+e.getMessage(), e);
		}
		LOGGER.info("<createTemporaryTopic");
	}

	/**
	 * Get the Queue, if it doesn't exist, create it
	 * @throws MOMException
	 */
	private void getOrCreateQueue() throws MOMException {
		LOGGER.info(">getOrCreateQueue");
		if (_destinationName == null) {	// special case
			_queue = null;
		} else {
			try {
				// Same rule as getOrCreateTopic: a JNDI binding wins, and only a missing name
				// leads to session creation.
				_queue = (Queue)_initialContext.lookup(_destinationName);
			} catch (NamingException e) {
				if (e instanceof NameNotFoundException) {	// expected: queue not created
					// queue doesn't exist
					try {
						_queue = _queueSession.createQueue(_destinationName);
					} catch (JMSException e1) {
						throw new MOMException("getOrCreateQueue JMSException : "+e1.getMessage(), e1);
					}
				} else {
					throw new MOMException("getOrCreateQueue NamingException : "+e.getMessage(), e);
				}
			}
		}
		LOGGER.info("<getOrCreateQueue");
	}

	/**
	 * Create temporary queue 
	 * @throws MOMException
	 */
	private void createTemporaryQueue() throws MOMException {
		LOGGER.info(">createTemporaryQueue");
		try {
			_queue = _queueSession.createTemporaryQueue();
		} catch (JMSException e) {
			throw new MOMException("createTemporaryQueue JMSException : "+e.getMessage(), e);
		}
		LOGGER.info("<createTemporaryQueue");
	}

	/**
	 * Topic subscriber with no selectors.
	 * Despite its name, creates a non durable subscriber.
	 * 
	 * @param subscriberName
	 * @param listener
	 * @throws MOMException
	 */
	@Deprecated
	public void createTopicDurableSubscriber(String subscriberName, MessageListener listener) throws MOMException {
		createTopicSubscriber(subscriberName, listener, false);
	}

	/**
	 * Creates a JMS topic with a subscriber of the supplied name.
	 * Uses a non durable subscriber (no message cached, unsubscribed on shutdown)
	 *
	 * @param subscriberName the name of the subscriber.
	 * @param listener
	 * @throws MOMException
	 */
	public void createTopicSubscriber(String subscriberName, MessageListener listener) throws MOMException {
		createTopicSubscriber(subscriberName, listener, false);
	}

	/**
	 * Creates a JMS topic with a subscriber of the supplied name,
	 * durable or non durable.
	 * 
	 * @param subscriberName the name of the subscriber
	 * @param listener the {@link MessageListener} implementation which handles the messages
	 * @param isDurable if the subscriber is durable
	 * @throws MOMException
	 */
	public void createTopicSubscriber(String subscriberName, MessageListener listener, boolean isDurable) throws MOMException {
		// TODO: add selector through JMSCorrelationID (pcActionID, to be implemented in API) 
		LOGGER.info(">createTopicSubscriber name {}, isDurable {}", subscriberName, isDurable);
		_subscriberName = subscriberName;
		// The name is stored before this check, so closeAll may later see a name even when this
		// call throws.
		if (_destinationType == DestinationType.queue) {
			throw new MOMException("createTopicSubscriber : trying to create a Topic subscriber on a Queue MOM", MOMException.errorCode.UserError);
		}

		try {
			if (isDurable) {
				// A durable subscription is keyed by the client ID set in initTopicConnection plus
				// subscriberName.
				_topicSubscriber = _topicSession.createDurableSubscriber(_topic, subscriberName);
			} else {
				_topicSubscriber = _topicSession.createConsumer(_topic);
			}
			// With a null listener, messages must be pulled through getTopicSubscriber().
			if (listener != null) {
				_topicSubscriber.setMessageListener(listener);
			}
		} catch (JMSException e) {
			throw new MOMException("createTopicSubscriber JMSException : "+e.getMessage(), e);
		}
		LOGGER.info("<createTopicSubscriber");
	}

	public MessageConsumer getTopicSubscriber() {
		return _topicSubscriber;
	}

	/**
	 * Create a receiver on the queue _destination
	 * @param listener MessageListener, associated with the receiver
	 * @throws MOMException
	 */
	public void createQueueReceiver(MessageListener listener) throws MOMException {
		LOGGER.info(">createQueueReceiver destination={}", _destinationName);
		if (_destinationType == DestinationType.topic) {
			throw new MOMException("createQueueReceiver : trying to create a Queue receiver on a Topic MOM", MOMException.errorCode.UserError);
		}
		try {
			_queueReceiver = _queueSession.createReceiver(_queue);
			// With a null listener, messages must be pulled through getQueueReceiver().
			if (listener != null)
				_queueReceiver.setMessageListener(listener);
		} catch (JMSException e) {
			throw new MOMException("createQueueReceiver JMSException : "+e.getMessage(), e);
		}
		LOGGER.info("<createQueueReceiver");
	}

	public QueueReceiver getQueueReceiver() {
		return _queueReceiver;
	}

	/**
	 * Create a producer on the topic _destination
	 * @throws MOMException
	 */
	private void createTopicProducer(int deliveryMode) throws MOMException {
		LOGGER.info(">createTopicProducer destination={}", _destinationName);
		try {
			_producer = _topicSession.createProducer(_topic);
			_producer.setDeliveryMode(deliveryMode);
			// Messages expire 24 h (86,400,000 ms) after sending unless a send overload gives its
			// own ttl.
			_producer.setTimeToLive(MESSAGE_DEFAULT_TTL_IN_MS);
		} catch (JMSException e) {
			throw new MOMException("createTopicProducer JMSException : "+e.getMessage(), e);
		}
		LOGGER.info("<createTopicProducer");
	}

	/**
	 * Create a producer on the queue _destination
	 * @throws MOMException
	 */
	private void createQueueProducer(int deliveryMode) throws MOMException {
		LOGGER.info(">createQueueProducer destination={}", _destinationName);
		try {
			_producer = _queueSession.createProducer(_queue);
			_producer.setDeliveryMode(deliveryMode);
			_producer.setTimeToLive(MESSAGE_DEFAULT_TTL_IN_MS);
		} catch (JMSException e) {
			throw new MOMException("createQueueProducer JMSException : "+e.getMessage(), e);
		}
		LOGGER.info("<createQueueProducer");
	}

	/**
	 * Link our producer to the _destinationType (topic or queue)
	 * @throws MOMException
	 */
	public void createProducer() throws MOMException {
		createProducer(MESSAGE_DEFAULT_DELIVERY_MODE);
	}

	/**
	 * Link our producer to the _destinationType (topic or queue)
	 * @param deliveryMode
	 * @throws MOMException
	 */
	public void createProducer(int deliveryMode) throws MOMException {
		LOGGER.info(">createProducer deliveryMode={}", deliveryMode);
		// Any type other than topic leads to a queue producer.
		if (_destinationType == DestinationType.topic)
			createTopicProducer(deliveryMode);
		else
			createQueueProducer(deliveryMode);
		LOGGER.info("<createProducer");
	}

	public MessageProducer getProducer() {
		return this._producer;
	}

	/**
	 * Close all the topic and queue MOM connections
	 * @throws MOMException
	 */
	public void closeAll() throws MOMException {
		LOGGER.info(">closeAll destination={}", _destinationName);
		try {
			if (_topicSession != null) {
				if (_topicSubscriber != null) {
					// The subscriber is closed only when a non-empty name was recorded. A close
					// failure is printed and not thrown, so the sessions and connections below
					// still close.
					if (_subscriberName != null && !_subscriberName.isEmpty()) {
						try {
							_topicSubscriber.close();
						} catch (Exception e) {
							System.err.println("There was an error while trying to unsubscribe from " + this._subscriberName + ": ");
						}
					}
				}
				// Sessions close before their connections. Each part is skipped when null, so this
				// also works on a partly built instance.
				_topicSession.close();
			}
			if (_queueSession != null) {
				_queueSession.close();
			}
			if (_topicConnection != null)
				_topicConnection.close();
			if (_queueConnection != null)
				_queueConnection.close();
		} catch (JMSException e) {
			throw new MOMException("closeAll JMSException : " + e.getMessage(), e);
		}
		LOGGER.info("<closeAll");
	}

	/**
	 * Send a MapMessage
	 * @param msg MOM map message
	 * @throws MOMException
	 */
	public void sendMapMessage(MomMapMessage msg) throws MOMException {
		LOGGER.info(">sendMapMessage destination={} msg={}", _destinationName, msg);
		try {
			// createProducer must have been called first, since _producer is only set there.
			_producer.send(msg.getMapMessage());
		} catch (JMSException e) {
			throw new MOMException("sendMapMessage JMSException : "+e.getMessage(), e);
		}
		LOGGER.info("<sendMapMessage");
	}

	/**
	 * Send a MapMessage with specific time to live
	 * @param msg MOM map message
	 * @param ttl time to live
	 * @throws MOMException
	 */
	public void sendMapMessage(MomMapMessage msg, int ttl) throws MOMException {
		LOGGER.info(">sendMapMessage destination={} msg={} ttl={}", _destinationName, msg, ttl);
		try {
			// Only the time to live changes for this send. The delivery mode and priority come
			// from the producer.
			_producer.send(msg.getMapMessage(), _producer.getDeliveryMode(), _producer.getPriority(), ttl);
		} catch (JMSException e) {
			throw new MOMException("sendMapMessage JMSException : "+e.getMessage(), e);
		}
		LOGGER.info("<sendMapMessage");
	}

	/**
	 * Send a TextMessage
	 * @param msg MOM text message
	 * @throws MOMException
	 */
	public void sendTextMessage(TextMessage msg) throws MOMException {
		LOGGER.info(">sendTextMessage destination={} msg={}", _destinationName, msg);
		try {
			_producer.send(msg);
		} catch (JMSException e) {
			throw new MOMException("There were problems sending the message: " + e.getMessage(), e);
		}
		LOGGER.info("<sendTextMessage");
	}

	/**
	 * Send a Text Message with specific time to live
	 * @param msg text message
	 * @param ttl time to live
	 * @throws MOMException
	 */
	public void sendTextMessage(TextMessage msg, int ttl) throws MOMException {
		LOGGER.info(">sendTextMessage destination={} msg={} ttl={}", _destinationName, msg, ttl);
		try {
			_producer.send(msg, _producer.getDeliveryMode(), _producer.getPriority(), ttl);
		} catch (JMSException e) {
			throw new MOMException("There were problems sending the message: " + e.getMessage(), e);
		}
		LOGGER.info("<sendTextMessage");
	}

	/**
	 * Send a reply map message to the request reply queue (JMSReplyTo)
	 * @param reply MOM map message
	 * @param request MOM message
	 * @throws MOMException
	 */
	public void sendReplyMapMessage(MomMapMessage reply, Message request) throws MOMException {
		LOGGER.info(">sendReplyMapMessage");
		try {
			// The request's correlation ID is copied so the requester can match the reply to its
			// request.
			reply.getMapMessage().setJMSCorrelationID(request.getJMSCorrelationID());
			// The reply goes to the request's JMSReplyTo destination, not to this instance's
			// destination, so through a producer bound to no destination.
			MessageProducer replyProducer = getSession().createProducer(null);
			replyProducer.send(request.getJMSReplyTo(), reply.getMapMessage());
			replyProducer.close();
		} catch (JMSException e) {
			throw new MOMException("sendReplyMapMessage JMSException : "+e.getMessage(), e);
		}
		LOGGER.info("<sendReplyMapMessage");
	}

	/**
	 * Send a reply map message to the request reply queue (JMSReplyTo)
	 * with specific time to live
	 * @param reply MOM map message
	 * @param request MOM message
	 * @param ttl time to live
	 * @throws MOMException
	 */
	public void sendReplyMapMessage(MomMapMessage reply, Message request, int ttl) throws MOMException {
		LOGGER.info(">sendReplyMapMessage");
		try {
			reply.getMapMessage().setJMSCorrelationID(request.getJMSCorrelationID());
			MessageProducer replyProducer = getSession().createProducer(null);
			replyProducer.send(request.getJMSReplyTo(), reply.getMapMessage(), _producer.getDeliveryMode(), _producer.getPriority(), ttl);
			replyProducer.close();
		} catch (JMSException e) {
			throw new MOMException("sendReplyMapMessage JMSException : "+e.getMessage(), e);
		}
		LOGGER.info("<sendReplyMapMessage");
	}

	/**
	 * reconstruct a failover uri from an ordinary one
	 * @param url fake/incomplete url
	 * @return failover url
	 */
	private static String rebuildFailoverUri(String url) {
		LOGGER.info(">rebuildFailoverUri");
		String pcUrl = url;
		// the ssl variants come before ssl://, which they contain
		String[] url_patterns = {"tcp://","stomp+ssl","amqp+ssl","ssl://","stomp://"};
		String urlPatternUsed = url_patterns[0];
		for (String urlp : url_patterns) {
			if (url.indexOf(urlp) != -1) {
				urlPatternUsed = urlp;
				break;
			}
		}
		// Each broker entry ends after its own port, before its options, a comma or the closing
		// parenthesis.
		Matcher entryEnd = Pattern.compile("[?,)]").matcher(url);
		try {
			pcUrl = "failover:(";
			String separator = "";
			int queryParamposition = url.indexOf(")?");
			int urlProtocolPosition = url.indexOf(urlPatternUsed);
			while(urlProtocolPosition != -1) {
				int endCurrentURL = entryEnd.find(urlProtocolPosition) ? entryEnd.start() : url.length();
				pcUrl += separator + url.substring(urlProtocolPosition, endCurrentURL) + "?connectionTimeout=3000";
				urlProtocolPosition = url.indexOf(urlPatternUsed, endCurrentURL);
				separator = ",";
			}
			// A url without query parameters only needs its closing parenthesis.
			pcUrl += queryParamposition == -1 ? ")" : url.substring(queryParamposition);
		} catch (Exception e) {
			System.err.println("Error parsing the connection uri");
			e.printStackTrace(System.err);
		}
		LOGGER.info("<rebuildFailoverUri");
		return pcUrl;
	}

	/**
	 * For API consistency: return the Connection according to our MOM type (Topic or Queue)
	 * @return Connection
	 */
	public Connection getConnection() {
		switch (_destinationType) {
		case topic:	
			return _topicConnection;
		case queue:
			return _queueConnection;
		}
		// Only reached if _destinationType is null, in which case the switch above would already
		// have thrown.
		return _queueConnection;
	}

	/**
	 * No redelivery policy is applied on the connection.
	 * 
	 * @param ackMode {@link jakarta.jms.Session} acknowledgment mode
	 * @param nbMaxReconnectAttempts
	 * @return always true
	 */
	public boolean applyRedeliveryPolicyOnConnection(int ackMode, int nbMaxReconnectAttempts) {
		// This does not touch the connection and ignores both arguments.
		return true;
	}
}
