/*
 * Reports whether an active network exists and is connected; when no active network exists,
 * getActiveNetworkInfo returns null and the answer is false.
 */
package mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState {

	/** 是否有可用的网络连接 */
	public boolean isNetworkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
