/*
 * Declares a file or directory reached through the connection framework: opening streams, listing
 * entries, creating, deleting and renaming, size and space queries, and getters and setters for
 * attributes. The four plain stream openers declare only FileNotFoundException, while create and
 * openOutputStreamAt declare the wider IOException.
 */
package com.quavalio;

import com.connection.Connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public interface FileConnection extends Connection {
    public void rename(String name);
    public void setPath(String path);

    public DataInputStream openDataInputStream()
    	throws FileNotFoundException;
    public DataOutputStream openDataOutputStream()
        throws FileNotFoundException;
    public InputStream openInputStream()
        throws FileNotFoundException;
    public OutputStream openOutputStream()
        throws FileNotFoundException;
    public Enumeration<String> list(String filter, boolean filenameOnly);
    public boolean canRead();
    public boolean canWrite();
    public void create() throws IOException;
    public void delete();
    public boolean exists();
    public long getTotalSize();
    public long getAvailableSize();
    public long getUsedSize();
    public long getFileSize();
    public Enumeration<String> listRoots();
    public void mkdir();
    /**
     * Opens output starting at byteOffset rather than at the start, and unlike openOutputStream
     * may throw any IOException.
     */
    public OutputStream openOutputStreamAt(long byteOffset) throws IOException;
    public String getName();
    public String getPath();
    public String getURL();
    public boolean isDirectory();
    public boolean isHidden();
    public boolean isOpen();
    public long lastModified();
    public long directorySize(boolean includeSubDirs);
    public void setReadable(boolean readable);
    public void setWritable(boolean writable);
    public void setHidden(boolean hidden);

    public void truncate(long size);

}
