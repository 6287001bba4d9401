/*
 * Checks wildcard handling in three places. SpecialFilePath expands a path whose elements may each
 * contain '*' into the existing matching files, returns a non-matching literal path as given, and
 * keeps relative paths relative. RunTimeViewConcatenationParser looks for a file pattern under a
 * fixed subfolder of every platform folder of each install in a path-separator list.
 * PatternMatching requires a pattern to match the whole name.
 */
package com.lanvebex.infra.globbing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlobbingTest {

    @TempDir
    Path dir;

    /**
     * Sorts in place and returns the same array, so comparisons do not depend on the order the
     * expansion returns.
     */
    static String[] sorted(String[] paths) {
        Arrays.sort(paths);
        return paths;
    }

    @Test
    void l3SpecialFilePathExpandsEveryWildcardElement() throws Exception {
        // Creates each parent folder, then an empty file. 2.pid.old checks that *.pid does not
        // accept a longer name.
        for (String f : new String[] { "a/x/1.pid", "a/y/2.pid", "a/y/2.pid.old", "b/x/3.pid" })
            Files.createDirectories(dir.resolve(f).getParent()).resolve(dir.resolve(f).getFileName()).toFile().createNewFile();
        String root = dir + File.separator;
        // Three wildcard levels: folders a and b, then x and y, then file names ending exactly in
        // .pid.
        assertArrayEquals(new String[] { root + "a/x/1.pid", root + "a/y/2.pid", root + "b/x/3.pid" },
                sorted(SpecialFilePath.interprete(root + "*/*/*.pid")));
        // A literal path with no match comes back unchanged as a one-element array.
        assertArrayEquals(new String[] { root + "no/such.pid" }, SpecialFilePath.interprete(root + "no/such.pid"));

        // relative to the working directory, the module's folder; named as the pattern names them
        Path relative = Files.createDirectories(Path.of("target/glob/app1/run"));
        relative.resolve("1.pid").toFile().createNewFile();
        // t*get matches target, and the results stay relative and spelled with '/' as in the
        // pattern.
        assertArrayEquals(new String[] { "target/glob/app1/run/1.pid" }, SpecialFilePath.interprete("t*get/glob/app*/run/*.pid"));
    }

    @Test
    void l3RunTimeViewFindsDefinitionsUnderEachPlatformOfEachInstall() throws Exception {
        // The two installs use different platform folder names, so the parser has to look under
        // every platform folder, not one fixed name.
        Path one = Files.createDirectories(dir.resolve("one/linux_a64/resources/probes"));
        Path two = Files.createDirectories(dir.resolve("two/win_b64/resources/probes"));
        Files.write(one.resolve("p.xml"), new byte[0]);
        Files.write(one.resolve("p.xml.bak"), new byte[0]);
        Files.write(two.resolve("q.xml"), new byte[0]);
        // Installs are joined with the system path separator, and the subfolder is given with the
        // file separator.
        String[] found = new RunTimeViewConcatenationParser("*.xml", "resources" + File.separator + "probes")
                .parse(dir.resolve("one") + File.pathSeparator + dir.resolve("two"));
        assertArrayEquals(new String[] { one.resolve("p.xml").toString(), two.resolve("q.xml").toString() }, sorted(found));
    }

    @Test
    void patternsAreAnchoredAtBothEnds() {
        // The whole name must match: *.txt refuses a trailing .bak, and core.bin* refuses a
        // leading prefix.
        assertTrue(PatternMatching.matchesPattern("a.txt", "*.txt"));
        assertFalse(PatternMatching.matchesPattern("a.txt.bak", "*.txt"));
        assertTrue(PatternMatching.matchesPattern("core.bin.12", "core.bin*"));
        assertFalse(PatternMatching.matchesPattern("old.core.bin", "core.bin*"));
        assertTrue(PatternMatching.matchesPattern("OA_addVMRole_X_1.txt", "OA_*_*.txt"));
        // ab*ba needs at least four characters, so aba fails even though its middle b could end ab
        // and start ba.
        assertFalse(PatternMatching.matchesPattern("aba", "ab*ba"));
        // Without a wildcard, the pattern must equal the name.
        assertTrue(PatternMatching.matchesPattern("same", "same"));
        assertFalse(PatternMatching.matchesPattern("same2", "same"));
    }
}
