/*
 * Process-wide holder of the monitoring keystore settings, created on the first getInstance call
 * through the holder class. The path defaults to the agent's default keystore path and can be
 * replaced with setKeystorePath. Each getKeystore or getCredentialsStore call builds the store
 * anew from the current path, so a new path takes effect on the next call. The store is loaded
 * only when its file exists, and a load failure is turned into a Failure.
 */
package com.lanvebex.infra.monitoring.probe;

import com.lanvebex.infra.scrambling.KeyStore;

public class MonitoringKeyStore {
  private String keystorePath;
  private KeyStore keystore;
  
  private static class LazyHolder {
    private static final MonitoringKeyStore INSTANCE = new MonitoringKeyStore();
  }
  
  private MonitoringKeyStore() {
    this.keystorePath = AgentDefaults.getDefaultKeyStorePath();
  }
  
  public static final MonitoringKeyStore getInstance() {
    return LazyHolder.INSTANCE;
  }
  
  public void setKeystorePath(String _keystorePath) {
    this.keystorePath = _keystorePath;
  }
  
  public String getKeystorePath() {
    return keystorePath;
  }

  public void setKeystore(KeyStore keystore) {
    this.keystore = keystore;
  }

  public KeyStore getKeystore() {
    keystore = new KeyStore(MonitoringKeyStore.getInstance().getKeystorePath());
    if (keystore.fileExists()) {
      try {
        keystore.load();
        MonitoringKeyStore.getInstance().setKeystore(keystore);
      } catch (Exception e) {
        throw new Failure("cannot load required key store: ", Failure.IO_ERROR, e);
      }
    }
    return keystore;
  }
  
  /**
   * Factory
   */
  public CredentialsStore getCredentialsStore() {
    // Without a containerPort variable, credentials come from the keystore file; when it is set,
    // they come from environment variables through K8SCredentialsStore.
    if (System.getenv("containerPort") == null) {
      keystore = new KeyStore(MonitoringKeyStore.getInstance().getKeystorePath());
      if (keystore.fileExists()) {
        try {
          keystore.load();
          MonitoringKeyStore.getInstance().setKeystore(keystore);
        } catch (Exception e) {
          throw new Failure("cannot load required key store: ", Failure.IO_ERROR, e);
        }
      }
      return new CredentialsStore(keystore);
    }
    return new K8SCredentialsStore(null);
  }
}
