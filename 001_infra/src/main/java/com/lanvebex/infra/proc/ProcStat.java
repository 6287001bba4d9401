/*
 * Reads one process's text stat line and keeps its first 42 fields, each in a member with a
 * getter. extract opens /proc/<pid>/stat and takes one field per getBytes call, converting it with
 * an Unpacker helper; only comm uses a three-argument getBytes. The getters return what the last
 * extract stored, and fields after the 42nd are not read.
 */
package com.lanvebex.infra.proc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;

public class ProcStat extends Unpacker
{
  protected static String STATFILEPREFIX = "/proc/"; //$NON-NLS-1$
  protected static String STATFILENAME = "stat"; //$NON-NLS-1$
  protected int pid;
  protected String comm;
  protected byte state;
  protected int ppid;
  protected int pgrp;
  protected int session;
  protected int tty_nr;
  protected int tpgid;
  protected BigInteger flags;
  protected BigInteger minflt;
  protected BigInteger cminflt;
  protected BigInteger majflt;
  protected BigInteger cmajflt;
  protected BigInteger utime;
  protected BigInteger stime;
  protected BigInteger cutime;
  protected BigInteger cstime;
  protected int priority;
  protected int nice;
  protected int num_threads;
  protected int itrealvalue;
  protected BigInteger starttime;
  protected BigInteger vsize;
  protected int rss;
  protected BigInteger rlim;
  protected BigInteger startcode;
  protected BigInteger endcode;
  protected BigInteger startstack;
  protected BigInteger kstkesp;
  protected BigInteger kstkeip;
  protected BigInteger signal;
  protected BigInteger blocked;
  protected BigInteger sigignore;
  protected BigInteger sigcatch;
  protected BigInteger wchan;
  protected BigInteger nswap;
  protected BigInteger cnswap;
  protected int exit_signal;
  protected int processor;
  protected BigInteger rt_priority;
  protected BigInteger policy;
  protected BigInteger delayacct_blkio_ticks;

  /**
   * Each call takes the next field, so the read order here is the field order: adding or dropping
   * a read puts every later value into the wrong member.
   */
  public void extract(int pid)
  throws IOException,FileNotFoundException
  {
    // For pid 1234 the path is /proc/1234/stat.
    File statFile = new File(STATFILEPREFIX + pid + "/" + STATFILENAME); //$NON-NLS-1$
    FileInputStream fileis = new FileInputStream(statFile);
    BufferedInputStream bis = new BufferedInputStream(fileis);
    // The pid member is set from the file's first field, not from the argument.
    this.pid = unpackInt(getBytes(bis));
    // comm uses the three-argument getBytes overload instead of the single-field read used
    // everywhere else.
    this.comm = unpackString(getBytes(bis, 40, 41));
    // state is kept as a single raw byte, not a number.
    this.state = unpackChar(getBytes(bis));
    this.ppid = unpackInt(getBytes(bis));
    this.pgrp = unpackInt(getBytes(bis));
    this.session = unpackInt(getBytes(bis));
    this.tty_nr = unpackInt(getBytes(bis));
    this.tpgid = unpackInt(getBytes(bis));
    // Unsigned fields go to BigInteger through unpackUnsignedLongIntForLong, which holds the whole
    // unsigned 64-bit range that long cannot.
    this.flags = unpackUnsignedLongIntForLong(getBytes(bis));
    this.minflt = unpackUnsignedLongIntForLong(getBytes(bis));
    this.cminflt = unpackUnsignedLongIntForLong(getBytes(bis));
    this.majflt = unpackUnsignedLongIntForLong(getBytes(bis));
    this.cmajflt = unpackUnsignedLongIntForLong(getBytes(bis));
    this.utime = unpackUnsignedLongIntForLong(getBytes(bis));
    this.stime = unpackUnsignedLongIntForLong(getBytes(bis));
    this.cutime = unpackUnsignedLongIntForLong(getBytes(bis));
    this.cstime = unpackUnsignedLongIntForLong(getBytes(bis));
    // These signed fields, nice among them, keep their sign and are stored as int.
    this.priority = unpackLongIntForLong(getBytes(bis));
    this.nice = unpackLongIntForLong(getBytes(bis));
    this.num_threads = unpackLongIntForLong(getBytes(bis));
    this.itrealvalue = unpackLongIntForLong(getBytes(bis));
    this.starttime = unpackUnsignedLongIntForLong(getBytes(bis));
    this.vsize = unpackUnsignedLongIntForLong(getBytes(bis));
    // rss is stored as int, while vsize before it is a BigInteger.
    this.rss = unpackLongIntForLong(getBytes(bis));
    this.rlim = unpackUnsignedLongIntForLong(getBytes(bis));
    this.startcode = unpackUnsignedLongIntForLong(getBytes(bis));
    this.endcode = unpackUnsignedLongIntForLong(getBytes(bis));
    this.startstack = unpackUnsignedLongIntForLong(getBytes(bis));
    this.kstkesp = unpackUnsignedLongIntForLong(getBytes(bis));
    this.kstkeip = unpackUnsignedLongIntForLong(getBytes(bis));
    this.signal = unpackUnsignedLongIntForLong(getBytes(bis));
    this.blocked = unpackUnsignedLongIntForLong(getBytes(bis));
    this.sigignore = unpackUnsignedLongIntForLong(getBytes(bis));
    this.sigcatch = unpackUnsignedLongIntForLong(getBytes(bis));
    this.wchan = unpackUnsignedLongIntForLong(getBytes(bis));
    this.nswap = unpackUnsignedLongIntForLong(getBytes(bis));
    this.cnswap = unpackUnsignedLongIntForLong(getBytes(bis));
    // exit_signal and processor use the same unpackInt reader as the leading ids.
    this.exit_signal = unpackInt(getBytes(bis));
    this.processor = unpackInt(getBytes(bis));
    this.rt_priority = unpackUnsignedLongIntForLong(getBytes(bis));
    this.policy = unpackUnsignedLongIntForLong(getBytes(bis));
    // The 42nd and last field read; anything after it stays in the stream.
    this.delayacct_blkio_ticks = unpackUnsignedLongIntForLong(getBytes(bis));
    // Closing the FileInputStream releases the file under the buffered wrapper.
    fileis.close();
  }

