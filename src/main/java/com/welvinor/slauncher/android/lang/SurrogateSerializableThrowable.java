/*
 * Stands in for a throwable so that its cause chain can be serialized. The constructor copies the
 * message, keeps a serializable cause as it is, and wraps any other cause in a new surrogate that
 * applies the same rule one level further down.
 */
package com.welvinor.slauncher.android.lang;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class SurrogateSerializableThrowable extends java.lang.Throwable {

	private static final long serialVersionUID = 1L;

	/**
	 * Tests by writing the object to an in-memory ObjectOutputStream; NotSerializableException is
	 * an IOException, so it reports false.
	 */
	static boolean isSerializable(Throwable throwable) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean success = true;
		try {
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(throwable);
		} catch (IOException ioe) {
			success = false;
		}
		return success;
	}

	protected SurrogateSerializableThrowable() {
	}

	public SurrogateSerializableThrowable(Throwable throwable) {
		super(throwable.getMessage());

		Throwable cause = throwable.getCause();
		if (cause != null) {
			if (!isSerializable(cause))
				initCause(new SurrogateSerializableThrowable(cause));
			else
				initCause(cause);
		}
	}
}
