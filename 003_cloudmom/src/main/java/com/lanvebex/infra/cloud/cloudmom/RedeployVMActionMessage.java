package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

/**
 * VM action message asking for a VM redeploy. Address, VM name and instance count are all stored
 * by VMActionMessage.
 */
public class RedeployVMActionMessage extends VMActionMessage {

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
  protected RedeployVMActionMessage (MapMessage message) throws MOMException {
    // All content comes from the received map message; nothing is added here.
    super(message);
  }

  /**
   * Constructor exposed for serialization purpose.
   *
   * @param session
   *          The MOM hosting session of this message
   * @param ipAddress
   *         The pod ip
   * @param vmName
   *         The VM name, which also represents the VM definition
   * @param numberOfInstances
   *         The instance number
   * @throws MOMException
   *          In case of map message processing error
   */
  protected RedeployVMActionMessage (Session session, String ipAddress, String vmName, int numberOfInstances) throws MOMException {
    // Arguments are passed on unchanged, so any check on numberOfInstances happens in
    // VMActionMessage.
    super(session, ipAddress, vmName, numberOfInstances);
  }

  //***********************************************************************************************
  // Methods
  //***********************************************************************************************

  /**
   * Will generate an instance of RedeployVMActionMessage. Serializing a new message is the same as
   * using a specific and dedicated constructor.
   *
   * @param session
   *          The MOM hosting session of this message
   * @param ipAddress
   *         The pod ip
   * @param vmName
   *         The VM name, which also represents the VM definition
   * @param numberOfInstances
   *         The instance number
   * @return A new serialized message
   * @throws MOMException
   *           In case of map message processing error
   */
  public static RedeployVMActionMessage serialize (Session session, String ipAddress, String vmName, int numberOfInstances) throws MOMException {
    // Same as calling the session constructor directly.
    return new RedeployVMActionMessage(session, ipAddress, vmName, numberOfInstances);
  }

  /**
   * Will generate an instance of RedeployVMActionMessage from a MOM map message. De-serializing a
   * map message is the same as using a specific and dedicated constructor.
   *
   * @param message
   *          The MOM map message to de-serialize
   * @return A new de-serialized message
   * @throws MOMException
   *           In case of map message processing error
   */
  public static RedeployVMActionMessage deserialize (MapMessage message) throws MOMException {
    // Same as calling the MapMessage constructor directly.
    return new RedeployVMActionMessage(message);
  }

}
