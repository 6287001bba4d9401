package com.lanvebex.infra.monitoring.dynamic_conf;

import com.lanvebex.infra.monitoring.OAServiceCredentialsParser;
import com.lanvebex.infra.monitoring.probe.MonitoringKeyStore;
import com.lanvebex.infra.scrambling.KeyStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *
 * Class for Monitor Agent Dynamic Configuration of Probe Credentials injection.
 * 
 */
public class DynamicKeystoreInjection {

  private static final Logger logger = LoggerFactory.getLogger(DynamicKeystoreInjection.class);

  /**
   * Method to Execute OAServiceCredentialsParser to check new OA credentials information and inject that
   * into Monitoring keystore.
   *
   * @param absPathInstallDir
   *          absolute path of the installation directory to retrieve credentials name (only measure
   *          name)
   *          
   * @return boolean which helps to check whether credentials injection process is successful or not.
   */
  public boolean getAndInjectNewKeys(final Path absPathInstallDir) {

    List scannedCredentialInfo = null;
    List storedCredentialInfo = null;

    logger.debug("Starting Probe crdential injection....");

    final OAServiceCredentialsParser parser = new OAServiceCredentialsParser(absPathInstallDir);
    // The parser is expected to write the scanned credentials into the ".temp" keystore checked
    // below. If no such file exists, there is nothing to inject.
    parser.parseServiceCredentials();

    // For example, a keystore path of /x/ks gives /x/ks.temp.
    final String tempKeyStorePath = MonitoringKeyStore.getInstance().getKeystorePath() + ".temp";

    // Comparing keystore.dump and keystore content to see if there is any change
    if (Files.exists(Paths.get(tempKeyStorePath))) {

      final KeyStore tempKeyStoreObj = new KeyStore(tempKeyStorePath);

      try {
        tempKeyStoreObj.load();
        scannedCredentialInfo = tempKeyStoreObj.getStoredServices();
      } catch (final Exception e) {
        logger.error("Could not load temporory keystore");
      }
      final KeyStore currentKeyStore = new KeyStore(MonitoringKeyStore.getInstance().getKeystorePath());
      try {
        currentKeyStore.load();
        storedCredentialInfo = currentKeyStore.getStoredServices();
      } catch (final Exception e) {
        logger.error("Could not load current keystore");
      }
      // If either keystore fails to load, no copy is made, and the temp file is still deleted
      // below.
      if (scannedCredentialInfo != null && storedCredentialInfo != null) {
        logger.debug("Scanned services: {} & Stored service: {}", scannedCredentialInfo.size(),
            storedCredentialInfo.size());
        // if there is any difference between stored and scanned credentials
        // copy dump(.temp) keystore to original keystore.
        if (!sameCredentials(tempKeyStoreObj, currentKeyStore)) {

          // The argument order is target first and source second. copyKeystore deletes the source
          // on success.
          return copyKeystore(Paths.get(currentKeyStore.getPath()),
              Paths.get(tempKeyStoreObj.getPath()));
        }
      }
      if (Files.exists(Paths.get(tempKeyStoreObj.getPath()))) {
        try {
          Files.delete(Paths.get(tempKeyStoreObj.getPath()));
        } catch (final IOException e) {

          logger.error("Can not delete keystore dump (.temp) file");
        }
      }

      // This returns true even when the temp file could not be deleted.
      return true;
    }
    logger.debug("No Probe credentials to inject");
    return true;
  }

  /**
   * @return whether both keystores hold the same services, each with the same login and password
   */
  private static boolean sameCredentials(final KeyStore scanned, final KeyStore stored) {
    final List<String> services = scanned.getStoredServices();
    if (!new HashSet<>(services).equals(new HashSet<>(stored.getStoredServices()))) {
      return false;
    }
    for (final String service : services) {
      if (!Objects.equals(scanned.getLogin(service), stored.getLogin(service))
          || !Arrays.equals(scanned.getPassword(service), stored.getPassword(service))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Method to copy file from source to target
   * 
   * @param target
   *          keystore file path where stored credentials are there
   * @param source
   *          keystore(.temp) dump file path where there is any new scanned credentials
   * 
   * @return true or false
   * 
   */
  public boolean copyKeystore(final Path target, final Path source) {

    try {
      // REPLACE_EXISTING overwrites the live keystore. If the later delete fails, the method
      // returns false even though the copy already happened.
      Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
      logger.debug("Keystore copied from " + source + " to " + target);
      Files.delete(source);
      return true;
    } catch (final Exception e) {
      logger.error("Error While copying Keystore");
      return false;
    }

  }

}
