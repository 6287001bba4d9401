/*
 * Keeps credentials per service name in memory and persists them to an XML file at a fixed path.
 * setKey scrambles random:login:password under a fresh key and stores it as version:key:base64;
 * getLogin and getPassword decode it through getStoredFields. Nothing reaches the file until save
 * is called, and the file is read only by load, which replaces the map.
 */
package com.lanvebex.infra.monitoring.scrambling;

import com.matrixone.jsystem.util.Base64Utils;
import com.matrixone.jsystem.xml.Factory;
import com.matrixone.jsystem.xml.IOutputSource;
import com.matrixone.jsystem.xml.IReader;
import com.matrixone.jsystem.xml.IWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xml.sax.InputSource;

/**
 * A KeyStore contains key value pairs. 
 * The key ones are scrambled for a better security of your credentials. 
 * Each saved credential is identified by a service name. 
 * 
 *
 */
public final class KeyStore {
  private final String _path;

  /**
   * Maps each service name to its version:key:base64 string. save and load copy that string
   * unchanged, so the file holds only the scrambled form.
   */
  private Map<String, String> _store = new HashMap<String, String>();

  private IScrambling _scrambler = ScramblingFactory.getInstance();

  public KeyStore(String path) {
    _path = path;
  }

  public String getPath() {
    return _path;
  }

  /**
   * Overwrites any entry for the service. With random 12345, login admin and password secret, the
   * plain text is 12345:admin:secret. Its bytes, taken in the platform default charset, are
   * scrambled in place, Base64-encoded and prefixed, as in 1:1703:... The login must not contain a
   * colon, since getLogin ends it at the next one.
   */
  public void setKey(String service, String login, char[] password) {

    /*
     * values are stored in the following format:
     * <scrambling version>:<scrambling key>:<base64 encoded scrambled value>
     */

    byte[] b = (new Random().nextInt() + ":" + login + ":" + new String(password)).getBytes();
    String skey = _scrambler.getNewKey();
    _scrambler.scramble(b, 0, b.length, skey);
    String sval = Base64Utils.encode(b);
    String s = _scrambler.getVersion() + ":" + skey + ":" + sval;
    _store.put(service, s);
  }

  public void deleteKey(String service) {
    if (service != null)
      _store.remove(service);
  }

  public List<String> getStoredServices() {
    return new ArrayList<String>(_store.keySet());
  }

  /**
   * Returns the decoded random:login:password, or null for a null or unknown service or for a
   * value missing either colon. The key sits between the first and second colons, and the text
   * before the first colon must be non-empty.
   */
  private final String getStoredFields(String service) {
    String value = null;
    if (service != null) {
      String s = _store.get(service);
      if (s != null) {
        int p1 = s.indexOf(':');
        if (p1 > 0) {
          int p2 = s.indexOf(':', p1 + 1);
          if (p2 > 0) {
            String skey = s.substring(p1 + 1, p2);
            byte[] b = Base64Utils.decode(s.substring(p2 + 1));
            _scrambler.unscramble(b, 0, b.length, skey);
            value = new String(b);
          }
        }
      }
    }
    return value;
  }

  /**
   * For 12345:admin:secret the colons sit at 5 and 11, giving admin. A negative random part such
   * as -42 still leaves at least one character before the first colon.
   */
  public String getLogin(String service) {
    String login = null;
    String s = getStoredFields(service);
    if (s != null) {
      /*
       * the content is random:login:password
       */
      if (s != null) {
        int p = s.indexOf(':');
        if (p > 0) {
          int p1 = s.indexOf(':', p + 1);
          if (p > 0)
            login = s.substring(p + 1, p1);
        }
      }
    }
    return login;
  }

