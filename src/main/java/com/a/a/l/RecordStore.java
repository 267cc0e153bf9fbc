package com.a.a.l;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import org.briviro.core.Platform;

/**
 * RecordStore (MIDP rms): a named set of byte records whose ids start at 1. Each store is one file
 * in the application's private files, written again on every change, so its records survive a
 * restart of the activity. Opening a store that is already open returns the same object, which
 * stays usable until every open has been matched by a close.
 */
public class RecordStore {
	/**
	 * One object per store name. It is changed only under the class lock, which openRecordStore
	 * and closeRecordStore both hold.
	 */
	private static final Hashtable<String, RecordStore> openStores = new Hashtable<String, RecordStore>();

	private final String name;
	private final File file;
	private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
	/**
	 * Saved in the file with the records, so ids keep rising after a reopen or restart.
	 */
	private int nextId = 1;
	/**
	 * Opens not yet matched by a close. It is changed only under the class lock.
	 */
	private int openCount = 0;

	private RecordStore(String name, File file) {
		this.name = name;
		this.file = file;
	}

	/**
	 * Opens the named store, creating it when create is true.
	 */
	public static synchronized RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
		RecordStore store = openStores.get(name);
		if (store == null) {
			// The file name is the store name plus ".rms", so "scores" gives scores.rms.
			store = new RecordStore(name, new File(Platform.getActivity().getFilesDir(), name + ".rms"));
			if (store.file.exists()) {
				store.read();
			} else if (create) {
				// Writes an empty store (nextId 1, count 0) so the file exists at once.
				store.write();
			} else {
				throw new RecordStoreException("no record store " + name);
			}
			// Registered only after reading or creating succeeded, so a failed open leaves no
			// entry.
			openStores.put(name, store);
		}
		// Every open, first or repeated, must be matched by one close.
		store.openCount++;
		return store;
	}

	/**
	 * The store is released when the last open is closed.
	 */
	public void closeRecordStore() throws RecordStoreException {
		synchronized (RecordStore.class) {
			// Closing more times than opened throws here, so the count never goes below zero.
			checkOpen();
			openCount--;
			if (openCount == 0) {
				// The next open builds a new object and reads the file again.
				openStores.remove(name);
			}
		}
	}

	public synchronized int getNumRecords() throws RecordStoreNotOpenException {
		checkOpen();
		return records.size();
	}

	/**
	 * Stores a copy of the bytes under the next id and returns that id.
	 */
	public synchronized int addRecord(byte[] data, int offset, int length) throws RecordStoreException {
		checkOpen();
		// The id is taken before writing, so a failed write still uses it up.
		int id = nextId++;
		// The store keeps its own copy, so later changes to data don't reach it.
		records.put(id, copy(data, offset, length));
		write();
		return id;
	}

	/**
	 * A copy of the record's bytes.
	 */
	public synchronized byte[] getRecord(int id) throws RecordStoreNotOpenException, InvalidRecordIDException {
		checkOpen();
		byte[] data = records.get(id);
		if (data == null) {
			throw new InvalidRecordIDException("no record " + id);
		}
		// A copy, so a caller changing the array doesn't alter the stored record.
		return copy(data, 0, data.length);
	}

	/**
	 * Replaces the bytes of an existing record.
	 */
	public synchronized void setRecord(int id, byte[] data, int offset, int length) throws RecordStoreException {
		checkOpen();
		if (!records.containsKey(id)) {
			throw new InvalidRecordIDException("no record " + id);
		}
		records.put(id, copy(data, offset, length));
		write();
	}

	private void checkOpen() throws RecordStoreNotOpenException {
		// Also true for an object whose last open has been closed.
		if (openCount <= 0) {
			throw new RecordStoreNotOpenException(name);
		}
	}

	private static byte[] copy(byte[] data, int offset, int length) {
		// A negative length fails here, and a range past the end of data fails in arraycopy.
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}

	/**
	 * File layout: int nextId, int count, then per record int id, int length and the bytes.
	 */
	private void read() throws RecordStoreException {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				// Restores nextId first so new ids continue past every id given before.
				nextId = in.readInt();
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					int id = in.readInt();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					records.put(id, data);
				}
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			// Only the exception's text is kept, not the exception itself.
			throw new RecordStoreException(ex.toString());
		}
	}

	private void write() throws RecordStoreException {
		try {
			// FileOutputStream truncates the file, so every change rewrites the whole file.
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(nextId);
				out.writeInt(records.size());
				// Each record adds 8 bytes of header, so one 10-byte record makes a 26-byte file.
				for (Map.Entry<Integer, byte[]> record : records.entrySet()) {
					out.writeInt(record.getKey());
					out.writeInt(record.getValue().length);
					out.write(record.getValue());
				}
			} finally {
				out.close();
			}
		} catch (IOException ex) {
			throw new RecordStoreException(ex.toString());
		}
	}
}
