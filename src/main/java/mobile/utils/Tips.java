/*
 * Shows messages to the user. toast inflates the tips layout, puts the text in its tipsText view
 * and shows it for Toast.LENGTH_LONG. alertDialog shows a dialog titled "提示" whose single OK
 * button, having no listener, just dismisses it.
 */
package mobile.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import mobile.app173.R;

/**
 * 提示：短暂的toast与需要确认的对话框
 */
public class Tips {
	private Context context;

	public Tips(Context context) {
		this.context = context;
	}

	public void toast(String text) {
		View layout = LayoutInflater.from(context).inflate(R.layout.tips, null);
		((TextView) layout.findViewById(R.id.tipsText)).setText(text);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	public void alertDialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(text);
		builder.setPositiveButton(R.string.mobile_ok, null);
		builder.create().show();
	}
}
