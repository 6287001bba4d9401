package com.lanvebex.infra.cloud.cloudmom;

import jakarta.jms.MapMessage;
import jakarta.jms.Session;

/**
 * Carries only a task ID.
 */
public final class SubmitTaskMessage extends MomMapMessage {

  /**
   *
   * Regroups all the message parameters names used by this message
   *
   */
  private enum SubmitUpdateTaskMessageParameters {
    taskId
  }

  /**
   * Builds the outgoing message with one parameter, stored under the key "taskId".
   */
  private SubmitTaskMessage(Session session, String taskId) throws MOMException {
    super(session);
    setParameter(SubmitUpdateTaskMessageParameters.taskId.name(), taskId);
  }

  /**
   * Java Map Message constructor
   *
   */
  private SubmitTaskMessage (MapMessage message) throws MOMException {
    super(message);
  }

  //***********************************************************************************************
  // Methods
  //***********************************************************************************************

  public static SubmitTaskMessage serialize(Session session, String taskID) throws MOMException {
    return new SubmitTaskMessage(session,taskID);
  }

  /**
   * Wraps a received map message; the task ID is read lazily by getTaskId.
   */
  public static SubmitTaskMessage deserialize(MapMessage message) throws MOMException {
    return new SubmitTaskMessage(message);
  }

  /**
   * Getter
   *
   * @return The task associated with this message
   * @throws MOMException In case of getting parameter problem
   */
  public String getTaskId() throws MOMException {
    return (String) getParameter(_mapMessage, SubmitUpdateTaskMessageParameters.taskId.name());
  }

}
