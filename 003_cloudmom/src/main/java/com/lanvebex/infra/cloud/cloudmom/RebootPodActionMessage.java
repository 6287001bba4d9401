package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

/**
 * Pod action message that asks for a pod reboot. Its "rebootType" parameter holds the name() of
 * one RebootType constant.
 */
public class RebootPodActionMessage extends PodActionMessage {

  //***********************************************************************************************
  // Constants and Data Members
  //***********************************************************************************************

  /**
   * The possible values for the parameter "rebootType" of the RebootPod action message.
   */
  public enum RebootType {
    /**
     * Constants travel as their name() strings, so renaming one changes the value on the wire and
     * breaks readers that expect the old name.
     */
    NORMAL,
    COLD
  }

  /**
   * The message parameter that can only take a value in RebootType.
   */
  private static final String REBOOT_TYPE = "rebootType";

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
  protected RebootPodActionMessage (MapMessage message) throws MOMException {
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
  protected RebootPodActionMessage (Session session, String podIp) throws MOMException {
    // This constructor sets no "rebootType" parameter, so receivers see only what PodActionMessage
    // writes.
    super(session, podIp);
  }
  /**
   * Constructor exposed for serialization purpose.
   *
   * @param session
   *          The MOM hosting session of this message
   * @param podIp
   *         The pod ip
   * @param rebootType RebootType
   * @throws MOMException
   *          In case of map message processing error
   */
  protected RebootPodActionMessage (Session session, String podIp, RebootType rebootType) throws MOMException {
    super(session, podIp);
    // A null reboot type is sent as NORMAL, so messages built through this constructor always
    // carry the parameter.
    setParameter(REBOOT_TYPE, rebootType != null ? rebootType.name() :  RebootType.NORMAL.name());
  }

  //***********************************************************************************************
  // Methods
  //***********************************************************************************************

  /**
   * Will generate an instance of RebootPodActionMessage. Serializing a new message is the same as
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
  public static RebootPodActionMessage serialize (Session session, String podIp) throws MOMException {
    // Builds a message without a "rebootType" parameter; use the three-argument overload to set
    // one.
    return new RebootPodActionMessage(session, podIp);
  }

  /**
   * Will generate an instance of RebootPodActionMessage. Serializing a new message is the same as
   * using a specific and dedicated constructor.
   *
   * @param session
   *          The MOM hosting session of this message
   * @param podIp
   *         The pod ip
   * @param rebootType RebootType
   * @return A new serialized message
   * @throws MOMException
   *           In case of map message processing error
   */

  public static RebootPodActionMessage serialize (Session session, String podIp, RebootType rebootType) throws MOMException {
    // A null rebootType is written as NORMAL by the constructor.
    return new RebootPodActionMessage(session, podIp, rebootType);
  }


  /**
   * Will generate an instance of RebootPodActionMessage from a MOM map message. De-serializing a
   * map message is the same as using a specific and dedicated constructor.
   *
   * @param message
   *          The MOM map message to de-serialize
   * @return A new de-serialized message
   * @throws MOMException
   *           In case of map message processing error
   */
  public static RebootPodActionMessage deserialize (MapMessage message) throws MOMException {
    // Reads the given map message back through the MapMessage constructor.
    return new RebootPodActionMessage(message);
  }

}
