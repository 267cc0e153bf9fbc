/*
 * Copies, moves, creates and deletes local files, extracts zip archives, reads text from files and
 * runs chmod and chown as external processes. Byte copying goes through writeStream, which
 * recreates the destination with createFile and syncs it to the device before closing. copyFile,
 * moveFile, unzip, extractEntries and extractEntry all write through it. Each zip extraction
 * resolves entry names with entryFile, which rejects entries that would land outside the target
 * folder. Most methods report failure by returning false or null and logging; the zip methods and
 * readText propagate IOException instead.
 */
package com.a.io;

import android.text.TextUtils;
import android.util.Log;

import com.torlaren.config.SafConstants;
import com.torlaren.config.SafLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Helpers for local file and zip operations.
 */
public class FileUtility {

    /**
     * Debug logger for copy and extraction tracing; errors go to android.util.Log under TAG
     * instead.
     */
    private static SafLogger logger = SafLogger.getLogger("FileUtility");

    private static final String TAG = "FileUtility";
    /**
     * The whole path must consist only of word characters and the symbols % + , . / = _ -. It is
     * used by isValidName, so a path with a space fails, as does an empty path.
     */
    private static final Pattern namePattern = Pattern.compile("[\\w%+,./=_-]+");

    public static boolean canWrite(String srcPath, String destPath){
        return true;
    }

    /**
     * Moves by copying, then deleting the source. A null or empty path returns false before
     * touching the disk. If the copy succeeds but the delete fails, the result is false while the
     * copied destination remains.
     */
    public static boolean moveFile(String srcPath, String destPath) {
        boolean result = false;

        if (srcPath == null || srcPath.length() == 0
                || destPath == null || destPath.length() == 0) {
            return result;
        }

        File src = new File(srcPath);
        File dest = new File(destPath);

        logger.d("src.exits:"+src.exists()+",src.canRead:"+src.canRead()+",src.canWrite:"+src.canWrite()+",dest.canWrite:"+dest.canWrite());
        // The source is deleted only after a successful copy, so a failed copy never loses the
        // original.
        result = copyFile(src, dest);
        if(result) {
            // delete origin file
            result = src.delete();
        }

        return result;
    }

    public static boolean canCopy(String srcPath, String destPath) {
        return false;
    }

    /**
     * Extracts every entry of the zip file at zipPath into toPath.
     */
    public static void unzip(String zipPath, String toPath) throws IOException {

        // A null, empty or nonexistent zipPath returns silently, without creating toPath.
        if ((!TextUtils.isEmpty(zipPath)) && (new File(zipPath).exists())) {

            final int BUFFER = 4096;
            // One buffer is reused for every entry instead of allocating one per file.
            byte[] buf = new byte[BUFFER];
            ZipInputStream fileZip = null;
            ZipEntry entry = null;

            FileInputStream istream = new FileInputStream(new File(zipPath));
            fileZip = new ZipInputStream(new BufferedInputStream(istream));
            while ((entry = fileZip.getNextEntry()) != null) {
                String entryName = entry.getName();

                // entryFile throws IOException for an entry that resolves outside toPath, and that
                // aborts the whole extraction.
                File file = entryFile(toPath, entryName);
                if (entry.isDirectory()) {
                    // Directory entries only create folders; the files inside them arrive as
                    // separate entries.
                    file.mkdirs();
                    continue;
                }
                // writeStream reads until -1, which ZipInputStream returns at the end of the
                // current entry, so each call writes exactly one entry. writeStream does not close
                // the stream, which lets the loop move on to the next entry.
                boolean result = writeStream(fileZip, file, buf);
                if(!result) {
                    logger.d("unzip().copy erroe:" + entryName);
                    // Removes the partial output of a failed entry and continues with the
                    // remaining entries.
                    file.delete();
                }
            }

            fileZip.close();
        }
    }

