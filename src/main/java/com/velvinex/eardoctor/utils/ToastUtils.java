/*
 * Shows a toast with a message: error uses the long duration, success and info the short one, and
 * they are otherwise alike.
 */
package com.velvinex.eardoctor.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void error(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void success(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void info(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