  /**
   * Takes everything after the second colon, so the password may contain colons; for
   * 12345:admin:secret it returns secret.
   */
  public char[] getPassword(String service) {
    char[] password = null;
    String s = getStoredFields(service);
    if (s != null) {
      /*
       * the content should be random:login:password
       */
      if (s != null) {
        int p = s.indexOf(':');
        if (p > 0) {
          int p1 = s.indexOf(':', p + 1);
          password = s.substring(p1 + 1).toCharArray();
        }
      }
    }
    return password;
  }

  public boolean fileExists() {
    File f = new File(_path);
    return f.exists();
  }

  /**
   * Creates missing parent directories, then rewrites the whole file. Each entry becomes one key
   * element holding service and value, in HashMap order, with the value still scrambled.
   */
  public void save() throws Exception {
    File f = new File(_path);
    File dir = f.getParentFile();
    if (!dir.exists())
      dir.mkdirs();
    Factory factory = Factory.createInstance("com.matrixone.jsystem.xml.impl.FactoryImpl");
    try (FileOutputStream fos = new FileOutputStream(f)) {
      IOutputSource ios = factory.createOutputSource(fos);
      Map<String, String> map = new HashMap<String, String>();
      map.put("CATEncoding", "UTF-8");
      IWriter writer = factory.createWriter(ios, map);
      writer.writeStartDocument(true);

      // <keyStore>
      writer.writeStartElement("keyStore");
      for (Iterator<String> iter = _store.keySet().iterator(); iter.hasNext();) {
        // <key>
        writer.writeStartElement("key");
        // <service>service</service>
        writer.writeStartElement("service");
        String service = iter.next();
        writer.writeCharacters(service);
        // </service>
        writer.writeEndElement();
        // <value>value</value>
        writer.writeStartElement("value");
        writer.writeCharacters(_store.get(service));
        // </value>
        writer.writeEndElement();
        // </key>
        writer.writeEndElement();
      }
      // </keyStore>
      writer.writeEndElement();

      writer.writeEndDocument();
    }
  }

  /**
   * Does not use this instance. It loads keyStoreToMerge and lays its entries over the file at
   * mergedKeyStorePath, which is loaded first when present so its entries survive. The result is
   * saved to mergedKeyStorePath and that store is returned. On a shared service name the
   * keyStoreToMerge entry wins, and a missing keyStoreToMerge file throws before anything is
   * written.
   */
  public KeyStore merge(String mergedKeyStorePath, String keyStoreToMerge)
      throws KeyStoreException {
    KeyStore actualKeyStore = new KeyStore(mergedKeyStorePath);
    KeyStore mergedKeyStore = new KeyStore(keyStoreToMerge);

    if (mergedKeyStore.fileExists()) {
      try {
        mergedKeyStore.load();
      } catch (Exception e1) {
        throw new KeyStoreException("fail to merge keystores.", e1);
      }

      // load also original keyStore file if exists, so store content is not erased
      if (actualKeyStore.fileExists()) {
        try {
          actualKeyStore.load();
        } catch (Exception e) {
          throw new KeyStoreException("fail to merge keystores.", e);
        }
      }

      // load it from merged and save it to actual
      actualKeyStore._store.putAll(mergedKeyStore._store);
      try {
        actualKeyStore.save();
      } catch (Exception e) {
        throw new KeyStoreException("fail to merge keystores.", e);
      }
    } else {
      throw new KeyStoreException("Can not merge non-existing keystore");
    }

    return actualKeyStore;
  }

