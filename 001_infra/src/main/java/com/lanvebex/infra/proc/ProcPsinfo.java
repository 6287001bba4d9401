/*
 * Reads one process's binary psinfo record and keeps each decoded field in its own member with a
 * getter. extract opens /proc/<pid>/psinfo and pulls fields in record order with getBytes and the
 * Unpacker helpers, each read starting where the last stopped. The getters return what the last
 * extract stored.
 */
package com.lanvebex.infra.proc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;

public class ProcPsinfo extends Unpacker
{
  protected static String STATFILEPREFIX = "/proc/"; //$NON-NLS-1$
  protected static String STATFILENAME = "psinfo"; //$NON-NLS-1$
  protected int pid;
  protected long pr_flag;
  protected long pr_flag2;
  protected long pr_nlwp;
  protected BigInteger pr_uid;
  protected BigInteger pr_euid;
  protected BigInteger pr_gid;
  protected BigInteger pr_egid;
  protected long pr_argc;
  protected BigInteger pr_pid;
  protected BigInteger pr_ppid;
  protected BigInteger pr_pgid;
  protected BigInteger pr_sid;
  protected BigInteger pr_ttydev;
  protected BigInteger pr_addr;
  protected BigInteger pr_size;
  protected BigInteger pr_rssize;
  protected long pr_start;
  protected long pr_time;
  protected int pr_cid;
  protected BigInteger pr_argv;
  protected BigInteger pr_envp;
  protected String pr_fname;
  protected String pr_psargs;
  protected BigInteger[] pr__pad;

  /**
   * Offsets come only from the order and widths of the reads: the first four 4-byte reads cover
   * bytes 0 to 15, so pr_uid starts at byte 16, and the twelve 8-byte reads end at byte 112;
   * changing any read shifts every later field.
   */
  public void extract(int pid)
  throws IOException,FileNotFoundException
  {
    File statFile = new File(STATFILEPREFIX + pid + "/" + STATFILENAME); //$NON-NLS-1$
    FileInputStream fileis = new FileInputStream(statFile);
    BufferedInputStream bis = new BufferedInputStream(fileis);
    pr_flag = unpackBinaryUnsignedInt(getBytes(bis,4));
    pr_flag2 = unpackBinaryUnsignedInt(getBytes(bis,4));
    pr_nlwp = unpackBinaryUnsignedInt(getBytes(bis,4));
    // Discarded so pr_uid begins at offset 16, a multiple of 8.
    getBytes(bis,4); // skipped
    pr_uid = unpackBinaryUnsignedLongIntForLong(getBytes(bis,8));
    pr_euid = unpackBinaryUnsignedLongIntForLong(getBytes(bis,8));
    pr_gid = unpackBinaryUnsignedLongIntForLong(getBytes(bis,8));
    pr_egid = unpackBinaryUnsignedLongIntForLong(getBytes(bis,8));
    pr_pid = unpackBinaryUnsignedLongIntForLong(getBytes(bis,8));
    pr_ppid = unpackBinaryUnsignedLongIntForLong(getBytes(bis,8));
    pr_pgid = unpackBinaryUnsignedLongIntForLong(getBytes(bis,8));
    pr_sid = unpackBinaryUnsignedLongIntForLong(getBytes(bis,8));
    pr_ttydev = unpackBinaryUnsignedLongIntForLong(getBytes(bis,8));
    pr_addr = unpackBinaryUnsignedLongIntForLong(getBytes(bis,8));
    pr_size = unpackBinaryUnsignedLongIntForLong(getBytes(bis,8));
    pr_rssize = unpackBinaryUnsignedLongIntForLong(getBytes(bis,8));
    // unpackTimeStruc64 reads the stream directly, so it decides how many bytes each time value
    // takes.
    pr_start = unpackTimeStruc64(bis);
    pr_time = unpackTimeStruc64(bis);
    pr_cid = unpackBinaryUnsignedShort(getBytes(bis,2));
    // These two bytes are consumed so pr_argc is read from the position after them.
    getBytes(bis,2); // skipped
    pr_argc = unpackBinaryUnsignedInt(getBytes(bis,4));
    pr_argv = unpackBinaryUnsignedLongIntForLong(getBytes(bis,8));
    pr_envp = unpackBinaryUnsignedLongIntForLong(getBytes(bis,8));
    // The command name and argument string sit in fixed 16- and 80-byte slots decoded by
    // unpackString.
    pr_fname = unpackString(getBytes(bis, 16));
    pr_psargs = unpackString(getBytes(bis, 80));
    // Closing fileis releases the file; bytes after the 80-byte argument slot are left unread.
    fileis.close();
  }

  public long getPr_flag()
  {
    return pr_flag;
  }

  public long getPr_flag2()
  {
    return pr_flag2;
  }

  public long getPr_nlwp()
  {
    return pr_nlwp;
  }

  /**
   * Ids come from 8-byte unsigned values, so as BigInteger they can exceed Long.MAX_VALUE.
   */
  public BigInteger getPr_uid()
  {
    return pr_uid;
  }

  public BigInteger getPr_euid()
  {
    return pr_euid;
  }

  public BigInteger getPr_gid()
  {
    return pr_gid;
  }

  public BigInteger getPr_egid()
  {
    return pr_egid;
  }

  public long getPr_argc()
  {
    return pr_argc;
  }

  public BigInteger getPr_pid()
  {
    return pr_pid;
  }

  public BigInteger getPr_ppid()
  {
    return pr_ppid;
  }

  public BigInteger getPr_pgid()
  {
    return pr_pgid;
  }

  public BigInteger getPr_sid()
  {
    return pr_sid;
  }

  public BigInteger getPr_ttydev()
  {
    return pr_ttydev;
  }

  public BigInteger getPr_addr()
  {
    return pr_addr;
  }

  public BigInteger getPr_size()
  {
    return pr_size;
  }

  public BigInteger getPr_rssize()
  {
    return pr_rssize;
  }

  /**
   * pr_start and pr_time hold the single long unpackTimeStruc64 produced for each time structure.
   */
  public long getPr_start()
  {
    return pr_start;
  }

  public long getPr_time()
  {
    return pr_time;
  }

  public int getPr_cid()
  {
    return pr_cid;
  }

  public BigInteger getPr_argv()
  {
    return pr_argv;
  }

  public BigInteger getPr_envp()
  {
    return pr_envp;
  }

  public String getPr_fname()
  {
    return pr_fname;
  }

  public String getPr_psargs()
  {
    return pr_psargs;
  }

}
