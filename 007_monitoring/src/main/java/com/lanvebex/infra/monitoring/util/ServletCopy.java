/*
 * Copies monitoring probe files out of a web application's resources into a local directory. The
 * servlet context arrives as a plain Object, and every resource is opened by calling its
 * getResourceAsStream through Reflection. copyProbesFiles looks for the probe configuration under
 * /WEB-INF, then under /WEB-INF/classes, and copies it. It then fills a probes directory by
 * unpacking a zip resource or, when the zip is absent, by copying the files named in a .lst
 * listing.
 */
package com.lanvebex.infra.monitoring.util;

import com.lanvebex.infra.archives.ZipArchiveReader;
import com.lanvebex.infra.monitoring.agent.MonitoringPullSourceFactory;
import com.lanvebex.infra.reflection.Reflection;
import com.lanvebex.infra.trace.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

public class ServletCopy {

    static String separator = File.separator;

    /**
     * Tries names made of the current millisecond, a dash and a counter from 0 to 99 until mkdir
     * succeeds; returns null after 100 failures.
     */
    public static File createTemporaryDirectory(){
        File baseDir = new File(System.getProperty("java.io.tmpdir"));
        String baseName = System.currentTimeMillis() + "-";

        for (int counter = 0; counter < 100; counter++){
            File tempDir = new File(baseDir, baseName + counter);
            if (tempDir.mkdir()) {
                return tempDir;
            }
        }
        com.lanvebex.infra.trace.Trace.traceError("could not create temporary directory");
        return null;
    }

    public static void copyServletResource(
        Object servletContext, 
        String servletPath, 
        File destDir, 
        String path) 
        throws FileNotFoundException, IOException {

        InputStream stream = (InputStream)Reflection.invoke(servletContext, "getResourceAsStream", new Object[] {servletPath});
        if (stream == null) {
            throw new FileNotFoundException(servletPath);
        }
        // path is relative to destDir and may include subdirectories, which are created before the
        // file is opened.
        File dest = new File(destDir.getPath(), path);
        dest.getParentFile().mkdirs();
        OutputStream o = new FileOutputStream(dest);
        byte[] b = new byte[1024];
        int l;
        while ((l = stream.read(b)) > 0) {
            o.write(b, 0, l);
        }
        stream.close();
        o.close();
    }

    // Runs a computation while discarding anything written to System.err
    static abstract class NoErr <T> {
        abstract T compute();
        public T run() {
            // System.err is process-wide, so while compute runs, error output from every thread is
            // discarded, not just from this call.
            PrintStream errOld = System.err;
            System.setErr(new PrintStream(new OutputStream(){
                public void write(int b) {
                }
            }));
            T o = compute();
            System.setErr(errOld);
            return o;
        }
    }

    public static boolean uncompressServletZip(
        Object servletContext, 
        final String servletPath, 
        String path) 
        throws FileNotFoundException, IOException {

        // The lookup runs under NoErr so that error text printed while probing for the zip stays
        // hidden; a missing zip shows up only as the FileNotFoundException below.
        InputStream stream = (new NoErr<InputStream>() {
            InputStream compute() {
                return (InputStream) Reflection.invoke(servletContext, "getResourceAsStream", new Object[] {servletPath});
            }
        }).run();
        if (stream == null) {
            throw new FileNotFoundException(servletPath);
        }
        ZipArchiveReader reader = new ZipArchiveReader(stream);
        reader.extract(path);
        reader.close();
        stream.close();
        return true;
    }

    public static boolean copyListedProbes(
        Object servletContext, 
        String path, 
        File destDir) 
        throws FileNotFoundException, IOException {

        String servletPath = path + "/.lst";

        InputStream stream = (InputStream) Reflection.invoke(servletContext, "getResourceAsStream", new Object[] {servletPath});
        if (stream == null) {
            throw new FileNotFoundException(servletPath);
        }
        BufferedReader r=new BufferedReader(new InputStreamReader(stream));
        String s;
        String matches[];
        while ((s = r.readLine()) != null) {
            // Only lines with exactly two tab-separated fields whose first field is "-" are
            // copied; for example "-\tcpu.xml" copies path/cpu.xml to destDir/cpu.xml.
            if ((matches = s.split("\t")).length == 2 && matches[0].equals("-")) {
                copyServletResource(servletContext, path + "/" + matches[1], destDir, matches[1]);
            }
        }
        r.close();
        return true;
    }

    /**
     * Tests for the resource by opening and at once closing it, with error output suppressed and
     * close failures ignored.
     */
    protected static boolean resourceExists (
        final Object servletContext, 
        final String path){ 
        InputStream stream = (new NoErr<InputStream>() {
            InputStream compute() {
                return (InputStream) Reflection.invoke(servletContext, "getResourceAsStream", new Object[] {path});
            }
        }).run();
        if (stream == null) return  false;
        try {stream.close();} catch (IOException e) {};
        return true;
    }

    public static boolean copyProbesFiles(Object servletContext, File destDir){
        File d;
        // Judging by use, index 1 names the configuration resource and index 0 the base name of
        // the probes zip and listing.
        String paths[] = MonitoringPullSourceFactory.getProbesPaths("/WEB-INF");
        if (!resourceExists(servletContext, paths[1])) {
            paths = MonitoringPullSourceFactory.getProbesPaths("/WEB-INF/classes");
            if (!resourceExists(servletContext, paths[1])) return false;
        }
        String configFilePath[] = MonitoringPullSourceFactory.getProbesPaths("");
        try {
            copyServletResource(servletContext, paths[1], destDir, configFilePath[1]);
            d = new File(destDir + separator + configFilePath[0]);
            if (!d.isDirectory() && !d.mkdir()) {
                com.lanvebex.infra.trace.Trace.traceError("could not create " + d.getPath());
                return false;
            }
            // A missing zip falls back to the listing; other IO errors reach the outer handlers,
            // which trace them and return false.
            try {
                return uncompressServletZip(servletContext, paths[0] + ".zip", d.getPath());
            } catch (FileNotFoundException e) {
                return copyListedProbes(servletContext, paths[0], d);
            }
        } catch (FileNotFoundException e) {
            com.lanvebex.infra.trace.Trace.traceException(e);
            return false;
        } catch (IOException e) {
            com.lanvebex.infra.trace.Trace.traceException(e);
            return false;
        }
        
    }

}
