package com.lanvebex.infra.monitoring.probes;

import java.util.Arrays;
import java.util.List;

/** An errors class for ErrorsProbe: reports the error named by the file "error" of the working directory. */
public class SampleErrors {
    public List<String> getErrors() throws Exception {
        java.nio.file.Path error = java.nio.file.Paths.get("error");
        // trim drops the file's trailing newline. With no file, there are no errors.
        return java.nio.file.Files.exists(error) ? Arrays.asList(new String(java.nio.file.Files.readAllBytes(error)).trim()) : Arrays.asList();
    }
}
