/*
 * Builds small dictionary files in a temporary folder and tests two readers on them.
 * DictionaryIndex reads a StarDict-style index and finds words whatever their case.
 * DictionaryFileReader returns byte slices of a data file, whether the file is plain or an entry
 * inside a zip. The check that the zip was closed reads /proc/self/fd, so it only works on Linux.
 */
package com.jalrefen.screentranslator.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DictionaryFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The slices in index() point into this string's UTF-8 bytes. Bytes 0 to 4 hold "a cat" and
     * bytes 6 to 10 hold "a dog". "мир" starts at byte 12 and takes 6 bytes, because each Cyrillic
     * letter is two bytes.
     */
    private static final String DATA = "a cat|a dog|мир";

    /** A StarDict-style index: word, zero byte, big-endian offset and length, sorted by word. */
    private static byte[] index() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The capital C still keeps the words sorted, both byte by byte and ignoring case. It also
        // lets the test look up a stored capital with other cases.
        String[] words = {"Cat", "dog", "world"};
        int[][] slices = {{0, 5}, {6, 5}, {12, 6}};
        for (int i = 0; i < words.length; i++) {
            out.write(words[i].getBytes(StandardCharsets.UTF_8));
            out.writeByte(0);
            out.writeInt(slices[i][0]);
            out.writeInt(slices[i][1]);
        }
        return bytes.toByteArray();
    }

    @Test
    public void indexFindsWordsWhateverTheirCase() throws Exception {
        byte[] idx = index();
        File file = folder.newFile("data.idx");
        Files.write(file.toPath(), idx);
        // The constructor is given the entry count (3) and the byte length of the index.
        DictionaryIndex index = new DictionaryIndex(file.getPath(), 3, idx.length);

        // findIndex returns the entry's position, or -1 when the word is absent. "CAT" matches the
        // stored "Cat" at position 0.
        assertEquals(0, index.findIndex("CAT"));
        assertEquals(2, index.findIndex("World"));
        assertEquals(-1, index.findIndex("bird"));
        IndexEntry entry = index.getEntries().get((int) index.findIndex("world"));
        assertEquals(12, entry.getOffset());
        assertEquals(6, entry.getLength());
    }

    @Test
    public void readerSlicesPlainFileAndZipEntry() throws Exception {
        byte[] data = DATA.getBytes(StandardCharsets.UTF_8);
        File plain = folder.newFile("data.dict");
        Files.write(plain.toPath(), data);
        File zip = folder.newFile("dict.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("data.dict"));
            out.write(data);
            out.closeEntry();
        }

        assertEquals("a dog", new DictionaryFileReader(plain.getPath(), false).readSlice(6, 5));
        DictionaryFileReader fromZip = new DictionaryFileReader(zip.getPath(), true);
        // Offset 12 with length 6 yields the three letters of "мир", which shows that offsets and
        // lengths count bytes, not characters.
        assertEquals("мир", fromZip.readSlice(12, 6));
        // Reading an earlier slice after a later one shows that a read does not depend on where
        // the previous one stopped.
        assertEquals("a cat", fromZip.readSlice(0, 5));
        // each read closes the archive it opened
        assertFalse(isOpen(zip));
    }

    /** Whether this process holds the file open (Linux lists its descriptors in /proc). */
    private static boolean isOpen(File file) throws Exception {
        // Each entry in /proc/self/fd is a link, and getCanonicalPath resolves it to the file it
        // points at.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            if (descriptor.getCanonicalPath().equals(file.getCanonicalPath())) return true;
        }
        return false;
    }
}
