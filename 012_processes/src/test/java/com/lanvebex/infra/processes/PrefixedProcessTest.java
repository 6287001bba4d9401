/*
 * The test keeps a sleep of its own running, then uses PrefixedProcess.main under the "sleep "
 * prefix to start and stop a second sleep. It checks through list() that stop ends only the
 * process it started.
 */
package com.lanvebex.infra.processes;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PrefixedProcessTest {

    static boolean listed(String id) throws Exception {
        // The trailing space keeps an id from matching a longer number that begins with it.
        return new PrefixedProcess("sleep ").list().contains(id + " ");
    }

    @Test
    void c2StartListStopEndsOnlyTheStartedProcess() throws Exception {
        Process other = new ProcessBuilder("sleep", "7654").start();
        try {
            PrefixedProcess.main(new String[] { "sleep ", "start", "7653" });
            // Polls every 100 ms, for at most about 30 seconds, until the started process shows in
            // the list.
            for (int i = 0; i < 300 && !listed("7653"); i++)
                Thread.sleep(100);
            assertTrue(listed("7653"));
            assertTrue(listed("7654"));

            PrefixedProcess.main(new String[] { "sleep ", "stop", "7653" });
            for (int i = 0; i < 300 && listed("7653"); i++)
                Thread.sleep(100);
            assertFalse(listed("7653"));
            assertTrue(other.isAlive(), "stop ends only the started process's group");
        } finally {
            other.destroy();
        }
    }
}
