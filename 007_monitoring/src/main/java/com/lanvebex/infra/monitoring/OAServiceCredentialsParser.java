/*
 * Copies login/password pairs from the OA_*.txt files into the keystore dump, the keystore path
 * with ".temp" appended. An existing dump is loaded first so its entries are kept beside the new
 * ones. The OA files are read through OAProbeInstancesParser.readOAFiles, and the dump is saved
 * only when at least one pair was found.
 */
package com.lanvebex.infra.monitoring;

import com.lanvebex.infra.monitoring.probe.MonitoringKeyStore;
import com.lanvebex.infra.scrambling.KeyStore;

import java.nio.file.Path;
import java.util.Properties;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads service credentials from the OA_*.txt files of a directory (Java properties files), one
 * pair of entries a service:
 * <pre>monitoring_credential.&lt;service&gt;.login=...
 * monitoring_credential.&lt;service&gt;.password=...</pre>
 * and writes them into the keystore dump, &lt;keystore&gt;.temp, which the agent merges at its start
 * (and DynamicKeystoreInjection while it runs).
 */
public class OAServiceCredentialsParser {

    private static final Logger logger = LoggerFactory.getLogger(OAServiceCredentialsParser.class);

    static final String CREDENTIAL_PREFIX = "monitoring_credential.";
    static final String LOGIN_SUFFIX = ".login";
    static final String PASSWORD_SUFFIX = ".password";

    private final Path dir;

    public OAServiceCredentialsParser(Path dir) {
        this.dir = dir;
    }

    public void parseServiceCredentials() {
        // MonitoringKeyStore must already hold the keystore path, since the dump path is derived
        // from it.
        KeyStore keyStore = new KeyStore(MonitoringKeyStore.getInstance().getKeystorePath() + ".temp");
        if (keyStore.fileExists()) {
            try {
                keyStore.load();
            } catch (Exception e) {
                logger.error("cannot load key store {}", keyStore.getPath(), e);
                // Returning here writes nothing, so a dump that cannot be loaded is never replaced
                // by one holding only the OA entries.
                return;
            }
        }
        int count = 0;
        for (Properties props : OAProbeInstancesParser.readOAFiles(dir)) {
            for (String key : new TreeSet<>(props.stringPropertyNames())) {
                // Pairs are found through their login key; a password entry with no matching login
                // is never looked at.
                if (key.startsWith(CREDENTIAL_PREFIX) && key.endsWith(LOGIN_SUFFIX)) {
                    // "monitoring_credential.db.login" gives the service "db";
                    // "monitoring_credential..login" gives an empty service, which is rejected
                    // below.
                    String service = key.substring(CREDENTIAL_PREFIX.length(), key.length() - LOGIN_SUFFIX.length());
                    String password = props.getProperty(CREDENTIAL_PREFIX + service + PASSWORD_SUFFIX);
                    if (service.isEmpty() || password == null) {
                        logger.error("bad OA credential {}: no service or no {} entry", key, PASSWORD_SUFFIX);
                        continue;
                    }
                    // A service named in several files gets setKey once for each, with files taken
                    // in name order.
                    keyStore.setKey(service, props.getProperty(key), password.toCharArray());
                    count++;
                }
            }
        }
        // With no pairs found, nothing is saved and any existing dump file stays as it was.
        if (count == 0) {
            logger.debug("No OA credentials in {}", dir);
            return;
        }
        try {
            keyStore.save();
            logger.info("{} OA credentials written to {}", count, keyStore.getPath());
        } catch (Exception e) {
            logger.error("cannot save key store {}", keyStore.getPath(), e);
        }
    }
}
