package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

/**
 *
 * The message used to launch a scale pod horizontally operation in workload manager.
 *
 * The scale horizontal action always concerns the same unique pod but it will launch several virtual machines requests.
 * Those virtual machine requests are separately handled by Cloud manager.
 *
 */
public final class ScalePodHActionMessage extends ActionMessage {

  //***********************************************************************************************
  // Constants and Data Members
  //***********************************************************************************************

  /**
   *
   * Regroups all the message parameters names used by this message
   *
   */
  private enum ScalePodHActionMessageParameters {
    /**
     * Each constant's name() is the map key, so renaming a constant changes the wire format.
     */
    scalePodHIpAddress,
    scalePodHVmDefName,
    scalePodHQuantity,
    scalePodHInstanceType,
    scalePodHInstanceID,
    scalePodHRunInParallel,
    scalePodHAvailabilityZone,
    scalePodHInstanceNumber
  }

  //***********************************************************************************************
  // Constructors
  //***********************************************************************************************

  /**
   * Basic constructor
   *
   */
  private ScalePodHActionMessage (Session session, String keywords, String vmDefName, int quantity) throws MOMException {
    super(session);
    // The keywords argument is stored under the IP address key.
    setParameter(ScalePodHActionMessageParameters.scalePodHIpAddress.name(), keywords);
    setParameter(ScalePodHActionMessageParameters.scalePodHVmDefName.name(), vmDefName);
    setParameter(ScalePodHActionMessageParameters.scalePodHQuantity.name(), quantity);
    // An instance number of -1 is stored when the caller gives none.
    setParameter(ScalePodHActionMessageParameters.scalePodHInstanceNumber.name(), -1);
  }

  /**
   * Basic constructor
   *
   *
   */
  public ScalePodHActionMessage (Session session, String keywords, String vmDefName,
      int quantity, String instanceType) throws MOMException {
    super(session);
    setParameter(ScalePodHActionMessageParameters.scalePodHIpAddress.name(), keywords);
    setParameter(ScalePodHActionMessageParameters.scalePodHVmDefName.name(), vmDefName);
    setParameter(ScalePodHActionMessageParameters.scalePodHQuantity.name(), quantity);
    setParameter(ScalePodHActionMessageParameters.scalePodHInstanceType.name(), instanceType);
    setParameter(ScalePodHActionMessageParameters.scalePodHInstanceNumber.name(), -1);
  }

  /*
   * Basic constructor
   */
  public ScalePodHActionMessage (Session session, String ipAddress, String vmDefName,
                                 int quantity, String instanceType, Boolean runInParallel) throws MOMException {
     // A null literal cannot be an int, so this call resolves to the availabilityZone overload and
     // sends no zone.
     this(session,ipAddress,vmDefName,quantity,instanceType,runInParallel,null);
  }

  /**
   * Basic constructor
   * @param session
   * @param ipAddress
   *     Address ip of POD associated to vmDefName
   * @param vmDefName
   *     Name of the VM definition
   * @param quantity
   *     Number of instances to create
   * @param instanceType
   *     Instance Type (flavor)
   * @param runInParallel
   *     Allowing a more complete parallelism of VM requests
   * @param instanceNumber
   *     Instance number
   * @throws MOMException
   *      Exception related to MOM message
   */
  public ScalePodHActionMessage (Session session, String ipAddress, String vmDefName,
                                 int quantity, String instanceType, Boolean runInParallel, int instanceNumber) throws MOMException {
    super(session);
    setParameter(ScalePodHActionMessageParameters.scalePodHIpAddress.name(), ipAddress);
    setParameter(ScalePodHActionMessageParameters.scalePodHVmDefName.name(), vmDefName);
    setParameter(ScalePodHActionMessageParameters.scalePodHQuantity.name(), quantity);
    setParameter(ScalePodHActionMessageParameters.scalePodHInstanceType.name(), instanceType);
    // runInParallel is stored as a Boolean object and may be null.
    setParameter(ScalePodHActionMessageParameters.scalePodHRunInParallel.name(), runInParallel);
    // Only this constructor stores a caller-chosen instance number; every other constructor stores
    // -1.
    setParameter(ScalePodHActionMessageParameters.scalePodHInstanceNumber.name(), instanceNumber);
  }


