/*
 * Reads the process's mount table and turns each line into a MountStats with ten named slots,
 * collected in a MountsStats map keyed by mount source. scan reads the whole file and hands each
 * line to MountStats.parse, while oldScan feeds one shared Scanner to MountStats.scan, which takes
 * one line per call. Both read PROC_MOUNT_PATH and add to the map without clearing it.
 */
package com.lanvebex.infra.proc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcMounts
{
  protected static final Logger logger = LoggerFactory.getLogger(ProcMounts.class);

  public static class MountStats {
    static BigInteger big = BigInteger.ZERO;

    static String string = "";

    /**
     * Slot types are told apart by identity: each entry is the very object held in big or string,
     * so scan uses == to pick the reader, and this order must match names.
     */
    static Object [] types = {big,big,string,string,string,string,string,string,string,string};

    public static List<String> names = Arrays.asList(new String[]{"mountID","parentID","major:minor","root","mountPoint","mountOpt","optFields","FSType","mountSource","superOptions"});

    Object [] values = new Object[types.length];

    public MountStats()
    {
      index = 0;
    }
    
    int index;

    public void reset()
    {
      index = 0;
    }

    /**
     * Reads ten whitespace-separated tokens in slot order by their declared type, then discards
     * the rest of the line so the next call starts on a new line.
     */
    public void scan(Scanner scanner)
    {
      while ( index < types.length ) {
        if (types[index] == big ) {
          try {
            values[index++] = scanner.nextBigInteger ();
          }
          catch (Exception e) {
            e.printStackTrace ();
          }
        }
        else if (types[index] == string) {
          values[index++] = scanner.next();
        }
      }
      scanner.nextLine();
    }

    /**
     * An unknown name makes indexOf return -1 and the array access throws; the cast is unchecked,
     * so a wrong type fails only where the result is used.
     */
    public <T> T get(String name)
    {
      return (T) values[names.indexOf(name)];
    }

    public String toString() {
      StringBuilder stringBuilder = new StringBuilder ("[");

      for (int i = 0; i < types.length; ++i) {
        stringBuilder.append (names.get(i)).append('=').append (values[i]).append (' ');
      }
      stringBuilder.append (']');

      return stringBuilder.toString ();
    }

    public void parse(String line) {
      // The limit of 2 splits at the first " - " only: for "36 35 98:0 /a /b rw master:1 - ext3
      // /dev/sda rw", others has eight tokens and devices is ext3, /dev/sda, rw.
      String [] tokens = line.split(" - ", 2);
      String[] others = tokens[0].split(" ");
      String[] devices = tokens[1].trim().split(" ");
      int cnt = 0;
      values[cnt++] = new BigInteger(others[0]);
      values[cnt++] = new BigInteger(others[1]);
      values[cnt++] = others[2];
      values[cnt++] = others[3];
      values[cnt++] = others[4];
      values[cnt++] = others[5];
      // Optional fields may be absent or several; keep the following slots aligned
      if (others.length >= 7) {
        values[cnt++] = String.join(" ", Arrays.copyOfRange(others, 6, others.length));
      } else {
        // With only six tokens before the separator, slot 6 stays null and cnt still advances so
        // FSType lands in slot 7.
        cnt++;
      }
      values[cnt++] = devices[0];
      values[cnt++] = devices[1];
      values[cnt++] = devices[2];
    }

  }

  /**
   * Keyed by mountSource, so mounts sharing a source keep only the last line read.
   */
  public static class MountsStats extends HashMap<String, MountStats> {

    public MountsStats oldScan()
    {
      Scanner scanner = null;
      try {
        scanner = new Scanner (new File (PROC_MOUNT_PATH));
        while (scanner.hasNextLine()) {
          MountStats mountstat = new MountStats ();
          mountstat.scan(scanner);
          put((String) mountstat.get("mountSource"), mountstat);
        }
      }
      catch (FileNotFoundException e) {
        e.printStackTrace ();
      }
      finally
      {
        if(scanner != null) {
          scanner.close();
        }
      }
      return this;
    }
    public MountsStats scan()
    {
      try {
        // Decoded with the platform default charset; on a read failure the error is logged and the
        // map is returned unchanged.
        String [] lines = new String(Files.readAllBytes(Paths.get(PROC_MOUNT_PATH))).split("\n");
        for (String line : lines ) {
          MountStats mountStats = new MountStats();
          mountStats.parse(line);
          put((String) mountStats.get("mountSource"), mountStats);
        }
      }
      catch (IOException e) {
        logger.error("Failed to read file {}",PROC_MOUNT_PATH);
      }
      return this;
    }
  }

  public static String PROC_MOUNT_PATH = "/proc/self/mountinfo";
}
