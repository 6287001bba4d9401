package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

/**
 * The message used to start a maintenance scenario on a service.
 */
public final class ServiceMaintenanceActionMessage extends ActionMessage {

  //***********************************************************************************************
  // Constants and Data Members
  //***********************************************************************************************

  /**
   * Regroups all the message parameters names used by this message
   */
  private enum MessageParameters {
    /**
     * Each constant's name() is the map key, so renaming a constant changes the wire format.
     */
    POD_IP,
    XMLSCRIPT_NAME,
    VM_NAME,
    INST_NUMBER,
    XMLSCRIPT_RESPONSES
  }

  //***********************************************************************************************
  // Constructors
  //***********************************************************************************************

  /**
   * Basic constructor
   *
   * @throws MOMException In case of map message processing error
   */
  private ServiceMaintenanceActionMessage (Session session, String podIP, String xmlScriptName, String vmName, int instNumber, String xmlScriptResponses)
      throws MOMException {
    super(session);
    setParameter(MessageParameters.POD_IP.name(), podIP);
    setParameter(MessageParameters.XMLSCRIPT_NAME.name(), xmlScriptName);
    setParameter(MessageParameters.VM_NAME.name(), vmName);
    // The instance number is passed to setParameter as an int, and getInstanceNumber casts it back
    // to Integer.
    setParameter(MessageParameters.INST_NUMBER.name(), instNumber);
    setParameter(MessageParameters.XMLSCRIPT_RESPONSES.name(), xmlScriptResponses);
  }

  /**
   * Java Map Message constructor
   *
   * @throws MOMException In case of map message processing error
   */
  private ServiceMaintenanceActionMessage (MapMessage message) throws MOMException {
    super(message);
  }


  //***********************************************************************************************
  // Methods
  //***********************************************************************************************

  /**
   * Will generate an instance of ServiceMaintenanceActionMessage. Serializing a new message
   * is the same as using a specific and dedicated constructor.
   *
   * @param session          The MOM hosting session of this message
   * @param podIP            The IP of the pod hosting the service to target
   * @param xmlScriptName    The script act the maintenance scenario
   * @param vmName           The name of the service (application server, ...) to target
   * @param instNumber       The instance number associated with the pod
   * @param xmlScriptResponses The responses to the questions in the script
   * @return A new serialized message
   * @throws MOMException In case of map message processing error
   */
  public static ServiceMaintenanceActionMessage serialize (Session session, String podIP, String xmlScriptName, String vmName, int instNumber, String xmlScriptResponses)
      throws MOMException {
    // The only public way to build this message for sending, since both constructors are private.
    return new ServiceMaintenanceActionMessage(session, podIP, xmlScriptName, vmName, instNumber, xmlScriptResponses);
  }

  /**
   * Will generate an instance of ServiceMaintenanceActionMessage from a MOM map message.
   * De-serializing a map message is the same as using a specific and dedicated constructor.
   *
   * @param message The MOM map message to de-serialize
   * @return A new de-serialized message
   * @throws MOMException In case of map message processing error
   */
  public static ServiceMaintenanceActionMessage deserialize (MapMessage message) throws MOMException {
    // Fields are read lazily by the getters, straight from the wrapped map message.
    return new ServiceMaintenanceActionMessage(message);
  }

  /**
   * Getter
   *
   * @return The Ip address of the pod targeted for this message
   * @throws MOMException In case of getting parameter problem
   */
  public String getPodIP () throws MOMException {
    return (String) getParameter(_mapMessage, MessageParameters.POD_IP.name());
  }

  /**
   * Getter
   *
   * @return The name of the script to execute
   * @throws MOMException In case of getting parameter problem
   */
  public String getXMLScriptName () throws MOMException {
    return (String) getParameter(_mapMessage, MessageParameters.XMLSCRIPT_NAME.name());
  }

  /**
   * Getter
   *
   * @return The responses to provide to the script
   * @throws MOMException In case of getting parameter problem
   */
  public String getXMLScriptResponses () throws MOMException {
    return (String) getParameter(_mapMessage, MessageParameters.XMLSCRIPT_RESPONSES.name());
  }

  /**
   * Getter
   *
   * @return The Instance Number
   * @throws MOMException In case of getting parameter problem
   */
  public int getInstanceNumber () throws MOMException {
    // The stored value is cast to Integer and then unboxed to int.
    return (Integer) getParameter(_mapMessage, MessageParameters.INST_NUMBER.name());
  }

  /**
   * Getter
   *
   * @return The name of the VM to target
   * @throws MOMException In case of getting parameter problem
   */
  public String getVMName () throws MOMException {
    return (String) getParameter(_mapMessage, MessageParameters.VM_NAME.name());
  }

}
