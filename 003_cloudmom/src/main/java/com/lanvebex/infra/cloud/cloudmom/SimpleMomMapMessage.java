package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.JMSException;
import jakarta.jms.Session;

/**
 * Class factorizing the simple actions and/or messages of the application. All this message types
 * are for the following aspects : - No parameters - The base parameters only (user id, session id,
 * service name and cluster id)
 */
public class SimpleMomMapMessage extends MomMapMessage {

  //***********************************************************************************************
  // Constructors
  //***********************************************************************************************

  /**
   * Constructor for message de-serialization. Needed to find again the session id and other
   * information about user and context.
   *
   * @param session The session in which the message is created.
   * @throws MOMException In case a problem occurred constructing the message.
   */
  protected SimpleMomMapMessage (Session session) throws MOMException {
    // No base parameters are written, so toString on such a message concatenates whatever
    // getString returns for the four absent keys.
    super(session);
  }

  /**
   * Constructor for message serialization. Needed to find again the session id and other
   * information about user and context that will be associated with the MOM message that will
   * contain them.
   *
   * @param session The session in which the message is created.
   * @throws MOMException In case a problem occurred constructing the message.
   */
  protected SimpleMomMapMessage (Session session, String userId, String sessionId, String serviceName, String clusterId)
      throws MOMException {
    super(session);
    // JMS failures are wrapped in MOMException, so callers handle a single checked exception type.
    try {
      _mapMessage.setString(SessionMessageUtil.SessionMessagingParameters.USER_ID.getFullName(), userId);
      _mapMessage.setString(SessionMessageUtil.SessionMessagingParameters.SESSION_ID.getFullName(), sessionId);
      _mapMessage.setString(SessionMessageUtil.SessionMessagingParameters.SERVICE_NAME.getFullName(), serviceName);
      _mapMessage.setString(SessionMessageUtil.SessionMessagingParameters.CLUSTER_ID.getFullName(), clusterId);
    } catch (JMSException e) {
      throw new MOMException("There was a problem constructing the message", e);
    }
  }
  
  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString () {
    try {
      // The four IDs are joined with no separator, for example "u1"+"s2"+"svc"+"c3" gives
      // "u1s2svcc3".
      return _mapMessage.getString(SessionMessageUtil.SessionMessagingParameters.USER_ID.getFullName())
             + _mapMessage.getString(SessionMessageUtil.SessionMessagingParameters.SESSION_ID.getFullName())
             + _mapMessage.getString(SessionMessageUtil.SessionMessagingParameters.SERVICE_NAME.getFullName())
             + _mapMessage.getString(SessionMessageUtil.SessionMessagingParameters.CLUSTER_ID.getFullName());
    } catch (JMSException e) {
      // A JMS failure while reading produces this fixed text instead of an exception.
      return "CorruptedMessage";
    }
  }
}
