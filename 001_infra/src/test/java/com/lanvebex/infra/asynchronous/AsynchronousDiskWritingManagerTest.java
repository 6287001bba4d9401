/*
 * Checks that queued writes are appended to a file on a background thread. Twenty appends of one
 * line each are accepted, and a request with a single parameter is refused. The file is read only
 * after shutdown and awaitTermination, and by then it holds every line in order.
 */
package com.lanvebex.infra.asynchronous;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AsynchronousDiskWritingManagerTest {

    @TempDir
    Path dir;

    @Test
    void l12WritesAreAppendedInTheBackgroundUntilShutdown() throws Exception {
        AsynchronousDiskWritingManager manager = new AsynchronousDiskWritingManager();
        String file = dir.resolve("out.txt").toString();
        // Each call queues the text for appending to the named file, and add returns true when the
        // request is accepted.
        for (int i = 0; i < 20; i++)
            assertTrue(manager.add(file, "line\n"));
        Vector<Serializable> wrong = new Vector<>();
        wrong.add(file);
        // The vector carries only the file name and no text, so add returns false instead of
        // queueing it.
        assertFalse(manager.add(wrong), "one parameter instead of two");
        // Shutdown comes before awaitTermination, and the file is read only after both. So all
        // twenty writes of five characters, 100 characters in all, must be on disk.
        manager.shutdown();
        assertTrue(manager.awaitTermination());
        assertEquals("line\n".repeat(20), Files.readString(dir.resolve("out.txt")));
    }
}
