package com.lanvebex.infra.monitoring.probe;

import com.lanvebex.infra.scrambling.KeyStore;

/**
 * A CredentialsStore contains key value pairs. 
 * The key ones are scrambled for a better security of your credentials. 
 * Each saved credential is identified by a name. 
 * 
 *
 */
public class CredentialsStore {

  private final KeyStore keyStore;

  /**
   * Package-private, so instances come from MonitoringKeyStore.getCredentialsStore. Every method
   * here delegates to the wrapped KeyStore.
   */
  CredentialsStore(KeyStore keyStore) {
    this.keyStore = keyStore;
  }

  public String getPath() {
    return keyStore.getPath();
  }

  public void setKey(String key, String valueKey, char[] value) {
    keyStore.setKey(key, valueKey, value);
  }
  
  public void deleteKey(String key) {
    keyStore.deleteKey(key);
  }

  public String getLogin(String key) {
    return keyStore.getLogin(key);
  }

  public char[] getPassword(String key) {
    return keyStore.getPassword(key);
  }

  public boolean fileExists() {
    return keyStore.fileExists();
  }

  public void save() throws Exception {
    keyStore.save();
  }

  public void load() throws Exception {
    keyStore.load();
  }

}
