/*
 * Checks configuration variables, which keep their raw text and replace $(name) references, nested
 * ones included, each time they are read. An unknown name becomes empty. Probe parameters saved to
 * a file and loaded back evaluate against the variables loaded with them, and a probe instance is
 * removed by probe name and instance name.
 */
package com.lanvebex.infra.monitoring.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationManagerTest {

    @Test
    void variablesEvaluateNestedUnknownAndReplaced(@TempDir Path dir) throws Exception {
        ConfigurationManager cfg = ConfigurationManager.getInstance();
        cfg.setVariable("root", "/opt/app");
        cfg.setVariable("logs", "$(root)/logs");
        cfg.setVariable("file", "$(logs)/$(missing)agent.log");

        ConfigurationVariable file = cfg.getVariable("file");
        assertEquals("$(logs)/$(missing)agent.log", file.getUnevaluatedValue());
        // $(logs) becomes $(root)/logs and then /opt/app/logs, and the unknown $(missing) becomes
        // empty.
        assertEquals("/opt/app/logs/agent.log", file.getEvaluatedValue());

        cfg.setVariable("root", "/srv");
        // Evaluation happens on every read, so changing root alone changes file's value.
        assertEquals("/srv/logs/agent.log", cfg.getVariable("file").getEvaluatedValue());

        ProbeInstance probe = cfg.setProbeInstance("p.s", "p", "s");
        probe.setParameter("path", "$(logs)");
        ConfigurationManager.setPath(dir.resolve("agent.cfg"));
        // save writes the variables and probe instances to the set path. load after rmVariable
        // brings logs back, so the parameter evaluates to /srv/logs.
        cfg.save();
        cfg.rmVariable("logs");
        cfg.load();
        assertEquals("/srv/logs", cfg.getProbeInstance("p.s").getEvaluatedParameter("path"));

        // setProbeInstance took the instance name first, then the probe name. rmProbeInstance
        // takes the probe name first, then that instance name.
        cfg.rmProbeInstance("p", "p.s");
        assertNull(cfg.getProbeInstance("p.s"), "removed under the name it was set with");
    }
}
