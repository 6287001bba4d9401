package com.lanvebex.infra.cloud.messaging;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;
import jakarta.jms.Session;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client to AMQP messaging service.
 */

public class MessageBusClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageBusClient.class);

    private Connection connection;
    private String brokerUrl;
    private String user;
    private String password;
    private String contextFactory;

    // verifyHostName is only appended to the broker url for ActiveMQ clients from v5.15.6 on
    // to do: if brokers versions could be different in failover, we need to add it on a case by case basis
    private static final String AMQ_VERIFYHOSTNAME_TITLE = "Apache ActiveMQ";
    private static final String AMQ_VERIFYHOSTNAME_VERSION = "5.15.6";

    /**
     * Apache ActiveMQ context factory
     */
    public static final String DEFAULT_CONTEXT_FACTORY =  "org.apache.activemq.jndi.ActiveMQInitialContextFactory";

    static final String DEFAULT_BROKER_URL = "tcp://localhost:61616";

    // default max reconnection attempts
    private static final int DEFAULT_RECONNECT_ATTEMPTS = 20;

    private static final int DEFAULT_SEND_TIMEOUT = 10 * 1000;

    /**
     * Create a new AMQP client.
     *
     * @param brokerUrl the AMQP broker URL, e.g. "amqp://192.168.33.10:5672"
     * @param user the user name for connecting
     * @param password the password for connecting
     * @throws javax.naming.NamingException
     */
    public MessageBusClient(String brokerUrl, String user, String password)
            throws JMSException, NamingException {
        this(brokerUrl, user, password, DEFAULT_CONTEXT_FACTORY, false);
    }

    public MessageBusClient(String brokerUrl, String user, String password, boolean infiniteReconnect)
            throws JMSException, NamingException {
        this(brokerUrl, user, password, DEFAULT_CONTEXT_FACTORY, infiniteReconnect);
    }

    public MessageBusClient(String brokerUrl, String user, String password, String contextFactory, boolean infiniteReconnect)
            throws JMSException, NamingException {
        this(brokerUrl, user, password, contextFactory, infiniteReconnect, DEFAULT_RECONNECT_ATTEMPTS);
    }

    public MessageBusClient(String brokerUrl, String user, String password, String contextFactory, boolean infiniteReconnect, int maxReconnects)
            throws JMSException, NamingException {
        // Order matters: the URL rebuild below looks up a ConnectionFactory through this context
        // factory.
        setContextFactory(contextFactory);
        setBrokerUrl(brokerUrl, infiniteReconnect, maxReconnects);
        this.user = user;
        this.password = password;
        // The connection is created here but not started. Call startConnection before consuming.
        openConnection();
    }

    public void openConnection() throws JMSException, NamingException {
        LOGGER.info(">openConnection");

        Hashtable hashtable = new Hashtable();
        hashtable.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
        hashtable.put(Context.PROVIDER_URL, brokerUrl);
        Context initialContext = new InitialContext(hashtable);
        ConnectionFactory factory = (ConnectionFactory) initialContext.lookup("ConnectionFactory");

        // Each call replaces the field without closing any connection it held before. user and
        // password are read here, so setUser and setPassword only take effect on the next open.
        connection = factory.createConnection(user, password);

        LOGGER.info("<openConnection");
    }

    /**
     * Start the client connection
     * @throws jakarta.jms.JMSException
     * @throws javax.naming.NamingException
     */
    public void startConnection() throws JMSException, NamingException {
        LOGGER.info(">startConnection");

        // A connection is opened lazily only when none exists. A closed connection is not
        // reopened.
        if (connection == null) {
            openConnection();
        }
        connection.start();

        LOGGER.info("<startConnection");
    }

    /**
     * Stop the client connection
     * @throws jakarta.jms.JMSException
     */
    public void stopConnection() throws JMSException {
        LOGGER.info(">stopConnection");

        connection.stop();

        LOGGER.info("<stopConnection");
    }

    /**
     * Close the client connection.
     * @throws jakarta.jms.JMSException
     */
    public void closeConnection() throws JMSException {
        LOGGER.info(">closeConnection");

        connection.close();

        LOGGER.info("<closeConnection");
    }

    /**
     *
     * @return the client connection
     * @throws jakarta.jms.JMSException
     */
    public Connection getConnection() throws JMSException {
        return connection;
    }

    /**
     * Get the broker URL used by the client to connect to the broker.
     * @return the AMQP service broker URL
     */
    public String getBrokerUrl() {
        return brokerUrl;
    }

    /**
     * Create an AMQP message bus session
     * @return MessageBusSession, a message bus AMQP session
     * @throws jakarta.jms.JMSException
     * @see MessageBusSession
     */
    public Session createSession() throws JMSException {
        // Uses no tenant, a non-transacted session and automatic acknowledgement.
        return createSession(null, false, Session.AUTO_ACKNOWLEDGE);
    }

    /**
     * Create an AMQP message bus session
     * @param tenantId unique tenant identifier
     * @return MessageBusSession, a message bus AMQP session
     * @throws jakarta.jms.JMSException
     * @see MessageBusSession
     */
    public Session createSession(String tenantId) throws JMSException {
        return createSession(tenantId, false, Session.AUTO_ACKNOWLEDGE);
    }

    /**
     * Create an AMQP message bus session
     * @param tenantId unique tenant identifier
     * @param transacted If true, the session is transacted.
     * @param acknowledgeMode Indicates whether the consumer or the client will acknowledge any messages it receives.
     * @return MessageBusSession, a message bus AMQP session
     * @throws jakarta.jms.JMSException
     * @see MessageBusSession
     */
    public Session createSession(String tenantId, boolean transacted, int acknowledgeMode)
            throws JMSException {
        LOGGER.info(">createSession tenantId={} transacted={} acknowledgeMode={}", tenantId, transacted, acknowledgeMode);

        // The session is wrapped with the tenant and the current client id. It needs the
        // connection created by openConnection.
        MessageBusSession session = new MessageBusSession(tenantId, connection.createSession(transacted, acknowledgeMode), getClientId());

        LOGGER.info("<createSession");

        return session;
    }

    /**
     * Sets and fixes the uri for failover connections
     * @param brokerUrl
     *      the uri to fix
     */
    protected void setBrokerUrl(String brokerUrl) throws NamingException {
        // This overload passes false for infiniteReconnect, so it uses the default attempt count.
        this.brokerUrl = rebuildFailoverUri(brokerUrl, false);
    }

    protected void setBrokerUrl(String brokerUrl, boolean infiniteReconnect) throws NamingException {
        setBrokerUrl(brokerUrl, infiniteReconnect, DEFAULT_RECONNECT_ATTEMPTS);
    }

    /**
     * Sets and fixes the uri for failover connections
     * @param brokerUrl
     *      the uri to fix
     * @param infiniteReconnect
     *      true if we want to try always to reconnect on the broker's URLs
     * @param maxReconnectAttempts
     *      the max number of reconnection attempts
     */
    protected void setBrokerUrl(String brokerUrl, boolean infiniteReconnect, int maxReconnectAttempts) throws NamingException {
        this.brokerUrl = rebuildFailoverUri(brokerUrl, infiniteReconnect, maxReconnectAttempts);
    }

    /**
     *
     * @return the user name
     */
    public String getUser() {
        return user;
    }

    /**
     *
     * @param user the user name
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     *
     * @param password the password
     */
    public void setPassword(String password) {
       this.password = password;
    }

    /**
     *
     * @return the AMQP connection context factory class name
     */
    public String getContextFactory() {
        return contextFactory;
    }

    /**
     *
     * @param contextFactory the AMQP connection context factory class name
     */
    public void setContextFactory(String contextFactory) {
        this.contextFactory = contextFactory;
    }

    /**
     * Rebuilds uri for failover option support
     * @param uri
     *      the uri to fix
     * @param infiniteReconnect
     *      true if we want to try always to reconnect on the broker's URLs
     */
    private String rebuildFailoverUri(String uri, boolean infiniteReconnect) throws NamingException {
           return rebuildFailoverUri(uri, infiniteReconnect, DEFAULT_RECONNECT_ATTEMPTS);
    }

    /**
     * Rebuilds uri for failover option support
     * @param uri
     *      the uri to fix
     * @param infiniteReconnect
     *      true if we want to try always to reconnect on the broker's URLs
     * @param maxReconnectAttempts
     *      the max number of reconnection attempts
     */
    private String rebuildFailoverUri(String uri, boolean infiniteReconnect, int maxReconnectAttempts) throws NamingException {
        LOGGER.info(">rebuildFailoverUri uri={} infiniteReconnect={} maxReconnects={}", uri, infiniteReconnect, maxReconnectAttempts);

        String result = uri;

        // -1 is sent when infiniteReconnect is true, whatever maxReconnectAttempts is.
        String reconnectAtemptExpression = infiniteReconnect ? "maxReconnectAttempts=-1" : "maxReconnectAttempts=" + maxReconnectAttempts;

        // the ssl variants come before ssl://, which they contain
        String[] schemes = {"tcp://", "stomp+ssl", "amqp+ssl", "ssl://", "stomp://"};

        String scheme = schemes[0];

        for (String s : schemes) {
            if (uri.indexOf(s) != -1) {
                scheme = s;
                break;
            }
        }

        // In the non-failover case these options are appended directly, so the URI is expected to
        // carry no query of its own.
        String connectionOptions = "?connectionTimeout=3000&soTimeout=60000&soWriteTimeout=60000";

        // check if verifyHostName can be added to broker url
        // Context factory is from the same package as the AMQ client
        // We need to instantiate a ConnectionFactory and retrieve package infos to get client version
        Hashtable hashtable = new Hashtable();
        hashtable.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
        Context initialContext = new InitialContext(hashtable);
        ConnectionFactory factory = (ConnectionFactory) initialContext.lookup("ConnectionFactory");

        String implTitle = factory.getClass().getPackage().getImplementationTitle();
        String implVersion = factory.getClass().getPackage().getImplementationVersion();

        // add verifyHostName only if client version is compatible (a jar whose manifest names
        // neither is not)
        if (AMQ_VERIFYHOSTNAME_TITLE.equals(implTitle) && implVersion != null && compareVersions(implVersion, AMQ_VERIFYHOSTNAME_VERSION) >= 0) {
            connectionOptions += "&verifyHostName=true";
        }

        // handle failover cases
        if (uri.startsWith("failover:(")) {
            // The reconnect options are added to the end of the query that follows ")?". This
            // happens before endParen is found, so the tail copied after the loop carries them.
            // With the defaults the tail of the example ends in
            // ")?x=1&maxReconnectAttempts=20&maxReconnectDelay=120000&jms.watchTopicAdvisories=false".
            uri += (uri.indexOf(")?") == -1 ? "?" : "&") + reconnectAtemptExpression + "&maxReconnectDelay=120000&jms.watchTopicAdvisories=false";
            String newUri = "failover:(";

            int endParen = uri.indexOf(")?");
            int schemeIndex = uri.indexOf(scheme);

            String prefix = "";
            // Each broker ends after its own port, before its options, a comma or the closing
            // parenthesis.
            Matcher brokerEnd = Pattern.compile("[?,)]").matcher(uri);

            while (schemeIndex != -1) {

                int brokerEndIndex = brokerEnd.find(schemeIndex) ? brokerEnd.start() : uri.length();
                newUri += prefix + uri.substring(schemeIndex,  brokerEndIndex) + connectionOptions;
                schemeIndex = uri.indexOf(scheme, brokerEndIndex);
                prefix = ",";
            }

            // The tail from ")?" on is copied unchanged, so options already on the failover URI
            // are kept.
            newUri += uri.substring(endParen);
            result = newUri;
        } else {
            // handle non failover cases
            result += connectionOptions;
        }

        LOGGER.info("<rebuildFailoverUri uri={}", result);

        return result;
    }

    /**
     * Compares dotted versions part by part as numbers, so 5.9.0 comes before 5.15.6, and 5.15.10
     * after it; a part's trailing text (6.1.0-SNAPSHOT) is left out.
     */
    static int compareVersions(String version, String other) {
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int diff = Integer.compare(versionPart(parts, i), versionPart(otherParts, i));
            if (diff != 0)
                return diff;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Under JMS the client id must be set before the connection is used for anything else, such as
     * creating a session or starting it.
     */
    public void setClientId(String clientId) throws JMSException {

        connection.setClientID(clientId);
    }

    public String getClientId() throws JMSException {

        return connection.getClientID();
    }
}
