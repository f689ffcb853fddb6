/*
 * Stand-in for the outside analytics SDK, which no registry serves: it only logs
 * the start and end of each screen's session instead of reporting them.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "session start: " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "session end: " + context.getClass().getName());
	}
}