  /**
   * Basic constructor
   */
  public ScalePodHActionMessage (Session session, String ipAddress, String vmDefName,
                                 int quantity, String instanceType, Boolean runInParallel, String availabilityZone) throws MOMException {
    super(session);
    setParameter(ScalePodHActionMessageParameters.scalePodHIpAddress.name(), ipAddress);
    setParameter(ScalePodHActionMessageParameters.scalePodHVmDefName.name(), vmDefName);
    setParameter(ScalePodHActionMessageParameters.scalePodHQuantity.name(), quantity);
    setParameter(ScalePodHActionMessageParameters.scalePodHInstanceType.name(), instanceType);
    setParameter(ScalePodHActionMessageParameters.scalePodHRunInParallel.name(), runInParallel);
    setParameter(ScalePodHActionMessageParameters.scalePodHAvailabilityZone.name(), availabilityZone);
    setParameter(ScalePodHActionMessageParameters.scalePodHInstanceNumber.name(), -1);
  }

  /**
   * Basic constructor
   *
   *
   */
  public ScalePodHActionMessage (Session session, String keywords, String vmDefName,
      int quantity, String instanceType, String instanceID, Boolean runInParallel) throws MOMException {
    super(session);
    setParameter(ScalePodHActionMessageParameters.scalePodHIpAddress.name(), keywords);
    setParameter(ScalePodHActionMessageParameters.scalePodHVmDefName.name(), vmDefName);
    setParameter(ScalePodHActionMessageParameters.scalePodHQuantity.name(), quantity);
    setParameter(ScalePodHActionMessageParameters.scalePodHInstanceType.name(), instanceType);
    setParameter(ScalePodHActionMessageParameters.scalePodHInstanceID.name(), instanceID);
    setParameter(ScalePodHActionMessageParameters.scalePodHRunInParallel.name(), runInParallel);
    setParameter(ScalePodHActionMessageParameters.scalePodHInstanceNumber.name(), -1);
  }

  /**
   * Basic constructor
   *
   *
   */
  public ScalePodHActionMessage (Session session, String keywords, String vmDefName,
      int quantity, String instanceType, String instanceID) throws MOMException {
    super(session);
    setParameter(ScalePodHActionMessageParameters.scalePodHIpAddress.name(), keywords);
    setParameter(ScalePodHActionMessageParameters.scalePodHVmDefName.name(), vmDefName);
    setParameter(ScalePodHActionMessageParameters.scalePodHQuantity.name(), quantity);
    setParameter(ScalePodHActionMessageParameters.scalePodHInstanceType.name(), instanceType);
    setParameter(ScalePodHActionMessageParameters.scalePodHInstanceID.name(), instanceID);
    setParameter(ScalePodHActionMessageParameters.scalePodHInstanceNumber.name(), -1);
  }

  /**
   * Java Map Message constructor
   *
   */
  private ScalePodHActionMessage (MapMessage message) throws MOMException {
    super(message);
  }

  //***********************************************************************************************
  // Methods
  //***********************************************************************************************

  /**
   * Will generate an instance of ScalePodHActionMessage. Serializing a new message is the same as
   * using a specific and dedicated constructor.
   *
   * @param session
   *          The MOM hosting session of this message
    * @param ipAddress
   *          Address ip of POD associated to vmDefName
   * @param vmDefName
   *          Name of the VM definition
   * @param quantity
   *          Number of instances to create
   * @return A new serialized message
   */
  public static ScalePodHActionMessage serializeScalePodHActionMessage (Session session, String ipAddress, String vmDefName, int quantity) throws MOMException {
    // Uses the private four-argument constructor, which sets no instance type, run-in-parallel
    // flag or zone.
    return new ScalePodHActionMessage(session, ipAddress, vmDefName, quantity);
  }

  /**
   * Will generate an instance of ScalePodHActionMessage. Serializing a new message is the same as
   * using a specific and dedicated constructor.
   *
   * @param session
   *          The MOM hosting session of this message
   * @param ipAddress
   *          Address ip of POD associated to vmDefName
   * @param vmDefName
   *          Name of the VM definition
   * @param quantity
   *          Number of instances to create
   * @param instanceType
   *          Instance Type (flavor)
   * @param runInParallel
   *     Allowing a more complete parallelism of VM requests
   * @return A new serialized message
   */
  public static ScalePodHActionMessage serializeScalePodHActionMessage (Session session, String ipAddress, String vmDefName,
                                                                        int quantity, String instanceType, Boolean runInParallel) throws MOMException {
    // A null availability zone is passed, and the instance number is -1.
    return serializeScalePodHActionMessage(session, ipAddress, vmDefName, quantity, instanceType, runInParallel, null);
  }

