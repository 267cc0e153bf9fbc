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
public class f {
	private static final Hashtable<String, f> openStores = new Hashtable<String, f>();

	private final String name;
	private final File file;
	private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
	private int nextId = 1;
	private int openCount = 0;

	private f(String name, File file) {
		this.name = name;
		this.file = file;
	}

	/**
	 * openRecordStore: opens the named store, creating it when create is true.
	 */
	public static synchronized f e(String name, boolean create) throws g {
		f store = openStores.get(name);
		if (store == null) {
			store = new f(name, new File(Platform.getActivity().getFilesDir(), name + ".rms"));
			if (store.file.exists()) {
				store.read();
			} else if (create) {
				store.write();
			} else {
				throw new g("no record store " + name);
			}
			openStores.put(name, store);
		}
		store.openCount++;
		return store;
	}

	/**
	 * closeRecordStore: the store is released when the last open is closed.
	 */
	public void jg() throws g {
		synchronized (f.class) {
			checkOpen();
			openCount--;
			if (openCount == 0) {
				openStores.remove(name);
			}
		}
	}

	/**
	 * getNumRecords.
	 */
	public synchronized int jh() throws j {
		checkOpen();
		return records.size();
	}

	/**
	 * addRecord: stores a copy of the bytes under the next id and returns that id.
	 */
	public synchronized int g(byte[] data, int offset, int length) throws g {
		checkOpen();
		int id = nextId++;
		records.put(id, copy(data, offset, length));
		write();
		return id;
	}

	/**
	 * getRecord: a copy of the record's bytes.
	 */
	public synchronized byte[] cq(int id) throws j, a {
		checkOpen();
		byte[] data = records.get(id);
		if (data == null) {
			throw new a("no record " + id);
		}
		return copy(data, 0, data.length);
	}

	/**
	 * setRecord: replaces the bytes of an existing record.
	 */
	public synchronized void a(int id, byte[] data, int offset, int length) throws g {
		checkOpen();
		if (!records.containsKey(id)) {
			throw new a("no record " + id);
		}
		records.put(id, copy(data, offset, length));
		write();
	}

	private void checkOpen() throws j {
		if (openCount <= 0) {
			throw new j(name);
		}
	}

	private static byte[] copy(byte[] data, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}

	/**
	 * File layout: int nextId, int count, then per record int id, int length and the bytes.
	 */
	private void read() throws g {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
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
			throw new g(ex.toString());
		}
	}

	private void write() throws g {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(nextId);
				out.writeInt(records.size());
				for (Map.Entry<Integer, byte[]> record : records.entrySet()) {
					out.writeInt(record.getKey());
					out.writeInt(record.getValue().length);
					out.write(record.getValue());
				}
			} finally {
				out.close();
			}
		} catch (IOException ex) {
			throw new g(ex.toString());
		}
	}
}