    /**
     * Reads a file as text in one of three modes chosen by size: positive takes the head, negative
     * takes the last -size bytes, and zero reads the whole file. When content is cut, a non-null
     * fillPrefix marks the cut: it is appended after a head and prepended before a tail. Bytes are
     * decoded with the platform default charset.
     */
    public static String readText(File file, int size, String fillPrefix)
            throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            long fileSize = file.length();// get file size needed to reading
            // Head mode: a positive size, or size zero on a file whose length is known.
            if (size > 0 || (fileSize > 0 && size == 0)) {
                if (fileSize > 0) {
                    // Shrinks the buffer to the file length when the length is smaller or size is
                    // 0. For example, size 100 on a 30-byte file gives size 30.
                    if (size == 0 || fileSize < size) {
                        size = (int) fileSize;
                    }
                }
                // One extra byte lets a single read show that more data exists. Example: size 10
                // on a 100-byte file reads 11 bytes, len 11 > 10, so the result is the first 10
                // bytes plus fillPrefix.
                byte buf[] = new byte[size + 1];
                int len = in.read(buf);
                if (len <= 0) {
                    return "";
                } else if (len <= size) {
                    return new String(buf, 0, len);
                } else if (fillPrefix == null) {
                    return new String(buf, 0, size);
                } else {
                    return new StringBuilder(new String(buf, 0, size))
                            .append(fillPrefix).toString();
                }
            } else if (size < 0) {

                // Tail mode keeps two buffers of -size bytes: oldbuf holds the last full block and
                // buf receives the next read.
                byte[] oldbuf = null;
                byte[] buf = null;

                boolean isFileExceeds = false;
                while (true) {
                    // A non-null buf at the top of the loop means at least two full blocks were
                    // read, so content before the tail was dropped.
                    if (buf != null)
                        isFileExceeds = true;

                    if (buf == null)
                        buf = new byte[-size];

                    int len = in.read(buf);

                    // A full block may not be the last one, so swap and read again. After the
                    // first swap buf is null and is allocated on the next round.
                    if (len == buf.length) {
                        // keep the last full block and read the next one into the other buffer
                        byte[] swap = buf;
                        buf = oldbuf;
                        oldbuf = swap;
                        continue;
                    }

                    // No full block was read: an empty file gives an empty string, and a file
                    // shorter than -size is returned whole.
                    if (oldbuf == null && len <= 0) {
                        return "";
                    } else if (oldbuf == null) {
                        // length is less than buffer
                        return new String(buf, 0, len);
                    } else {
                        // Slides the last block left by len and appends the partial read, leaving
                        // exactly the final -size bytes. Example, size -4 on "abcdefg": oldbuf is
                        // "abcd", the partial read is "efg" with len 3, the shifted result is
                        // "defg", and the result is fillPrefix + "defg".
                        if (len > 0) {
                            System.arraycopy(oldbuf, len, oldbuf, 0, oldbuf.length - len);
                            System.arraycopy(buf, 0, oldbuf, oldbuf.length - len, len);
                            isFileExceeds = true;
                        }

                        // A file of exactly -size bytes ends with one full block and len -1, so
                        // isFileExceeds stays false and no prefix is added.
                        if (fillPrefix != null && isFileExceeds) {
                            return new StringBuilder(fillPrefix).append(
                                    new String(oldbuf)).toString();
                        } else {
                            return new String(oldbuf);
                        }
                    }
                }
            } else {

                // Reached only when size is 0 and the reported length is 0, such as files whose
                // length is not known in advance. Reads in 1 KB chunks until a read returns less
                // than a full chunk.
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                do {
                    int len = in.read(buf);
                    if (len > 0) {
                        content.write(buf, 0, len);
                    }
                    if (len != buf.length) {
                        break;
                    }
                } while (true);

                return content.toString();
            }
        } finally {
            if (in != null)
                in.close();
        }

    }

    private static void addToZip(String dir, String name, ZipOutputStream zipStream) throws IOException{
        if(zipStream == null || TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
            return;
        }

        String path = new StringBuilder(dir).append(File.separator).append(name).toString();

        File file = new File(path);

        if(file.isFile()) {
            ZipEntry entry = new ZipEntry(name);

            FileInputStream fis = new FileInputStream(file);

            zipStream.putNextEntry(entry);

            byte[] buffer = new byte[4096];
            int count = -1;
            while (true) {
                count = fis.read(buffer);
                if(count == -1) {
                    break;
                }
                zipStream.write(buffer, 0, count);
            }
            fis.close();

            zipStream.closeEntry();

        } else {
            String[] files = file.list();
            if(files.length > 0) {
                // 目录含有内容
                for(int i=0; i<files.length; i++) {
                    String fileName = files[i];
                    String fileEntry = new StringBuilder(name).append(File.separator).append(fileName).toString();

                    addToZip(dir, fileEntry, zipStream);
                }
            } else {
                // 空文件夹
                ZipEntry entry = new ZipEntry(new StringBuilder(name).append(File.separator).toString());
                zipStream.putNextEntry(entry);
                zipStream.closeEntry();
            }
        }
    }

    /**
     * Copies src over dest, replacing any existing dest. Returns false for null arguments or when
     * src cannot be opened or read. The source stream is closed even when writing fails.
     */
    public static boolean copyFile(File src, File dest) {
        boolean result = true;
        if (src == null || dest == null) {
            return false;
        }
        try {
            InputStream is = new FileInputStream(src);
            try {
                // A null buffer makes writeStream allocate its own 4096-byte one.
                result = writeStream(is, dest, null);
            } finally {

                is.close();
            }

        } catch (IOException e) {
            Log.e(TAG, "SAF-A Exception:" + SafConstants.EXCEPTION_SAF_FILEUTILITY_COPYFILE_ERROR);
            result = false;
        }
        return result;
    }

    /**
     * sync the stream to flush data to the device; always returns true
     */
    private static boolean syncStream(FileOutputStream fos) {
        // Forces written bytes down to the storage device. A failed sync is ignored, so callers
        // cannot tell whether the data reached the device.
        if(fos != null) {
            try {
                fos.getFD().sync();
            } catch (IOException e) {
                // do nothing
            }
        }

        return true;
    }

    /**
     * Writes everything remaining in is into dest, which createFile first deletes and recreates.
     * Returns false if is is null, dest cannot be created, or a read or write fails. It never
     * closes is, so the caller owns it; the finally block flushes, syncs and closes the output
     * even after a failed copy.
     */
    public static boolean writeStream(InputStream is, File dest, byte[] buf) {
        boolean result = true;

        if (is == null || createFile(dest) == null) {
            return false;
        }

        if (buf == null) {
            buf = new byte[4096];
        }

        try {
            FileOutputStream os = new FileOutputStream(dest);
            try {
                int len;
                // The condition >= 0 keeps looping through zero-length reads; only -1 ends the
                // copy.
                while ((len = is.read(buf)) >= 0) {
                    os.write(buf, 0, len);
                }
            } catch (IOException e) {
                Log.e(TAG, "SAF-A Exception:" + SafConstants.EXCEPTION_SAF_FILEUTILITY_COPYFILE_ERROR);
                result = false;
            } finally {
                os.flush();
                syncStream(os);
                os.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "SAF-A Exception:" + SafConstants.EXCEPTION_SAF_FILEUTILITY_COPYFILE_ERROR);
            result = false;
        }

        return result;
    }

    /**
     * Extracts only entries whose file name, without its folders, starts with one of the given
     * prefixes (case-sensitive), and returns the written Files. Invalid arguments or a missing zip
     * give an empty list. Directory entries are created but not listed, and entries that fail to
     * write are deleted and left out.
     */
    public static List extractEntries(String zipPath, String destFolder, String...prefixs)
            throws IOException {
        List entries = new ArrayList();
        if ((TextUtils.isEmpty(zipPath)) || TextUtils.isEmpty(destFolder) || prefixs == null || prefixs.length == 0 || (!new File(zipPath).exists())) {
            return entries;
        }

        final int BUFFER = 4096;
        byte[] buf = new byte[BUFFER];

        ZipFile zipFile = new ZipFile(zipPath);
        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e
                .hasMoreElements();) {
            ZipEntry entry = e.nextElement();
            String entryName = entry.getName();
            boolean bContained = false;
            for(int i=0; i<prefixs.length; i++) {
                // Matching uses only the last path part. For example, entry lib/x86/libfoo.so is
                // tested as libfoo.so, so prefix "libfoo" matches it in any folder.
                if(getFileName(entryName).startsWith(prefixs[i])) {
                    bContained = true;
                }
            }

            logger.d("unzip().entryName:"+entryName+",isContained:"+bContained);

            if(bContained) {

                File file = entryFile(destFolder, entryName);
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                boolean result = writeStream(zipFile.getInputStream(entry), file, buf);
                if(!result) {
                    logger.d("unzip().copy erroe:" + entryName);
                    file.delete();
                } else {
                    entries.add(file);
                }
            }
        }
        zipFile.close();

        return entries;
    }

    /**
     * Resolves entryName under baseDir and throws IOException unless the canonical result is
     * baseDir itself or lies beneath it. Canonical paths collapse .. and symlinks, so entries such
     * as ../x or a/../../x are rejected. The separator added to the prefix stops a sibling folder
     * such as /data/out2 from passing as inside /data/out.
     */
    private static File entryFile(String baseDir, String entryName) throws IOException {
        File file = new File(baseDir, entryName);
        String basePath = new File(baseDir, "").getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Entry is outside of target folder: " + entryName);
        }
        return file;
    }

    private static void zipFiles(String zipPath, String...filePaths) throws IOException{
        if(TextUtils.isEmpty(zipPath) || filePaths == null || filePaths.length == 0) {
            return ;
        }

        File zipFile = new File(zipPath);
        FileOutputStream fos = new FileOutputStream(zipFile);
        ZipOutputStream zipStream = new ZipOutputStream(fos);

        for(String filePath : filePaths) {

            File file = new File(filePath);
            if(file.exists()) {
                try {
                    addToZip(file.getParent(), file.getName(), zipStream);
                } catch (IOException e) {
                    try {
                        zipStream.close();
                        throw  e;
                    } finally {
                        zipFile.delete();
                    }
                }
            }
        }

        zipStream.finish();
        zipStream.flush();
        syncStream(fos);
        zipStream.close();
    }

    /**
     * Makes sure an empty file exists at file's path: an existing file is deleted first, otherwise
     * missing parent folders are created. Returns the same File on success, null on failure, and
     * null for null input.
     */
    public static File createFile(File file) {
        File result = file;

        if(file != null) {

            if(file.exists()) {
                file.delete();
            } else {
                file.getParentFile().mkdirs();
            }

            try {
                if(!file.createNewFile()) {
                    result = null;
                }
            } catch (IOException e) {
                Log.e(TAG, "SAF-A Exception:" + SafConstants.EXCEPTION_SAF_FILEUTILITY_DELETEANDCREATE_ERROR);
                result = null;
            }
        }

        return result;
    }


    /**
     * A null or empty path returns false without touching the disk.
     */
    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && ensureDeleted(new File(path));
    }

    /**
     * A file that does not exist counts as deleted, so repeated calls succeed; null returns false.
     */
    public static boolean ensureDeleted(File file){
        if(file == null)
            return false;

        if(!file.exists()){
            return true;
        }
        return file.delete();
    }

    /**
     * Same steps as createFile, starting from a path string; a null or empty path returns null.
     */
    public static File createFileFromPath(String path) {
        File result = null;

        if(!TextUtils.isEmpty(path)) {
            result = new File(path);

            if(result.exists()) {
                result.delete();
            } else {
                result.getParentFile().mkdirs();
            }

            try {
                if(!result.createNewFile()) {
                    result = null;
                }
            } catch (IOException e) {
                Log.e(TAG, "SAF-A Exception:" + SafConstants.EXCEPTION_SAF_FILEUTILITY_DELETEANDCREATE_ERROR);
                result = null;
            }
        }

        return result;
    }

    /**
     * Returns the part after the last separator, so a/b/c.txt gives c.txt. A path with no
     * separator, or whose only separator is at index 0, comes back unchanged, as does null or
     * empty.
     */
    public static String getFileName(String path) {
        int index = -1;

        if(!TextUtils.isEmpty(path)) {
            index = lastSeparatorIndex(path);
            if(index > 0) {
                path = path.substring(index+1);
            }
        }

        return path;
    }

    /**
     * Backslash is searched only when no forward slash exists, so for a\b/c the index of '/' is
     * used and getFileName returns c.
     */
    private static int lastSeparatorIndex(String path) {
        int index = -1;

        if(!TextUtils.isEmpty(path)) {
            index = path.lastIndexOf("/");
            if(index < 0) {
                index = path.lastIndexOf("\\");
            }
        }

        return index;
    }

    public static boolean isValidName(File path){
        return namePattern.matcher(path.getPath()).matches();
    }

    public static boolean canExtract(String zipPath, String toPath, String prefixName){
        return false;
    }


    /**
     * Extracts the first entry whose name starts with prefixName (ignoring case) into toPath.
     */
    public static File extractEntry(String zipPath, String toPath, String prefixName)
            throws IOException {

        // Unlike extractEntries, this compares the prefix with the full entry name including
        // folders, ignoring case. Invalid arguments or a missing zip return null.
        if ((TextUtils.isEmpty(zipPath)) || TextUtils.isEmpty(toPath) || TextUtils.isEmpty(prefixName) || (!new File(zipPath).exists())) {
            return null;
        }

        final int BUFFER = 4096;
        byte[] buf = new byte[BUFFER];

        ZipFile zipFile = new ZipFile(zipPath);
        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e
                .hasMoreElements();) {
            ZipEntry entry = e.nextElement();
            String entryName = entry.getName();
            // The first matching entry in archive order wins; for example, prefix "Lib/" matches
            // lib/a.so.
            if(!entryName.toLowerCase().startsWith(prefixName.toLowerCase())) {
                continue;
            }

            logger.d("unzip().entryName:"+ entryName +",prefixName:"+prefixName);

            File file = entryFile(toPath, entryName);
            // A matching directory entry is created and returned as it is.
            if (entry.isDirectory()) {
                file.mkdirs();
                zipFile.close();
                return file;
            }
            // On a failed write the partial file is deleted, and the same File is still returned.
            boolean bResult = writeStream(zipFile.getInputStream(entry), file, buf);
            if(!bResult) {
                logger.d("unzip().copy erroe:" + entryName);
                file.delete();
            }
            zipFile.close();
            return file;
        }
        // Reached when no entry matched the prefix.
        zipFile.close();

        return null;
    }

    /**
     * change permission
     * @param filePath file to change
     * @param mode new mode
     */
    public static boolean chmod(String filePath, int mode) {
        // exec only starts the process and its exit code is not read, so true means the process
        // launched, not that the mode changed. mode is formatted in decimal, so pass the digits as
        // written, such as 755; an octal literal 0755 would be sent as 493.
        boolean result = false;
        try {

            Runtime.getRuntime().exec(new String[] {"chmod", String.valueOf(mode), filePath});
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * change file to user
     * @param filePath file to change
     * @param user new owner id
     */
    public static boolean chown(String filePath, int user) {
        // Runs chown with user.sdcard_rw as owner and group; as with chmod, true only means the
        // process started.
        boolean result = false;
        try {

            Runtime.getRuntime().exec(new String[] {"chown", user + ".sdcard_rw", filePath});
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
