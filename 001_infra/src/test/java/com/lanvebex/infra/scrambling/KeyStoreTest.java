/*
 * Checks the XML key store. A store saved to a path in a missing folder creates it and keeps
 * passwords scrambled. A second store loads the same logins and passwords from that path. merge
 * combines two files and writes the result to the first path. A missing file or a key without
 * <service> makes the store throw KeyStoreException.
 */
package com.lanvebex.infra.scrambling;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreTest {

    @TempDir
    Path dir;

    @Test
    void l8KeysSavedByOneStoreAreReadByAnotherAndMerged() throws Exception {
        // The sub folder does not exist yet, so save has to create it.
        String path = dir.resolve("sub/ks.xml").toString();
        KeyStore store = new KeyStore(path);
        // A colon inside the password must come back unchanged after save and load.
        store.setKey("db", "scott", "ti:ger".toCharArray());
        store.setKey("mail", "ann", "pw".toCharArray());
        store.save();
        // The saved file must not contain the password in plain text.
        assertFalse(new String(Files.readAllBytes(dir.resolve("sub/ks.xml"))).contains("ti:ger"), "scrambled");

        KeyStore read = new KeyStore(path);
        read.load();
        assertEquals("scott", read.getLogin("db"));
        assertArrayEquals("ti:ger".toCharArray(), read.getPassword("db"));
        read.deleteKey("mail");
        assertEquals(List.of("db"), read.getStoredServices());

        KeyStore temp = new KeyStore(path + ".temp");
        temp.setKey("web", "bob", "secret".toCharArray());
        temp.save();
        // merge reads both files, not this store's memory. So 'mail', deleted from read but never
        // saved, is still present. The result is written back to the first path, as the fresh load
        // below shows.
        KeyStore merged = read.merge(path, path + ".temp");
        assertTrue(merged.getStoredServices().containsAll(List.of("db", "mail", "web")));
        KeyStore again = new KeyStore(path);
        again.load();
        assertEquals("bob", again.getLogin("web"));

        // Merging with a file that does not exist fails.
        assertThrows(KeyStoreException.class, () -> read.merge(path, dir.resolve("none.xml").toString()));
        // A key with a value but no service element makes load fail, and the cause message names
        // the missing element.
        Files.write(dir.resolve("bad.xml"), "<keyStore><key><value>x</value></key></keyStore>".getBytes());
        Exception bad = assertThrows(KeyStoreException.class, () -> new KeyStore(dir.resolve("bad.xml").toString()).load());
        assertTrue(String.valueOf(bad.getCause()).contains("no <service>"), String.valueOf(bad.getCause()));
    }
}
