/*
 * Scrambles bytes in place by shifting each one up by k, where k is between 1 and 16; bytes that
 * would pass 255 are folded to 255 minus their value. Unscrambling reverses this byte by byte,
 * each byte independently. Keys are decimal strings whose remainder modulo 17 is k.
 */
package com.lanvebex.infra.monitoring.scrambling;

public class ScramblingV1 implements IScrambling {

  private static final String _version = Integer.toString(1);

  public final String getVersion() {
    return _version;
  }

  // small range for keys
  private final int rangeKey = 16;

  @Override
  public void scramble(final byte[] bytes, final int start, final int end, final String key)
      throws ScramblingException {

    // A non-numeric key makes parseInt throw. A negative key or a multiple of 17 gives k below 1
    // and is refused.
    final int internalKey = HashToKey(Integer.parseInt(key));

    if (internalKey > 0) {
      for (int i = start; i < end; i++) {
        int history = 0;

        // get lower byte
        final int tmp = ((history & 0xFF) << 8) + (bytes[i] & 0xFF);

        // Bytes above 255 - k land in 0..k-1 and the rest in k..255, so the mapping is one to one.
        // With k = 10, 250 becomes 5 and 100 becomes 110.
        if ((tmp + internalKey) > 255)
          history = 255 - tmp;
        else
          history = tmp + internalKey;

        bytes[i] = (byte) history;
      }
    } else
      throw new ScramblingException("Invalid key because internal value is less than 1: " + internalKey);
  }

  @Override
  public void unscramble(final byte[] bytes, final int start, final int end, final String key)
      throws ScramblingException {

    final int internalKey = HashToKey(Integer.parseInt(key));

    if (internalKey > 0) {
      for (int i = start; i < end; i++) {
        int history = 0;

        // get lower byte
        final int tmp = ((history & 0xFF) << 8) + (bytes[i] & 0xFF);

        // Values below k can only come from the folded case, so 5 with k = 10 returns to 250.
        if ((tmp - internalKey) < 0)
          history = 255 - tmp;
        else
          history = tmp - internalKey;

        bytes[i] = (byte) history;
      }
    } else
      throw new ScramblingException("Invalid key because internal value is less than 1: " + internalKey);
  }

  @Override
  public String getNewKey() {
    return "" + KeyToHash((int) (1 + Math.random() * rangeKey));
  }

  /**
   * This function generates a hash corresponding to the key id after adding
   * some multiple internal key
   */
  private int KeyToHash(int key) {
    final int rangeMin = 1;
    final int rangeHash = 32767;
    int multiplyKey = (int) ((Math.random() * (rangeHash + 1 - rangeMin)) + rangeMin);
    // Multiplier 100 with key 3 gives 1703, and 1703 % 17 = 3. The largest result, 557055, fits an
    // int.
    return (multiplyKey * 17) + key;
  }

  /**
   * This function generates the key id from the given hash
   */
  private int HashToKey(int hash) {
    return hash % 17;
  }

}
