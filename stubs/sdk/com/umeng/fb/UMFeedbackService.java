/*
 * Stand-in for the outside feedback SDK, which no registry serves: it logs the
 * request to open the feedback screen and tells the user so in a short toast.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class UMFeedbackService {
	public static final String TAG = "UMFeedbackService";

	public static void openUmengFeedbackSDK(Context context) {
		Log.i(TAG, "feedback requested: " + context.getClass().getName());
		Toast.makeText(context, "意见反馈（反馈服务的替身）", Toast.LENGTH_SHORT).show();
	}
}
