/*
 * Builds and reads task notification map messages. The private constructors form a chain: the
 * shorter ones pass null for the fields they lack to the full constructor, which writes every
 * parameter under its enum constant name. The static serialize overloads just pick a constructor,
 * and deserialize wraps a received MapMessage without writing anything. Getters read values back
 * by the same names, so sender and receiver must use matching constant names.
 */
package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

public final class TaskNotificationMessage extends MomMapMessage {

  //***********************************************************************************************
  // Constants and Data Members
  //***********************************************************************************************

  /**
   *
   * Represents the different operations notified for the tasks
   *
   */
  public enum TaskOperation {
    /**
     * Stored by name, so renaming a constant changes the string sent and makes getTaskOperation
     * fail on messages that still carry the old name.
     */
    start,
    end,
    fail,
    reset
  }

  /**
   *
   * Regroups all the message parameters names used by this message
   *
   */
  private enum TaskNotificationMessageParameters {
    /**
     * Each constant's name() is the map key, so these names are part of the message format;
     * REDIRECT_URL is spelled in capitals and its key is exactly that.
     */
    taskOperation,
    taskID,
    taskType,
    taskStatus,
    startTime,
    endTime,
    failureReason,
    REDIRECT_URL,
    vmIpAddress,
    vmInstanceID,
    vmPrivateIpAddress,
    vmPrivateDNS,
    vmStartTime,
    vmInstanceNumber
  }

  //***********************************************************************************************
  // Constructors
  //***********************************************************************************************

  /**
   * Basic constructor
   *
   * @throws MOMException In case of map message processing error
   */
  private TaskNotificationMessage (Session session, TaskOperation operation, String taskID, String taskType, String taskStatus,
      long startTime, long endTime, String failureReason) throws MOMException {
    // Same as the next constructor with a null redirect URL.
    this(session, operation, taskID, taskType, taskStatus, startTime, endTime, failureReason, null);
  }

  private TaskNotificationMessage (Session session, TaskOperation operation, String taskID, String taskType, String taskStatus,
                                   long startTime, long endTime, String failureReason, String redirectUrlSession) throws MOMException {
    // Passes null for the six VM fields, so a notification without VM details still goes through
    // the one constructor that writes all parameters.
    this(session, operation, taskID, taskType, taskStatus, startTime, endTime, failureReason, redirectUrlSession, null, null, null, null, null, null);
  }

  private TaskNotificationMessage (Session session, TaskOperation operation, String taskID, String taskType, String taskStatus,
                                   long startTime, long endTime, String failureReason, String redirectUrlSession, String vmIpAddress,
                                   String vmInstanceId, String vmPrivateIpAddress, String vmPrivateDns, String vmStartTime, String vmInstanceNumber) throws MOMException {
    super(session);
    // operation.name() is evaluated here, so a null operation throws NullPointerException before
    // any later parameter is written.
    setParameter(TaskNotificationMessageParameters.taskOperation.name(), operation.name());
    setParameter(TaskNotificationMessageParameters.taskID.name(), taskID);
    setParameter(TaskNotificationMessageParameters.taskType.name(), taskType);
    setParameter(TaskNotificationMessageParameters.taskStatus.name(), taskStatus);
    // startTime and endTime are passed as long values; getStartTime and getEndTime cast what
    // getParameter returns to Long.
    setParameter(TaskNotificationMessageParameters.startTime.name(), startTime);
    setParameter(TaskNotificationMessageParameters.endTime.name(), endTime);
    setParameter(TaskNotificationMessageParameters.failureReason.name(), failureReason);
    setParameter(TaskNotificationMessageParameters.REDIRECT_URL.name(), redirectUrlSession);
    setParameter(TaskNotificationMessageParameters.vmIpAddress.name(), vmIpAddress);
    setParameter(TaskNotificationMessageParameters.vmInstanceID.name(),  vmInstanceId);
    setParameter(TaskNotificationMessageParameters.vmPrivateIpAddress.name(), vmPrivateIpAddress);
    setParameter(TaskNotificationMessageParameters.vmPrivateDNS.name(), vmPrivateDns);
    setParameter(TaskNotificationMessageParameters.vmStartTime.name(), vmStartTime);
    setParameter(TaskNotificationMessageParameters.vmInstanceNumber.name(), vmInstanceNumber);

  }

