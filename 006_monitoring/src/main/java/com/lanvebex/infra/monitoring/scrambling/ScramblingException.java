/*
 * Unchecked exception for scrambling failures such as an unknown version or an unusable key.
 */
package com.lanvebex.infra.monitoring.scrambling;

public final class ScramblingException extends RuntimeException {

  public ScramblingException(String msg) {
    super(msg);
  }

}
