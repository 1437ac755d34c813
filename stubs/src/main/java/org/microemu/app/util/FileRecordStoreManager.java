/*
 * Stand-in for MicroEmulator's org.microemu.app.util.FileRecordStoreManager (microemu-javase
 * 2.0.4): the MIDlet suite's record stores, each kept in a file of the suite's folder in the
 * emulator's configuration folder. MicroEmulator's own reads a new copy of a store from its file
 * at every open, and each copy writes the whole file back at each change: two threads that use one
 * store at once, as MIDP allows, read half-written files and write away each other's records.
 * This one does as a phone does: while a store is open every open returns the same RecordStore,
 * the opens are counted and the store closes at the last close, and each change is written to the
 * file under the store's lock. Its class must come before microemu-javase's on the class path (the
 * stubs JAR first).
 */
package org.microemu.app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Config;
import org.microemu.util.ExtendedRecordListener;
import org.microemu.util.RecordStoreImpl;

public class FileRecordStoreManager implements RecordStoreManager {

	private MicroEmulator emulator;

	/** The open stores by name. */
	private final Map open = new HashMap();

	private ExtendedRecordListener recordListener;

	/** A store that closes at its last close. */
	private class SharedRecordStore extends RecordStoreImpl {
		private final String name;

		private int opens;

		SharedRecordStore(String name, DataInputStream in) throws IOException {
			super(FileRecordStoreManager.this, in);
			this.name = name;
		}

		SharedRecordStore(String name) {
			super(FileRecordStoreManager.this, name);
			this.name = name;
		}

		public void closeRecordStore() throws RecordStoreException {
			synchronized (FileRecordStoreManager.this) {
				if (opens == 0) {
					throw new RecordStoreNotOpenException();
				}
				if (--opens == 0) {
					open.remove(name);
					super.closeRecordStore();
				}
			}
		}
	}

	public void init(MicroEmulator emulator) {
		this.emulator = emulator;
	}

	public String getName() {
		return "File record store";
	}

	private File getSuiteFolder() {
		return new File(Config.getConfigPath(), "suite-" + emulator.getLauncher().getSuiteName());
	}

	private File getFile(String recordStoreName) {
		return new File(getSuiteFolder(), recordStoreName + ".rs");
	}

	public synchronized void deleteRecordStore(String recordStoreName) throws RecordStoreException {
		if (open.containsKey(recordStoreName)) {
			throw new RecordStoreException("Record store is open: " + recordStoreName);
		}
		if (!getFile(recordStoreName).delete()) {
			throw new RecordStoreNotFoundException(recordStoreName);
		}
		fireRecordStoreListener(ExtendedRecordListener.RECORDSTORE_DELETE, recordStoreName);
	}

	public synchronized RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
			throws RecordStoreException {
		SharedRecordStore store = (SharedRecordStore) open.get(recordStoreName);
		if (store == null) {
			File file = getFile(recordStoreName);
			if (file.exists()) {
				try {
					DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
					try {
						store = new SharedRecordStore(recordStoreName, in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					throw new RecordStoreException("Unable to read " + file + ": " + e);
				}
			} else if (createIfNecessary) {
				store = new SharedRecordStore(recordStoreName);
				saveChanges(store);
			} else {
				throw new RecordStoreNotFoundException(recordStoreName);
			}
			store.setOpen(true);
			open.put(recordStoreName, store);
		}
		store.opens++;
		if (recordListener != null) {
			store.addRecordListener(recordListener);
		}
		fireRecordStoreListener(ExtendedRecordListener.RECORDSTORE_OPEN, recordStoreName);
		return store;
	}

	public String[] listRecordStores() {
		String[] names = getSuiteFolder().list();
		int count = 0;
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].endsWith(".rs")) {
				names[count++] = names[i].substring(0, names[i].length() - 3);
			}
		}
		if (count == 0) {
			return null;
		}
		String[] result = new String[count];
		System.arraycopy(names, 0, result, 0, count);
		return result;
	}

	public void saveChanges(RecordStoreImpl recordStoreImpl) throws RecordStoreException {
		File file = getFile(((SharedRecordStore) recordStoreImpl).name);
		synchronized (recordStoreImpl) {
			file.getParentFile().mkdirs();
			try {
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
				try {
					recordStoreImpl.write(out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				throw new RecordStoreException("Unable to write " + file + ": " + e);
			}
		}
	}

	public int getSizeAvailable(RecordStoreImpl recordStoreImpl) {
		return 1024 * 1024;
	}

	public void deleteStores() {
		String[] stores = listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			try {
				deleteRecordStore(stores[i]);
			} catch (RecordStoreException e) {
				// an open store stays
			}
		}
	}

	public void setRecordListener(ExtendedRecordListener recordListener) {
		this.recordListener = recordListener;
	}

	public void fireRecordStoreListener(int type, String recordStoreName) {
		if (recordListener != null) {
			recordListener.recordStoreEvent(type, System.currentTimeMillis(), recordStoreName);
		}
	}
}