  /**
   * Refills the map with a state machine over reader events, in which currentElement is the
   * nesting depth: 0 outside, 1 in keyStore, 2 in key, 3 in service or value. A missing file
   * leaves the map untouched, and a failure after clearing keeps only the entries read so far.
   * Every error, including the ones raised below, is rethrown as one KeyStoreException with the
   * original as its cause.
   */
  public void load() throws Exception {
    File f = new File(_path);

    try (FileInputStream fis = new FileInputStream(f)) {
      InputSource is = new InputSource(fis);
      Factory factory = Factory.createInstance("com.matrixone.jsystem.xml.impl.FactoryImpl");
      IReader reader = factory.createReader(is, new HashMap<String, String>());
      _store.clear();
      int event;
      int currentElement = 0;
      String service = null;
      String value = null;
      StringBuffer buf = new StringBuffer(64);
      // Set only inside service or value, the sole places where non-blank text is allowed.
      boolean inTagContent = false;
      while ((event = reader.next()) != 7) {
        switch (event) {
          // Opening tag: each accepted tag must appear at its expected depth and raises the depth
          // by one. Anything else, including a tag nested in service or value, is an error.
          case 1:
            String tag = reader.getName();
            if ((currentElement == 0) && (tag.equals("keyStore"))) {
              ++currentElement;
            } else if ((currentElement == 1) && (tag.equals("key"))) {
              ++currentElement;
              // Clearing both at each new key limits the duplicate checks to tags of this key.
              service = null;
              value = null;
            } else if ((currentElement == 2) && (tag.equals("service"))) {
              ++currentElement;
              if (service != null) {
                throw new KeyStoreException(
                    "in " + _path + ": line " + reader.getLine()
                        + ": cannot have twice a <service> tag inside a given <key>");
              }
              inTagContent = true;
              buf.setLength(0);
            } else if ((currentElement == 2) && (tag.equals("value"))) {
              ++currentElement;
              if (value != null) {
                throw new KeyStoreException(
                    "in " + _path + ": line " + reader.getLine()
                        + ": cannot have twice a <value> tag inside a given <key>");
              }
              inTagContent = true;
              buf.setLength(0);
            } else {
              throw new KeyStoreException(
                  "in " + _path + ": line " + reader.getLine() + ": unexpected tag: " + tag);
            }
            break;
          // Text: whitespace-only pieces are skipped and other pieces are appended, so content
          // split over several text events is joined.
          case 3:
            String tmp = reader.getText();
            if (tmp.trim().length() > 0) {
              if (inTagContent) {
                buf.append(tmp);
              } else {
                throw new KeyStoreException(
                    "in " + _path + ": line " + reader.getLine() + ": unexpected character data: "
                        + tmp);
              }
            }
            break;
          // Closing tag: the depth is lowered first, so each test sees the depth the tag was
          // opened at.
          case 2:
            --currentElement;
            tag = reader.getName();
            if ((currentElement == 0) && (tag.equals("keyStore"))) {
              break;
            } else if ((currentElement == 1) && (tag.equals("key"))) {
              // A key is stored only when it has both a service and a value; a later key with the
              // same service replaces the earlier one.
              if (service != null) {
                if (value != null) {
                  // OK.
                  _store.put(service, value);
                } else {
                  throw new KeyStoreException(
                      "in " + _path + ": line " + reader.getLine() + ": a <key> with <service>="
                          + service + "has no <value tag>!!");
                }
              } else {
                throw new KeyStoreException(
                    "in " + _path + ": line " + reader.getLine() + ": a <key> has no <service> tag!!");
              }
            } else if ((currentElement == 2) && (tag.equals("service"))) {
              inTagContent = false;
              if (buf.length() > 0) {
                service = buf.toString();
              } else {
                throw new KeyStoreException(
                    "in " + _path + ": line " + reader.getLine() + ": no value between <service>...</service> tags!!");
              }
            } else if ((currentElement == 2) && (tag.equals("value"))) {
              inTagContent = false;
              if (buf.length() > 0) {
                value = buf.toString();
              } else {
                throw new KeyStoreException(
                    "in " + _path + ": line " + reader.getLine() + ": no value between <value>...</value> tags!!");
              }
            } else {
              throw new KeyStoreException(
                  "in " + _path + ": line " + reader.getLine() + ": unexpected ending tag: " + tag);
            }
            break;
        }
      }
    } catch (Exception e) {
      throw new KeyStoreException("fail to load the key store file.", e);
    }
  }

}
