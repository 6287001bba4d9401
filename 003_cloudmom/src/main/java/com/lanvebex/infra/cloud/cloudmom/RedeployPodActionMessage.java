package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

/**
 * Pod action message asking for a pod redeploy. It adds no parameters of its own beyond those of
 * PodActionMessage.
 */
public class RedeployPodActionMessage extends PodActionMessage {

  //***********************************************************************************************
  // Constructors
  //***********************************************************************************************

  /**
   * Constructor exposed for deserialization purpose.
   *
   * @param message
   *           Associated message with class
   * @throws MOMException
   *           In case of incorrect message
   */
  protected RedeployPodActionMessage (MapMessage message) throws MOMException {
    // All content comes from the received map message; nothing is added here.
    super(message);
  }

  /**
   * Constructor exposed for serialization purpose.
   *
   * @param session
   *          The MOM hosting session of this message
   * @param podIp
   *         The pod ip
   * @throws MOMException
   *          In case of map message processing error
   */
  protected RedeployPodActionMessage (Session session, String podIp) throws MOMException {
    // Only the pod IP is stored, through PodActionMessage.
    super(session, podIp);
  }

  //***********************************************************************************************
  // Methods
  //***********************************************************************************************

  /**
   * Will generate an instance of RedeployPodActionMessage. Serializing a new message is the same as
   * using a specific and dedicated constructor.
   *
   * @param session
   *          The MOM hosting session of this message
   * @param podIp
   *         The pod ip
   * @return A new serialized message
   * @throws MOMException
   *           In case of map message processing error
   */
  public static RedeployPodActionMessage serialize (Session session, String podIp) throws MOMException {
    // Same as calling the session constructor directly.
    return new RedeployPodActionMessage(session, podIp);
  }

  /**
   * Will generate an instance of RedeployPodActionMessage from a MOM map message. De-serializing a
   * map message is the same as using a specific and dedicated constructor.
   *
   * @param message
   *          The MOM map message to de-serialize
   * @return A new de-serialized message
   * @throws MOMException
   *           In case of map message processing error
   */
  public static RedeployPodActionMessage deserialize (MapMessage message) throws MOMException {
    // Same as calling the MapMessage constructor directly.
    return new RedeployPodActionMessage(message);
  }

}
