/*
 * Reads OA_*.txt properties files from one directory and registers each valid monitoring_probe.*
 * entry as a probe instance in the ConfigurationManager singleton. readOAFiles lists and loads the
 * files, parseProbeInstances walks their sorted keys, and parseProbeInstance splits one entry's
 * value into probe, subject and options and registers it. readOAFiles is package-visible and
 * static because OAServiceCredentialsParser reads the same files through it. A file or entry that
 * fails is logged and skipped, so the other entries still load.
 */
package com.lanvebex.infra.monitoring;

import com.lanvebex.infra.monitoring.configuration.ConfigurationManager;
import com.lanvebex.infra.monitoring.configuration.ProbeInstance;
import com.lanvebex.infra.monitoring.probe.Failure;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads probe instances from the OA_*.txt files of a directory into the ConfigurationManager.
 * The files are Java properties files; each probe instance is one entry
 * <pre>monitoring_probe.&lt;instance&gt;=&lt;probe&gt; &lt;subject&gt; [param=value]... [period:XXhYYmZZs] [active:true|false] [condition:...]</pre>
 * with the fields -setProbe sets. A value {name} is taken from the PaaS properties. An entry that
 * cannot be read is logged and left out.
 */
public class OAProbeInstancesParser {

    private static final Logger logger = LoggerFactory.getLogger(OAProbeInstancesParser.class);

    /**
     * The rest of a key after this prefix is the instance id, e.g. "monitoring_probe.fromOA" gives
     * "fromOA".
     */
    static final String PROBE_PREFIX = "monitoring_probe.";

    private final Path dir;
    /**
     * May be null; then every {name} value counts as missing and its parameter is left unset.
     */
    private final Properties paasProps;

    public OAProbeInstancesParser(Path dir, Properties paasProps) {
        this.dir = dir;
        this.paasProps = paasProps;
    }

    /** The properties of each OA_*.txt file of dir, in file name order; unreadable files are logged and skipped. */
    static List<Properties> readOAFiles(Path dir) {
        List<Properties> files = new ArrayList<>();
        // Paths are gathered into a TreeSet before anything is read, so files load in path order
        // whatever order the directory listing returns.
        TreeSet<Path> paths = new TreeSet<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "OA_*.txt")) {
            stream.forEach(paths::add);
        } catch (IOException e) {
            // A directory that cannot be listed, such as one that does not exist, is logged here,
            // and only the paths gathered before the failure are read.
            logger.error("cannot list the OA files of {}", dir, e);
        }
        for (Path path : paths) {
            Properties props = new Properties();
            try (InputStream is = Files.newInputStream(path)) {
                props.load(is);
                files.add(props);
            } catch (IOException | IllegalArgumentException e) {
                logger.error("cannot read OA file {}", path, e);
            }
        }
        return files;
    }

    public void parseProbeInstances() {
        for (Properties props : readOAFiles(dir)) {
            // Copying the keys into a TreeSet makes instances within one file apply in key order.
            for (String key : new TreeSet<>(props.stringPropertyNames())) {
                if (key.startsWith(PROBE_PREFIX)) {
                    try {
                        parseProbeInstance(key.substring(PROBE_PREFIX.length()), props.getProperty(key));
                    } catch (Failure | IllegalArgumentException e) {
                        logger.error("bad OA probe instance {}={}: {}", key, props.getProperty(key), e.getMessage());
                    }
                }
            }
        }
    }

    void parseProbeInstance(String instanceId, String line) {
        // trim() keeps leading spaces from producing an empty first word; e.g.
        // "MonitoringAgentProbe oa period:20s" gives the words MonitoringAgentProbe, oa and
        // period:20s.
        String[] words = line.trim().split("\\s+");
        // An entry such as "MonitoringAgentProbe" alone has one word and is rejected here.
        if (instanceId.isEmpty() || words.length < 2)
            throw new IllegalArgumentException("expected <probe> <subject> [param=value]...");
        Map<String, String> parameters = new HashMap<>();
        // null means "not given", so the instance keeps whatever period, active flag or condition
        // it already has.
        Integer period = null;
        Boolean active = null;
        String condition = null;
        for (int i = 2; i < words.length; i++) {
            String word = words[i];
            // The prefixed forms are tested before '=', so "condition:a=b" is taken whole as a
            // condition and never as a parameter.
            int index = word.indexOf('=');
            if (word.startsWith("condition:")) {
                condition = word.substring("condition:".length());
            } else if (word.startsWith("period:")) {
                // The full key goes along with the text so that messages from parsePeriod name the
                // entry.
                period = Main.parsePeriod(word.substring("period:".length()), PROBE_PREFIX + instanceId);
            } else if (word.startsWith("active:")) {
                // Boolean.parseBoolean gives true only for "true", ignoring case; any other text
                // gives false.
                active = Boolean.parseBoolean(word.substring("active:".length()));
            } else if (index > 0) {
                String value = word.substring(index + 1);
                if (value.startsWith("{") && value.endsWith("}")) {
                    // For "user={dbUser}" the value becomes paasProps.getProperty("dbUser").
                    value = paasProps == null ? null : paasProps.getProperty(value.substring(1, value.length() - 1));
                    // like -setProbe, a missing variable leaves the parameter unset
                    if (value == null)
                        continue;
                }
                // The name stops at the first '=', so the value may itself contain '='; a repeated
                // name keeps its last value.
                parameters.put(word.substring(0, index), value);
            } else {
                throw new IllegalArgumentException("invalid parameter " + word);
            }
        }
        // Registration waits until every word has been checked, so an invalid word leaves no
        // half-built instance.
        ProbeInstance probe = ConfigurationManager.getInstance().setProbeInstance(instanceId, words[0], words[1]);
        // setParameter is called in HashMap iteration order, which follows no particular order.
        parameters.forEach(probe::setParameter);
        if (period != null)
            probe.setPeriod(period);
        if (active != null)
            probe.setActive(active);
        if (condition != null)
            probe.setCondition(condition);
        logger.debug("OA probe instance {}: {} {}", instanceId, words[0], words[1]);
    }
}
