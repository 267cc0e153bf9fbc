package com.quavalio;

import com.bluetooth.L2capConnectionImpl;
import com.connection.GenericConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A file or directory of the host's file system, named file:///path; a directory's name and url
 * end in '/'. Its streams also serve Connector's stream helpers.
 */
public class FileConnectionImpl implements FileConnection, GenericConnection {
	File file;
	/**
	 * Only close clears this, and only isOpen reads it.
	 */
	boolean open = true;

	public FileConnectionImpl(String url) {
		file = new File(url.substring(7));
	}

	@Override
	public void rename(String name) {
		// The new name is resolved in the same directory as the current file.
		File renamed = new File(file.getParentFile(), name);
		file.renameTo(renamed);
		file = renamed;
	}

	/**
	 * Moves the connection to another file of the same directory, or with "..", to the parent.
	 */
	@Override
	public void setPath(String path) {
		// Other paths resolve below the current file: from /d, "b.txt" gives /d/b.txt.
		file = path.equals("..") ? file.getParentFile() : new File(file, path);
	}

	@Override
	public DataInputStream openDataInputStream() throws FileNotFoundException {
		return new DataInputStream(openInputStream());
	}

	@Override
	public DataOutputStream openDataOutputStream() throws FileNotFoundException {
		return new DataOutputStream(openOutputStream());
	}

	@Override
	public InputStream openInputStream() throws FileNotFoundException {
		return new FileInputStream(file);
	}

	@Override
	public OutputStream openOutputStream() throws FileNotFoundException {
		// Truncates an existing file; openOutputStreamAt writes from an offset instead.
		return new FileOutputStream(file);
	}

	/**
	 * The names in this directory that match the filter, where '*' stands for any run of
	 * characters; a null filter matches all. Directory names end in '/'. Without filenameOnly each
	 * name is preceded by this directory's path.
	 */
	@Override
	public Enumeration<String> list(String filter, boolean filenameOnly) {
		Vector<String> names = new Vector<String>();
		// file must be a readable directory, since listFiles gives null otherwise.
		for (File child : file.listFiles()) {
			String name = child.getName() + (child.isDirectory() ? "/" : "");
			// '.' is escaped before '*' becomes ".*", so the new dot stays a wildcard. "*.txt"
			// matches "a.txt" but not "a.txt.bak", because the whole name must match.
			if (filter == null || name.matches(filter.replace(".", "\\.").replace("*", ".*"))) {
				// file.getPath() is used as it is: /d and "a.txt" give /d/a.txt.
				names.addElement(filenameOnly ? name : file.getPath() + "/" + name);
			}
		}
		return names.elements();
	}

	@Override
	public boolean canRead() {
		return file.canRead();
	}

	@Override
	public boolean canWrite() {
		return file.canWrite();
	}

	@Override
	public void create() throws IOException {
		file.createNewFile();
	}

	@Override
	public void delete() {
		file.delete();
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public long getTotalSize() {
		// Sizes here describe the volume that holds the file, in bytes, not the file.
		return file.getTotalSpace();
	}

	@Override
	public long getAvailableSize() {
		// The space this process may use, which can be less than the free space.
		return file.getUsableSpace();
	}

	@Override
	public long getUsedSize() {
		// Used means total minus free: 32000 total and 12000 free give 20000.
		return file.getTotalSpace() - file.getFreeSpace();
	}

	@Override
	public long getFileSize() {
		return file.length();
	}

	@Override
	public Enumeration<String> listRoots() {
		return FileSystemRegistry.listRoots();
	}

	@Override
	public void mkdir() {
		file.mkdir();
	}

	@Override
	public OutputStream openOutputStreamAt(long byteOffset) throws IOException {
		// Opens without truncating and writes from byteOffset. Closing the stream closes the file.
		return Channels.newOutputStream(new RandomAccessFile(file, "rw").getChannel().position(byteOffset));
	}

	@Override
	public String getName() {
		// A directory's name ends in '/', as in "d/".
		return file.getName() + (file.isDirectory() ? "/" : "");
	}

	/**
	 * The directory that holds the file, ending in '/'.
	 */
	@Override
	public String getPath() {
		// /d/a.txt gives /d/.
		return file.getParent() + "/";
	}

	@Override
	public String getURL() {
		return "file://" + getPath() + getName();
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public boolean isHidden() {
		return file.isHidden();
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public long lastModified() {
		return file.lastModified();
	}

	/**
	 * The bytes of the files in this directory, and with includeSubDirs in those below it.
	 */
	@Override
	public long directorySize(boolean includeSubDirs) {
		// Only regular files add their length; directories add nothing themselves.
		return sizeOf(file, includeSubDirs);
	}

	private static long sizeOf(File directory, boolean includeSubDirs) {
		long size = 0;
		for (File child : directory.listFiles()) {
			if (!child.isDirectory()) {
				size += child.length();
			} else if (includeSubDirs) {
				// Once includeSubDirs is true, it holds for every level below.
				size += sizeOf(child, true);
			}
		}
		return size;
	}

	@Override
	public void setReadable(boolean readable) {
		file.setReadable(readable);
	}

	@Override
	public void setWritable(boolean writable) {
		file.setWritable(writable);
	}

	/**
	 * The host marks no file hidden by attribute (a hidden name starts with '.'), so this has no
	 * effect.
	 */
	@Override
	public void setHidden(boolean hidden) {
	}

	/**
	 * An I/O error propagates unchanged although none is declared.
	 */
	@Override
	public void truncate(long size) {
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			// Shrinks or extends the file to exactly size bytes.
			raf.setLength(size);
			raf.close();
		} catch (IOException e) {
			throw L2capConnectionImpl.<RuntimeException>sneakyThrow(e);
		}
	}

	@Override
	public void close() {
		// Only marks the connection closed; there is no handle to release here.
		open = false;
	}
}
