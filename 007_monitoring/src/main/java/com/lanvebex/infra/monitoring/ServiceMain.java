/*
 * Runs the monitoring agent as an operating-system service, driven by the first command-line
 * argument. With -start it removes any leftover shutdown marker and, in cloud mode, copies id and
 * role files from the conf directory to a fixed system folder. It then turns a properties file
 * into an argument array and hands it to Main.main. With -stop it writes the monitorShut.txt
 * marker that Agent polls for and waits five seconds; if the pid file named in the same properties
 * file still exists, it removes the pid and marker files, and on Windows it also kills the
 * process. Cloud or on-premises mode depends on whether the cloud extension class can be loaded,
 * and that mode also picks which properties file is read.
 */
package com.lanvebex.infra.monitoring;

import com.lanvebex.infra.monitoring.util.FileUtility;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceMain {

    private static final Logger _logger = LoggerFactory.getLogger(ServiceMain.class);

    /**
     * Copies every file in source whose whole name matches the regex into C:\temp on Windows or
     * /etc elsewhere, keeping the name and overwriting any existing file. One try wraps the whole
     * loop, so a missing directory or a failed copy is logged once and the remaining files are
     * skipped.
     */
    public static void copyFilefromConf(String source, String fileNamePattern) {
        try {
            char pathSepna = File.separatorChar;
            String pathSep = File.separator;
            File dir = new File(source);
            File[] listFiles = listFilesMatching(dir, fileNamePattern);
            for (int i = 0; i < listFiles.length; i++) {
                InputStream is = null;
                OutputStream os = null;
                File dirDest = null;
                // A backslash separator is taken to mean Windows; the same test picks Windows or
                // other paths throughout this class.
                if (pathSepna == '\\') {
                    dirDest = new File("C" + ":" + pathSep + "temp" + pathSep + listFiles[i].getName());
                } else {
                    dirDest = new File(pathSep + "etc" + pathSep + listFiles[i].getName());
                }
                try {
                    is = new FileInputStream(listFiles[i]);
                    os = new FileOutputStream(dirDest);

                    byte[] buffer = new byte[1024];
                    int length;

                    // Copies in chunks of up to 1024 bytes and writes only the count just read;
                    // the loop ends when read returns -1 at end of file.
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                } finally {
                    // Either stream may still be null here, since the output is opened only after
                    // the input opened successfully.
                    if (is != null)
                        is.close();
                    if (os != null)
                        os.close();
                }
            }

        } catch (Exception e) {
            _logger.error(
                    "Error while Copying files from conf directory. Please Check if all required configuaratuion files are present in conf directory",
                    e);
        }
    }

    /**
     * Reports cloud mode when the CloudMain class can be loaded; Class.forName also runs that
     * class's static initialisation the first time it succeeds. The info line is logged on every
     * call, and a -start run calls this three times.
     */
    public static boolean checkIsCloud() {

        try {
            Class.forName("com.lanvebex.infra.monitoring.cloud.CloudMain");
            _logger.info("Found cloud extensions for the agent!");
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }

    }

    /**
     * Throws IllegalArgumentException when root is not a directory. The regex must match the whole
     * file name, and an unescaped dot, as in monitoring_agent_ec2id.properties, matches any
     * character.
     */
    public static File[] listFilesMatching(File root, String regex) {
        if (!root.isDirectory()) {
            throw new IllegalArgumentException(root + " is no directory.");
        }
        final Pattern p = Pattern.compile(regex);
        return root.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return p.matcher(file.getName()).matches();
            }
        });
    }

    /**
     * Builds the argument array for Main.main from the service properties file, or returns null if
     * any step throws. args[1] and args[2] are read only when the file lacks an -o or -keystore
     * option.
     */
    static String[] maSvcCmdArgsReader(String[] args) {

        StringBuilder sb = new StringBuilder();
        String msg[] = null;

        try {
            // The properties file is found relative to the parent of this class's code source
            // path: two levels up into resources/monitoring in cloud mode, three levels up into
            // conf on-premises, with a Win or Lin file chosen by the path separator.
            File aFile = new File(FileUtility.getCodeSourcePath(ServiceMain.class));

            String propFilePath = null;
            String sep = File.separator;

            if (checkIsCloud() == true) {
                if (File.separatorChar == '\\') {
                    propFilePath = aFile.getParent() + sep + ".." + sep + ".." + sep + "resources" + sep + "monitoring"
                            + sep + "MASvcWin.properties";
                } else {
                    propFilePath = aFile.getParent() + sep + ".." + sep + ".." + sep + "resources" + sep + "monitoring"
                            + sep + "MASvcLin.properties";
                }

            } else {
                if (File.separatorChar == '\\') {
                    propFilePath = aFile.getParent() + sep + ".." + sep + ".." + sep + ".." + sep + "conf" + sep
                            + "MASvcWinPrem.properties";
                } else {
                    propFilePath = aFile.getParent() + sep + ".." + sep + ".." + sep + ".." + sep + "conf" + sep
                            + "MASvcLinPrem.properties";
                }

            }

            Properties prop = new Properties();
            try (InputStream inputprop = new FileInputStream(propFilePath);) {
                prop.load(inputprop);
            }
            // Each key except the JMX port becomes an option of the form -key value with the key
            // lowercased; for example, Port=8080 gives "-port 8080 ". Properties keys come out in
            // no guaranteed order.
            for (Iterator<?> iterator = prop.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                if (key.equals("com.sun.management.jmxremote.port")) {
                    continue;
                } else {

                    sb.append("-" + key.toLowerCase() + " " + prop.getProperty(key) + " ");
                }

            }

            // In cloud mode the whole content of the id file becomes the value of -host. main
            // copies that file first; if it is absent, readAllBytes throws and null is returned.
            if (checkIsCloud() == true) {

                if (File.separatorChar == '\\') {

                    byte[] ec2Id = Files
                            .readAllBytes(Paths.get("C" + ":" + sep + "temp" + sep + "monitoring_agent_ec2id.properties"));
                    String id = new String(ec2Id, StandardCharsets.UTF_8);
                    sb.append("-host " + id + " ");
                } else {
                    byte[] ec2Id = Files.readAllBytes(Paths.get(sep + "etc" + sep + "monitoring_agent_ec2id.properties"));
                    String id = new String(ec2Id, StandardCharsets.UTF_8);
                    sb.append("-host " + id + " ");
                }
            }

            // This snapshot is taken before any defaults are appended, so appending -keystore
            // cannot affect the -o check.
            String builtOptions = sb.toString();

            // Each check looks for the option text followed by a space anywhere in the string, so
            // a value from the file takes precedence over the command-line default.
            if (!builtOptions.contains("-keystore ")) {
                sb.append("-keystore " + args[2] + " ");
            }
            if (!builtOptions.contains("-o ")) {
                sb.append("-o " + args[1] + " ");
            }

            // Splitting on runs of whitespace also breaks any value that contains spaces or
            // newlines into several tokens and drops trailing empty tokens; for example, "-port
            // 8080 -o out " gives [-port, 8080, -o, out].
            msg = sb.toString().split("\\s+");

        } catch (Exception e) {
            _logger.error(
                    "Error while reading MA's properties filePlease Check for proper properties in MonitoringAgentService.properties file",
                    e);
        }

        return msg;

    }

    /**
     * args[0] selects -start or -stop, and any other value does nothing. Failures are only logged.
     */
    public static void main(String[] args) {

        File aFile = new File(FileUtility.getCodeSourcePath(ServiceMain.class));
        String sep = File.separator;

        if (args[0].equals("-start")) {

            try {
                // Agent treats this marker as a stop request, so a marker left by an earlier stop
                // would end the new run after its first tick.
                File monitorShut = new File(System.getProperty("java.io.tmpdir"), "monitorShut.txt");
                if (monitorShut.exists()) {
                    monitorShut.delete();
                    _logger.info("Removed existing monitorShut.txt file at path: " + monitorShut.getAbsolutePath());
                }
                if (checkIsCloud() == true) {
                    // These files are copied before maSvcCmdArgsReader runs, because it reads the
                    // id file from the copy target.
                    String confPath = aFile.getParent() + sep + ".." + sep + ".." + sep + ".." + sep + "conf";
                    copyFilefromConf(confPath, "monitoring_agent_ec2id.properties");
                    copyFilefromConf(confPath, "OA_addVMRole_MonitoringAgent_(.*).txt");
                }

                String[] cmdargs = maSvcCmdArgsReader(args);
                if (_logger.isDebugEnabled()) {
                    for (int i = 0; i < cmdargs.length; i++) {
                        _logger.debug("cmd line arguement {} == {}", i, cmdargs[i]);
                    }
                }
                // Main.main receives the tokens built from the properties file rather than the
                // service's own arguments.
                Main.main(cmdargs);
            } catch (Exception e) {
                _logger.error("Can't start Monitoring Agent as a Service : ", e);
            }

        } else if (args[0].equals("-stop")) {

            try {
                String propFilePath = null;
                // Picks the same properties file as the start path. Its pid entry names the pid
                // file that Agent writes; if the entry is missing, Paths.get throws and the error
                // is logged.
                if (checkIsCloud() == true) {
                    if (File.separatorChar == '\\') {
                        propFilePath = aFile.getParent() + sep + ".." + sep + ".." + sep + "resources" + sep + "monitoring"
                                + sep + "MASvcWin.properties";
                    } else {
                        propFilePath = aFile.getParent() + sep + ".." + sep + ".." + sep + "resources" + sep + "monitoring"
                                + sep + "MASvcLin.properties";
                    }

                } else {
                    if (File.separatorChar == '\\') {
                        propFilePath = aFile.getParent() + sep + ".." + sep + ".." + sep + ".." + sep + "conf" + sep
                                + "MASvcWinPrem.properties";
                    } else {
                        propFilePath = aFile.getParent() + sep + ".." + sep + ".." + sep + ".." + sep + "conf" + sep
                                + "MASvcLinPrem.properties";
                    }
                }
                Properties prop = new Properties();
                try (InputStream input = new FileInputStream(propFilePath);) {
                    prop.load(input);
                }
                String pidF = prop.getProperty("pid");
                Path pidFile = Paths.get(pidF);

                _logger.info("Shutting down 3DSMonitoringAgent service...");
                String tmpdir = System.getProperty("java.io.tmpdir");

                // Agent reads the first line as the shutdown status and the second as the mode
                // message, then deletes the file.
                File shutDownFile = new File(tmpdir, "monitorShut.txt");

                PrintWriter shutpw = new PrintWriter(shutDownFile);

                shutpw.println("ok");
                shutpw.println("stop from a service MonitoringAgent stop command");
                shutpw.close();

                // Wait for Monitoring agent to die
                // If MA is not killed nicely, get the PID of the process and kill it

                Thread.sleep(5000);

                // Agent registers its pid file for deletion at exit, so a pid file still present
                // five seconds after the marker was written is taken as a process that did not
                // stop.
                if (pidFile.toFile().exists()) {
                    _logger.info("not terminated nicely, so we kill the process!");

                    byte[] pid = Files.readAllBytes(pidFile);
                    // The pid file must hold only the decimal pid; any surrounding whitespace or
                    // newline makes parseInt throw.
                    int killpid = Integer.parseInt(new String(pid, StandardCharsets.UTF_8));

                    // Only on Windows is the process forcibly ended; on other systems the files
                    // below are still removed.
                    if (File.separatorChar == '\\') {
                        Runtime.getRuntime().exec("taskkill /f /pid " + killpid);
                    }

                    boolean deleted = pidFile.toFile().delete();
                    if (!deleted) {
                        _logger.error("Failed to delete PID file at path: " + pidFile);
                    } else {
                        _logger.info("Removed PID file at path: " + pidFile);
                    }
					// The marker is also removed here, since an agent that did not exit may not
					// have consumed it.
					deleted = shutDownFile.delete();
					if (!deleted) {
						_logger.error("Failed to delete monitorShut.txt file at path: " + shutDownFile.getAbsolutePath());
					} else {
						_logger.info("Removed monitorShut.txt file at path: " + shutDownFile.getAbsolutePath());
					}
                }

                _logger.info("Closed 3DSMonitoringAgent Service !!!");

            } catch (Exception e) {
                _logger.error(
                        "Can't Stop 3DSMonitoringAgent Service (Also Could not kill the processesOR PID files does not exist)Please kill the process manually: ",
                        e);
            }

        }
    }

}
