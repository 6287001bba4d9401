/*
 * Checks archive writing and reading in both formats. The write helper fills an archive with a
 * folder tree, a string entry and a streamed session entry, and assertExtracted checks all four
 * files. The tar.gz must extract with the system's tar without any message, keep modification
 * times and leave no a.tar.gz.tar beside it. Other tests cover the closing zero blocks near a
 * record boundary, refusal of files too large for a tar header, zip round-trips through the
 * module's own reader, skipping of entries that escape the target folder, and refusal of a missing
 * archive.
 */
package com.lanvebex.infra.archives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveTest {

    @TempDir
    Path dir;

    /** A folder with a file and a subfolder, a string entry and a session entry of 700 bytes. */
    void write(Archive.Type type, Path archive) throws Exception {
        // src holds sub/a.txt and b.txt, 200 lines of 5 bytes each. It is added under 'top',
        // giving top/sub/a.txt and top/b.txt in the archive.
        Path src = Files.createDirectories(dir.resolve("src/sub"));
        Files.write(src.resolve("a.txt"), "alpha".getBytes());
        Files.write(dir.resolve("src/b.txt"), "beta\n".repeat(200).getBytes());
        ArchiveWriter writer = Archive.newWriter(type, archive.toString(), 9);
        writer.add(dir.resolve("src").toString(), "top");
        writer.addStringAsFile("gamma", "c.txt");
        // The session entry is streamed byte by byte through the counted stream. It is finished
        // with closeFileWrittingSession before the writer itself is closed.
        ArchiveWriter.CountedOutputStream session = writer.openFileWrittingSession("session.txt");
        for (int i = 0; i < 700; i++)
            session.write('s');
        writer.closeFileWrittingSession(session);
        writer.close();
    }

    void assertExtracted(Path out) throws Exception {
        assertEquals("alpha", Files.readString(out.resolve("top/sub/a.txt")));
        assertEquals("beta\n".repeat(200), Files.readString(out.resolve("top/b.txt")));
        assertEquals("gamma", Files.readString(out.resolve("c.txt")));
        assertEquals("s".repeat(700), Files.readString(out.resolve("session.txt")));
    }

    @Test
    void l2TarGzipIsReadByGnuTar() throws Exception {
        Path archive = dir.resolve("a.tar.gz");
        write(Archive.Type.TARED_GZIP, archive);
        Path out = Files.createDirectories(dir.resolve("out"));
        // Error output is merged into standard output so that any warning from tar lands in
        // messages, which must be empty.
        Process tar = new ProcessBuilder("tar", "-xzf", archive.toString(), "-C", out.toString()).redirectErrorStream(true).start();
        String messages = new String(tar.getInputStream().readAllBytes());
        assertEquals(0, tar.waitFor(), messages);
        assertEquals("", messages);
        assertExtracted(out);
        // The extracted c.txt keeps the time stored in its header. An entry written moments ago
        // must be under ten minutes old, so a zero or missing time would fail.
        long age = System.currentTimeMillis() - Files.getLastModifiedTime(out.resolve("c.txt")).toMillis();
        assertTrue(age >= 0 && age < 600_000, "mtime kept: " + age);
        assertFalse(Files.exists(dir.resolve("a.tar.gz.tar")));
    }

    @Test
    void tarGzipEndsWithTwoZeroBlocksWhenTheEntriesEndOnTheNineteenthBlock() throws Exception {
        Path archive = dir.resolve("b.tar.gz");
        ArchiveWriter writer = Archive.newWriter(Archive.Type.TARED_GZIP, archive.toString(), 9);
        // One header block plus 18 data blocks end the entries on block 19 of a 20-block record of
        // 10240 bytes. The two closing zero blocks therefore cross into the next record, and the
        // listing must not mention a zero block.
        writer.addStringAsFile("d".repeat(18 * 512), "d.txt");
        writer.close();
        Process tar = new ProcessBuilder("tar", "-tzvf", archive.toString()).redirectErrorStream(true).start();
        String messages = new String(tar.getInputStream().readAllBytes());
        assertEquals(0, tar.waitFor(), messages);
        assertFalse(messages.contains("zero block"), messages);
    }

    @Test
    void aFileTooLargeForATarHeaderIsRefused() throws Exception {
        Path big = dir.resolve("big.bin");
        // Exactly 8 GiB is 8^11 bytes, one more than the 11 octal digits of a tar size field can
        // hold.
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(big.toFile(), "rw")) {
            file.setLength(8L << 30); // sparse: takes no room
        }
        Tar tar = new Tar(new java.io.ByteArrayOutputStream());
        // addFile is refused with an IOException whose message states the 8 GiB limit.
        java.io.IOException refused = assertThrows(java.io.IOException.class, () -> tar.addFile(big.toString(), "big.bin"));
        assertTrue(refused.getMessage().contains("8 GiB at most"), refused.getMessage());
    }

    @Test
    void l2ZipIsWrittenAndExtracted() throws Exception {
        Path archive = dir.resolve("a.zip");
        write(Archive.Type.ZIP, archive);
        Path out = Files.createDirectories(dir.resolve("out"));
        ArchiveReader reader = Archive.newReader(Archive.Type.ZIP, archive.toString());
        // Extracts every entry under out, and the reader is closed afterwards.
        reader.extract(out.toString());
        reader.close();
        assertExtracted(out);
    }

    @Test
    void zipEntriesOutsideTheTargetAreSkippedAndMissingArchivesRefused() throws Exception {
        Path archive = dir.resolve("evil.zip");
        // The zip is built directly with java.util.zip. It holds an entry named ../evil.txt, which
        // would land in dir, outside out.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive.toFile()))) {
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write("x".getBytes());
            zip.putNextEntry(new ZipEntry("good.txt"));
            zip.write("y".getBytes());
        }
        Path out = Files.createDirectories(dir.resolve("out"));
        Archive.newReader(Archive.Type.ZIP, archive.toString()).extract(out.toString());
        // The escaping entry is skipped, while good.txt is still extracted.
        assertFalse(Files.exists(dir.resolve("evil.txt")));
        assertEquals("y", Files.readString(out.resolve("good.txt")));

        // A missing archive is refused when the reader is created, before any extract call.
        assertThrows(FileNotFoundException.class, () -> Archive.newReader(Archive.Type.ZIP, dir.resolve("none.zip").toString()));
    }
}
