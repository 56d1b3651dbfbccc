/*
 * Turns a Handler message into a short toast: what 1 with arg1 0 gives a fixed text, what -2 reads
 * the string resource whose id is in arg1, and what -1 shows obj as a String.
 */
package com.welvinor.slauncher.android.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class MessageToaster extends Handler {
	public static void showMessage(Context context, Message msg) {
		String message = "";
		
		if (context != null) {
			if(msg.what == 1){
				if (msg.arg1 == 0) {
					message = "Kh\u00c3\u00b4ng c\u00c3\u00b2n s\u00e1\u00bb\u2018 li\u00e1\u00bb\u2021u";
				}
			}else if(msg.what == -2){
				message =  context.getText(msg.arg1).toString();
			}else if(msg.what == -1){
				if (msg.obj != null) {
					message = (String) msg.obj;
				}
			}
			
			// Other codes, or what -1 with a null obj, leave the message empty, and an empty
			// message shows nothing.
			if(message.length() > 0){
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
