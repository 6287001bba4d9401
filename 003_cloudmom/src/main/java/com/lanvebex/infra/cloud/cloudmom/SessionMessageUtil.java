/*
 * Holds the string keys under which session and context values are stored in map messages, each
 * constant returning its key through getFullName.
 */
package com.lanvebex.infra.cloud.cloudmom;

public class SessionMessageUtil {

  public enum SessionMessagingParameters {
    USER_ID("userId"),
    SESSION_ID("sessionId"),
    SERVICE_NAME("serviceName"),
    CLUSTER_ID("clusterId"),
    TENANT_ID("tenantId"),
    VM_IP("vmIP"),
    /**
     * PAYLOAD is stored under the key result.
     */
    PAYLOAD("result"),
    POD_URL("podURL"),
    ERROR_MESSAGE("errorMessage"),
    COUNTRY("country"),
    STATE("state");

    private String fullName;

    private SessionMessagingParameters (String fullName) {
      this.fullName = fullName;
    }

    public String getFullName () {
      return this.fullName;
    }

  }

}
