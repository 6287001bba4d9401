/*
 * Checked exception reporting keystore load or merge failures, with an optional underlying cause.
 */
package com.lanvebex.infra.monitoring.scrambling;

public class KeyStoreException extends Exception {
  
  private static final long serialVersionUID = 1L;
  
  public KeyStoreException(String aMessage) {
    super(aMessage);
  }
  
  public KeyStoreException(String aMessage, Exception aParent) {
    super(aMessage, aParent);
  }

}
