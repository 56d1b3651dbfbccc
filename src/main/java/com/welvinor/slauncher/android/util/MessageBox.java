/*
 * Wraps an Android Toast: each instance logs its message, builds a short toast pinned to the top
 * centre of the screen, and shows it only when show is called.
 */
package com.welvinor.slauncher.android.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.welvinor.Logger;

public final class MessageBox {
	Toast toast;

	private MessageBox(Context c, int message) {
		// The resource id is turned into text first, so both constructors log and build the toast
		// the same way.
		this(c, c.getString(message));
	}

	private MessageBox(Context c, String message) {
		Logger.info("MBToast", message);
		toast = Toast.makeText(
				c, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	public static MessageBox create(Context c, int message) {
		return new MessageBox(c, message);
	}

	public static MessageBox create(Context c, String message) {
		return new MessageBox(c, message);
	}

	public void show() {
		toast.show();
	}

}
