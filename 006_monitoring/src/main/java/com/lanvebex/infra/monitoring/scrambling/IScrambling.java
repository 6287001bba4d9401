/*
 * Contract for keyed scrambling and unscrambling of an array's byte range, plus key generation and
 * a version tag.
 */
package com.lanvebex.infra.monitoring.scrambling;

public interface IScrambling {

  public void scramble(byte[] bytes, int start, int end, String key) throws ScramblingException;

  public void unscramble(byte[] bytes, int start, int end, String key) throws ScramblingException;

  public String getNewKey();

  public String getVersion();
}