  /**
   * Java Map Message constructor
   *
   * @throws MOMException In case of map message processing error
   */
  private TaskNotificationMessage (MapMessage message) throws MOMException {
    // Wraps a received message; nothing is written, so the getters see whatever the sender stored.
    super(message);
  }

  //***********************************************************************************************
  // Methods
  //***********************************************************************************************

  public static TaskNotificationMessage serializeTaskNotificationMessage (Session session, TaskOperation operation,
        String taskID, String taskType, String taskStatus, long startTime, long endTime, String failureReason,
        String redirect_url, String vmIpAddress, String vmInstanceId) throws MOMException {
    // Fills the VM public IP and instance ID only; private IP, private DNS, VM start time and
    // instance number go in as null.
    return new TaskNotificationMessage(session, operation, taskID, taskType, taskStatus, startTime, endTime, failureReason, redirect_url, vmIpAddress, vmInstanceId, null, null , null, null);
  }

  public static TaskNotificationMessage serializeTaskNotificationMessage (Session session, TaskOperation operation,
                                                                          String taskID, String taskType, String taskStatus, long startTime, long endTime, String failureReason,
                                                                          String redirect_url, String vmIpAddress, String vmInstanceId, String vmPrivateIpAddress,String vmPrivateDns, String vmStartTime, String vmInstanceNumber) throws MOMException {
    // Passes every field through unchanged, including vmInstanceNumber, which is a String here
    // rather than an int.
    return new TaskNotificationMessage(session, operation, taskID, taskType, taskStatus, startTime, endTime, failureReason, redirect_url, vmIpAddress, vmInstanceId, vmPrivateIpAddress, vmPrivateDns, vmStartTime, vmInstanceNumber);
  }

  public static TaskNotificationMessage serializeTaskNotificationMessage (Session session, TaskOperation operation,
        String taskID, String taskType, String taskStatus, long startTime, long endTime, String failureReason, String redirect_url) throws MOMException {
    // Leaves all six VM fields null.
    return new TaskNotificationMessage(session, operation, taskID, taskType, taskStatus, startTime, endTime,failureReason, redirect_url);
  }

  public static TaskNotificationMessage serializeTaskNotificationMessage (Session session, TaskOperation operation,
      String taskID, String taskType, String taskStatus, long startTime, long endTime, String failureReason) throws MOMException {
    // Leaves both the redirect URL and all six VM fields null, through the two-step constructor
    // chain.
    return new TaskNotificationMessage(session, operation, taskID, taskType, taskStatus, startTime, endTime,failureReason);
  }

  public static TaskNotificationMessage deserializeTaskNotificationMessage (MapMessage message) throws MOMException {
    return new TaskNotificationMessage(message);
  }

  public TaskOperation getTaskOperation() throws MOMException {
    // Enum.valueOf turns the stored name back into a constant; it throws IllegalArgumentException
    // for a name that is not one of start, end, fail or reset, and NullPointerException if the
    // value is null.
    return TaskOperation.valueOf((String) getParameter(_mapMessage, TaskNotificationMessageParameters.taskOperation.name()));
  }

  public String getTaskID() throws MOMException {
    return (String) getParameter(_mapMessage, TaskNotificationMessageParameters.taskID.name());
  }

  public String getTaskType() throws MOMException {
    return (String) getParameter(_mapMessage, TaskNotificationMessageParameters.taskType.name());
  }

  public String getTaskStatus() throws MOMException {
    return (String) getParameter(_mapMessage, TaskNotificationMessageParameters.taskStatus.name());
  }

  public long getStartTime() throws MOMException {
    // The cast result is unboxed to long, so a null result throws NullPointerException rather than
    // returning 0.
    return (Long) getParameter(_mapMessage, TaskNotificationMessageParameters.startTime.name());
  }

  public long getEndTime() throws MOMException {
    // Unboxed the same way as getStartTime.
    return (Long) getParameter(_mapMessage, TaskNotificationMessageParameters.endTime.name());
  }

  public String getFailureReason() throws MOMException {
    // Returns the stored reason as is; the constructor chain does not replace a null reason with
    // anything.
    return (String) getParameter(_mapMessage, TaskNotificationMessageParameters.failureReason.name());
  }

}
