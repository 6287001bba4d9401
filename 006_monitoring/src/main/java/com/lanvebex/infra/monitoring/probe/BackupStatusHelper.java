package com.lanvebex.infra.monitoring.probe;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Helper class to know if a backup is currently in progress or not.
 *
 */
public class BackupStatusHelper {

  /**
   * True only while the lock file exists. A '/' separator selects the Unix lock path and anything
   * else the Windows one. The answer can change right after the call.
   */
  public static boolean isBackupInProgress() {
    return Files.exists(
        Paths.get(
            File.separatorChar == '/' ? "/usr/local/BackupEngine/bckRunningLock" : "c:\\BackupEngine\\bckRunningLock"));
  }

}
