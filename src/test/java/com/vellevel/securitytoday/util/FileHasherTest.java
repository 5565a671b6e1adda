package com.vellevel.securitytoday.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The scans look hashes up in the signature data, so each hash form must be exact. */
public class FileHasherTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileAndTextHashesAreTheSha1InTheAskedCase() throws Exception {
        File file = folder.newFile("app.apk");
        // Longer than one 16 KB block, so the last short block is read too.
        byte[] data = new byte[40000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        Files.write(file.toPath(), data);
        String expected = hex(java.security.MessageDigest.getInstance("SHA-1").digest(data));
        assertEquals(expected, FileHasher.getFileSha1(file, false));
        assertEquals(expected.toUpperCase(), FileHasher.getFileSha1(file, true));
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", FileHasher.getSha1String("abc", true));
        assertEquals("", FileHasher.getFileSha1(new File(folder.getRoot(), "missing"), true));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