  /**
   * Will generate an instance of ScalePodHActionMessage. Serializing a new message is the same as
   * using a specific and dedicated constructor.
   *
   * @param session
   *          The MOM hosting session of this message
   * @param ipAddress
   *          Address ip of POD associated to vmDefName
   * @param vmDefName
   *          Name of the VM definition
   * @param quantity
   *          Number of instances to create
   * @param instanceType
   *          Instance Type (flavor)
   * @param runInParallel
   *     Allowing a more complete parallelism of VM requests
   * @param availabilityZone
   *     Availability Zone used to create the virtual machine
   * @return A new serialized message
   */
  public static ScalePodHActionMessage serializeScalePodHActionMessage (Session session, String ipAddress, String vmDefName,
                                                                        int quantity, String instanceType, Boolean runInParallel, String availabilityZone) throws MOMException {
    // Stores both the parallel flag and the zone; the instance number is -1.
    return new ScalePodHActionMessage(session, ipAddress, vmDefName, quantity, instanceType, runInParallel, availabilityZone);
  }

  /**
   * Will generate an instance of ScalePodHActionMessage. Serializing a new message is the same as
   * using a specific and dedicated constructor.
   *
   *
   * @param session
   *          The MOM hosting session of this message
   * @param ipAddress
   *          Address ip of POD associated to vmDefName
   * @param vmDefName
   *          Name of the VM definition
   * @param quantity
   *          Number of instances to create
   * @param instanceType
   *          Instance Type (flavor)
   * @return A new serialized message
   */
  public static ScalePodHActionMessage serializeScalePodHActionMessage (Session session, String ipAddress, String vmDefName,
      int quantity, String instanceType) throws MOMException {
    // No parallel flag or zone is set; the instance number is -1.
    return new ScalePodHActionMessage(session, ipAddress, vmDefName, quantity, instanceType);
  }

  /**
   * Will generate an instance of ScalePodHActionMessage from a MOM map message. De-serializing a
   * map message is the same as using a specific and dedicated constructor.
   *
   * @param message
   *          The MOM map message to de-serialize
   * @return A new de-serialized message
   * @throws MOMException
   *           In case of map message processing error
   */
  public static ScalePodHActionMessage deserializeScalePodHActionMessage (MapMessage message) throws MOMException {
    return new ScalePodHActionMessage(message);
  }

  /**
   * Getter
   *
   * @return The Ip address of the pod targeted for this message
   * @throws MOMException In case of getting parameter problem
   */
  public String getScalePodHIpAddress() throws MOMException {
    return (String) getParameter(_mapMessage, ScalePodHActionMessageParameters.scalePodHIpAddress.name());
  }

  /**
   * Getter
   *
   * @return The name of the VM definition
   * @throws MOMException In case of getting parameter problem
   */
  public String getScalePodHVmDefName() throws MOMException {
    return (String) getParameter(_mapMessage, ScalePodHActionMessageParameters.scalePodHVmDefName.name());
  }

  /**
   * Getter
   *
   * @return The number of instances to create
   * @throws MOMException In case of getting parameter problem
   */
  public int getScalePodHQuantity() throws MOMException {
    // The stored value is cast to Integer and then unboxed to int.
    return (Integer) getParameter(_mapMessage, ScalePodHActionMessageParameters.scalePodHQuantity.name());
  }

  /**
   * Getter
   *
   * @return The requested instance type (flavor)
   * @throws MOMException In case of getting parameter problem
   */
  public String getScalePodHInstanceType() throws MOMException {
    return (String) getParameter(_mapMessage, ScalePodHActionMessageParameters.scalePodHInstanceType.name());
  }

  /**
   * Getter
   *
   * @return The requested instance ID
   * @throws MOMException In case of getting parameter problem
   */
  public String getScalePodHInstanceID() throws MOMException {
    return (String) getParameter(_mapMessage, ScalePodHActionMessageParameters.scalePodHInstanceID.name());
  }

  /**
   * Getter
   *
   * @return The boolean to activate or not parallelism of VM requests
   * @throws MOMException In case of getting parameter problem
   */
  public Boolean getScalePodHRunInParallel() throws MOMException {
    // Returns the stored Boolean object as is, without unboxing.
    return (Boolean) getParameter(_mapMessage, ScalePodHActionMessageParameters.scalePodHRunInParallel.name());
  }

  /**
   * Getter
   *
   * @return The availability Zone used to create virtual machine
   * @throws MOMException In case of getting parameter problem
   */
  public String getScalePodHAvailabilityZone() throws MOMException {
    return (String) getParameter(_mapMessage, ScalePodHActionMessageParameters.scalePodHAvailabilityZone.name());
  }

  /**
   * Getter
   *
   * @return The Instance Number
   * @throws MOMException In case of getting parameter problem
   */
  public int getScalePodHInstanceNumber() throws MOMException {
    // Messages built by any constructor except the instanceNumber one read back -1 here.
    return (Integer) getParameter(_mapMessage, ScalePodHActionMessageParameters.scalePodHInstanceNumber.name());
  }

}
