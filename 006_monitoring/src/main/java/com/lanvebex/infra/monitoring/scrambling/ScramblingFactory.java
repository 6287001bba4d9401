/*
 * Hands out the single ScramblingV1 instance built when the class loads. The versioned lookup
 * returns it only for the current version "1" and throws ScramblingException for null or any other
 * version.
 */
package com.lanvebex.infra.monitoring.scrambling;

public final class ScramblingFactory {

  private static final String S_Version = "1";

  private static IScrambling _instance = null;

  static {
    _instance = new ScramblingV1();
  }

  public static final IScrambling getInstance() {
    return _instance;
  }

  public static final IScrambling getInstance(String version) throws ScramblingException {
    if ((version != null) && (version.equals(S_Version)))
      return _instance;
    throw new ScramblingException("there is no scrambling algorithm of version: " + version);
  }

  public static final String getCurrentVersion() {
    return S_Version;
  }

}
