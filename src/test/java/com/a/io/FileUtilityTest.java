/*
 * Covers the file helpers: zip extraction with a directory entry, reading text with a length limit
 * and marker, moving, chmod and delete. It also checks the external storage path and free space
 * against shadowed mount state and StatFs. Last comes a thread that copies a stream into a buffer
 * line by line.
 */
package com.a.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FileUtilityTest {

    @Test
    public void zipDirectoryEntriesBecomeDirectoriesAndFilesAreHandled() throws Exception {
        File dir = Files.createTempDirectory("fu").toFile();
        File zip = new File(dir, "a.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // A directory entry, so unzip must make d a directory instead of a file.
        out.putNextEntry(new ZipEntry("d/"));
        out.putNextEntry(new ZipEntry("d/x.txt"));
        out.write("hello".getBytes());
        out.close();

        File to = new File(dir, "out");
        FileUtility.unzip(zip.getPath(), to.getPath());
        assertTrue(new File(to, "d").isDirectory());
        assertEquals("hello", FileUtility.readText(new File(to, "d/x.txt"), 0, null));
        // Matching ignores case, so D/ finds the d/ entry, and the result is the directory it
        // made.
        assertTrue(FileUtility.extractEntry(zip.getPath(), dir + "/one", "D/").isDirectory());
        // Only the entry matching x comes back; the directory entry d/ does not.
        assertEquals(Collections.singletonList(new File(dir + "/some", "d/x.txt")),
                FileUtility.extractEntries(zip.getPath(), dir + "/some", "x"));
        // no descriptor stays open on the archive after the extractions
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // /proc/self/fd lists this JVM's open descriptors as links, and none may resolve to
            // the archive.
            assertFalse(fd.getCanonicalPath().equals(zip.getCanonicalPath()));
        }

        File moved = new File(dir, "m/y.txt");
        // The parent m does not exist yet, so the move must create it.
        assertTrue(FileUtility.moveFile(to + "/d/x.txt", moved.getPath()));
        assertFalse(new File(to, "d/x.txt").exists());
        // A negative limit keeps the last three characters after the marker; a positive one keeps
        // the first two before it.
        assertEquals("..llo", FileUtility.readText(moved, -3, ".."));
        assertEquals("he..", FileUtility.readText(moved, 2, ".."));
        assertEquals("y.txt", FileUtility.getFileName(moved.getPath()));

        assertTrue(FileUtility.chmod(moved.getPath(), 755));
        // Polls up to 50 times at 100 ms, about five seconds, for the mode change to show.
        for (int i = 0; i < 50 && !moved.canExecute(); i++) Thread.sleep(100);
        assertTrue(moved.canExecute());
        assertTrue(FileUtility.deleteFile(moved.getPath()));
        assertFalse(moved.exists());
    }

    @Test
    public void externalStorageIsCheckedForMountAndSpace() {
        String ext = Environment.getExternalStorageDirectory().getPath();
        // Storage is not mounted yet, so no path is given.
        assertEquals("", StorageUtility.getExternalPath("saves"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(ext + File.separator + "saves", StorageUtility.getExternalPath("saves"));
        ShadowStatFs.registerStats(ext, 100, 20, 20);
        // 20 available blocks of 4096 bytes make 81920 bytes, and a request must stay below that:
        // 81919 passes and 81920 fails.
        assertTrue(StorageUtility.hasExternalSpace(20 * 4096 - 1));
        assertFalse(StorageUtility.hasExternalSpace(20 * 4096));
    }

    @Test
    public void gobblerDrainsAStreamLineByLine() throws Exception {
        StringBuffer out = new StringBuffer();
        StreamGobbler gobbler = new StreamGobbler(new ByteArrayInputStream("a\nb".getBytes()),
                out, StreamGobbler.READ_BY_STRING);
        gobbler.start();
        gobbler.join(5000);
        // Every line gets a newline, the last one too though the input lacks it; join bounds the
        // wait at five seconds.
        assertEquals("a\nb\n", out.toString());
    }
}
