/*
 * Gives a device identifier and its kind. It uses the IMEI when READ_PHONE_STATE is granted and
 * the phone returns one, and ANDROID_ID otherwise. getUid and getUidType each call getImei again,
 * so the two agree only while the permission and IMEI stay unchanged between calls.
 */
package mobile.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 手机识别码：能读取时为IMEI，否则为ANDROID_ID
 */
public class Phone {
	private Context context;

	public Phone(Context context) {
		this.context = context;
	}

	public String getUid() {
		String imei = getImei();
		return imei != null ? imei : Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getUidType() {
		return getImei() != null ? "imei" : "android_id";
	}

	private String getImei() {
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
}
