/*
 * Gives ProcessSnapshot a Windows form that holds no data: extract and extractArgs accept a pid
 * and return without reading anything or throwing, and the class keeps no fields between calls.
 * Each overridden getter then returns null, so a caller reading values after extract gets null for
 * every column, while getPercentCpuFloat yields 0. The helpers for hex text, jiffy frequency and
 * two-symbol formatting also return null whatever input they get.
 */
package com.lanvebex.infra.proc;

import java.io.IOException;
import java.math.BigInteger;

public class WindowsProcessSnapshot extends ProcessSnapshot {

  /**
   * Package-private, so only code in this package can create an instance; it sets no state.
   */
  WindowsProcessSnapshot() {
  }

  /**
   * Declares IOException, yet the empty body means that for any pid it neither reads nor throws,
   * and it stores nothing for getArgs to return.
   */
  protected void extractArgs(final int pid) throws IOException {

  }

  /**
   * Calling this for any pid, valid or not, changes nothing and throws nothing, so the getters
   * give the same results before and after it.
   */
  @Override
  public void extract(final int pid) throws IOException {

  }

  /**
   * Returns 0 for every process, while getPercentcpu returns null, so a caller using both sees a
   * zero number beside a null text.
   */
  protected float getPercentCpuFloat() {
    return 0f;
  }

  @Override
  protected String getPercentcpu() {
    return null;
  }

  @Override
  protected String getPercentmem() {
    return null;
  }

  @Override
  protected String getArgs() {
    return null;
  }

  @Override
  protected String getBlocked() {
    return null;
  }

  @Override
  protected String getBsdstart() {
    return null;
  }

  @Override
  protected String getBsdtime() {
    return null;
  }

  @Override
  protected String getC() {
    return null;
  }

  /**
   * Ignores its argument, including a null or empty array, and returns null.
   */
  protected String byteArrayToHexString(final byte[] b) {
    return null;
  }

  @Override
  protected String getCaught() {
    return null;
  }

  @Override
  protected String get_class() {
    return null;
  }

  @Override
  protected String getComm() {
    return null;
  }

  @Override
  protected String getCp() {
    return null;
  }

  /**
   * Returns null rather than a BigInteger, so a caller that does arithmetic on the result without
   * a null check would get a NullPointerException.
   */
  protected BigInteger getJiffyFrequency() {
    return null;
  }

  /**
   * Returns null for any long, zero and negative values included.
   */
  protected String twoSymbols(final long i) {
    return null;
  }

  @Override
  protected String getCputime() {
    return null;
  }

  @Override
  protected String getEgid() {
    return null;
  }

  @Override
  protected String getEgroup() {
    return null;
  }

  @Override
  protected String getEip() {
    return null;
  }

  @Override
  protected String getEsp() {
    return null;
  }

  @Override
  protected String getEtime() {
    return null;
  }

  @Override
  protected String getEuid() {
    return null;
  }

  @Override
  protected String getEuser() {
    return null;
  }

  @Override
  protected String getF() {
    return null;
  }

  @Override
  protected String getFgid() {
    return null;
  }

  @Override
  protected String getFgroup() {
    return null;
  }

  @Override
  protected String getFname() {
    return null;
  }

  @Override
  protected String getFuid() {
    return null;
  }

  @Override
  protected String getFuser() {
    return null;
  }

  @Override
  protected String getIgnored() {
    return null;
  }

  @Override
  protected String getLabel() {
    return null;
  }

  @Override
  protected String getLstart() {
    return null;
  }

  @Override
  protected String getLwp() {
    return null;
  }

  @Override
  protected String getNi() {
    return null;
  }

  @Override
  protected String getNlwp() {
    return null;
  }

  @Override
  protected String getNwchan() {
    return null;
  }

  @Override
  protected String getPending() {
    return null;
  }

  @Override
  protected String getPgid() {
    return null;
  }

  /**
   * Still null after extract(1234), because extract keeps no pid.
   */
  @Override
  protected String getPid() {
    return null;
  }

  @Override
  protected String getPpid() {
    return null;
  }

  @Override
  protected String getPsr() {
    return null;
  }

  @Override
  protected String getRgid() {
    return null;
  }

  @Override
  protected String getRgroup() {
    return null;
  }

  @Override
  protected String getRss() {
    return null;
  }

  @Override
  protected String getRtprio() {
    return null;
  }

  @Override
  protected String getRuid() {
    return null;
  }

  @Override
  protected String getRuser() {
    return null;
  }

  @Override
  protected String getS() {
    return null;
  }

  @Override
  protected String getSched() {
    return null;
  }

  @Override
  protected String getSess() {
    return null;
  }

  @Override
  protected String getSgi_p() {
    return null;
  }

  @Override
  protected String getSgid() {
    return null;
  }

  @Override
  protected String getSgroup() {
    return null;
  }

  @Override
  protected String getSize() {
    return null;
  }

  @Override
  protected String getStackp() {
    return null;
  }

  @Override
  protected String getStart() {
    return null;
  }

  @Override
  protected String getStart_time() {
    return null;
  }

  @Override
  protected String getStat() {
    return null;
  }

  @Override
  protected String getSuid() {
    return null;
  }

  @Override
  protected String getSuser() {
    return null;
  }

  @Override
  protected String getSz() {
    return null;
  }

  @Override
  protected String getTname() {
    return null;
  }

  @Override
  protected String getTpgid() {
    return null;
  }

  @Override
  protected String getVsize() {
    return null;
  }

  @Override
  protected String getWchan() {
    return null;
  }
}