  public int getPid()
  {
    return pid;
  }

  public String getComm()
  {
    return comm;
  }

  /**
   * Returns the raw state byte; compare it with a cast char such as (byte) 'R'.
   */
  public byte getState()
  {
    return state;
  }

  public int getPpid()
  {
    return ppid;
  }

  public int getPgrp()
  {
    return pgrp;
  }

  public int getSession()
  {
    return session;
  }

  public int getTty_nr()
  {
    return tty_nr;
  }

  public int getTpgid()
  {
    return tpgid;
  }

  public BigInteger getFlags()
  {
    return flags;
  }

  public BigInteger getMinflt()
  {
    return minflt;
  }

  public BigInteger getCminflt()
  {
    return cminflt;
  }

  public BigInteger getMajflt()
  {
    return majflt;
  }

  public BigInteger getCmajflt()
  {
    return cmajflt;
  }

  /**
   * utime, stime, cutime and cstime are returned as read, with no conversion to seconds.
   */
  public BigInteger getUtime()
  {
    return utime;
  }

  public BigInteger getStime()
  {
    return stime;
  }

  public BigInteger getCutime()
  {
    return cutime;
  }

  public BigInteger getCstime()
  {
    return cstime;
  }

  public int getPriority()
  {
    return priority;
  }

  public int getNice()
  {
    return nice;
  }

  public int getNum_threads()
  {
    return num_threads;
  }

  public int getItrealvalue()
  {
    return itrealvalue;
  }

  /**
   * starttime is the raw value from the line; nothing here turns it into a date.
   */
  public BigInteger getStarttime()
  {
    return starttime;
  }

  public BigInteger getVsize()
  {
    return vsize;
  }

  /**
   * rss is returned exactly as read, not converted to bytes.
   */
  public int getRss()
  {
    return rss;
  }

  public BigInteger getRlim()
  {
    return rlim;
  }

  public BigInteger getStartcode()
  {
    return startcode;
  }

  public BigInteger getEndcode()
  {
    return endcode;
  }

  public BigInteger getStartstack()
  {
    return startstack;
  }

  public BigInteger getKstkesp()
  {
    return kstkesp;
  }

  public BigInteger getKstkeip()
  {
    return kstkeip;
  }

  public BigInteger getSignal()
  {
    return signal;
  }

  public BigInteger getBlocked()
  {
    return blocked;
  }

  public BigInteger getSigignore()
  {
    return sigignore;
  }

  public BigInteger getSigcatch()
  {
    return sigcatch;
  }

  public BigInteger getWchan()
  {
    return wchan;
  }

  public BigInteger getNswap()
  {
    return nswap;
  }

  public BigInteger getCnswap()
  {
    return cnswap;
  }

  public int getExit_signal()
  {
    return exit_signal;
  }

  public int getProcessor()
  {
    return processor;
  }

  public BigInteger getRt_priority()
  {
    return rt_priority;
  }

  public BigInteger getPolicy()
  {
    return policy;
  }

  public BigInteger getDelayacct_blkio_ticks()
  {
    return delayacct_blkio_ticks;
  }


}
