package com.lanvebex.infra.proc;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.Scanner;

/**
 * Uptime of the machine from the linux proc filesystem.
 */
public class ProcUptime {

  public static String PROC_UPTIME_PATH = "/proc/uptime";

  /**
   * uptime in seconds
   */
  public double uptime;

  /**
   * total idle time
   */
  public double idle;


  public ProcUptime() {
  }

  /**
   * Fills uptime and idle from the two numbers in /proc/uptime. On Windows, or when the file is
   * missing, both fields keep their previous values.
   */
  public ProcUptime scan() {
    if (System.getProperty("os.name").toLowerCase().contains("win")) {
      // dont run this on windows
      return this;
    }
    try (Scanner s = new Scanner(new File(PROC_UPTIME_PATH))) {
      // The file always uses a dot as decimal separator, so US locale keeps nextDouble from
      // failing under locales that use a comma.
      s.useLocale(Locale.US);
      uptime = s.nextDouble();
      idle = s.nextDouble();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return this;
  }
}
