package com.welvinor.slauncher.android.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Persists serialized objects in app-private files and reads them back, using standard Java object
 * serialization.
 */
public final class CacheDisk {

	/**
	 * Reads the whole file into memory and deserializes it; returns null if the bytes cannot be
	 * turned back into an object.
	 */
	public static Object Load(Context cx, String file) throws IOException {
		FileInputStream fi = cx.openFileInput(file);
		int length = fi.available();
		byte[] bytes = new byte[length];
		while (fi.read(bytes) > 0) {
			;
		}
		fi.close();
		return toObject(bytes);
	}

	/**
	 * Serializes before opening the file, and MODE_PRIVATE replaces any earlier contents of the
	 * same file. An object that cannot be serialized throws and leaves the file as it was.
	 */
	public static void Save(Context cx, String file, Object data)
			throws IOException {
		byte[] bytes = toBytes(data);
		FileOutputStream fo = cx.openFileOutput(file, Context.MODE_PRIVATE);
		try {
			fo.write(bytes);
		} finally {
			fo.close();
		}
	}

	/**
	 * Throws the IOException of a failed serialization, such as NotSerializableException.
	 */
	private static byte[] toBytes(Object data) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(data);
		oos.flush();
		oos.close();
		baos.close();
		return baos.toByteArray();
	}

	/**
	 * Yields null for corrupt data, I/O errors or an unknown class.
	 */
	private static Object toObject(byte[] bytes) {
		Object obj = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			obj = ois.readObject();
		} catch (StreamCorruptedException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
