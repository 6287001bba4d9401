package com.lanvebex.infra.monitoring.probe;

import com.lanvebex.infra.scrambling.KeyStore;

import java.util.Map;

/**
 * User/Password is stored into environment variables.
 * 
 * In case SUPERVISION_KEYSTORE_URL is set, an unique key (user/password) is used.
 * Otherwise, the key of variables is derived from the suffix of the URL variable matching the service:
 * 
 *  SUPERVISION_KEYSTORE_URL_0=url0
 *  SUPERVISION_KEYSTORE_USER_0=user0
 *  SUPERVISION_KEYSTORE_PWD_0=pwd0
 *  
 * "0" is the key in order to map user/password with URL_0.
 * 
 * To sum up we will have:
 *  - SUPERVISION_KEYSTORE_USER with SUPERVISION_KEYSTORE_PWD
 *  - SUPERVISION_KEYSTORE_USER_xxx with SUPERVISION_KEYSTORE_PWD_xxx (xxx are the same)
 *  
 */
public final class K8SCredentialsStore extends CredentialsStore {

  /**
   * True when SUPERVISION_KEYSTORE_URL is set. In that case one user/password pair serves every
   * key and the key argument is ignored.
   */
  boolean isSimpleKeystore = true;

  K8SCredentialsStore(KeyStore keyStore) {
    super(keyStore);
    if (System.getenv("SUPERVISION_KEYSTORE_URL") == null) {
      isSimpleKeystore = false;
    }
  }

  @Override
  public String getLogin(String key) {
    return isSimpleKeystore ? System.getenv("SUPERVISION_KEYSTORE_USER")
        : System.getenv("SUPERVISION_KEYSTORE_USER_" + getServiceKey(key));
  }

  @Override
  public char[] getPassword(String key) {
    return isSimpleKeystore ? System.getenv("SUPERVISION_KEYSTORE_PWD").toCharArray()
        : System.getenv("SUPERVISION_KEYSTORE_PWD_" + getServiceKey(key)).toCharArray();
  }

  /**
   * Finds the SUPERVISION_KEYSTORE_URL variable whose value equals key and returns its name from
   * index 25, past the prefix and its underscore. For example, SUPERVISION_KEYSTORE_URL_0 gives
   * "0". If several match, the last in map iteration order wins, and no match gives null.
   */
  private String getServiceKey(String key) {
    String serviceKey = null;
    Map<String, String> env = System.getenv();
    for (String var : env.keySet()) {
      if (var.startsWith("SUPERVISION_KEYSTORE_URL")) {
        if (key.equals(env.get(var))) {
          serviceKey = var.substring(25);
        }
      }
    }
    return serviceKey;
  }

}
