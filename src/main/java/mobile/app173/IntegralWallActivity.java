/*
 * Shows the device's points balance and the apps that earn points when downloaded. onCreate posts
 * the device id and its kind from Phone through AsyncLoadWall. When the reply's status is 0, its
 * integral fills the balance text and its apps fill the list through AppAdapter; any other outcome
 * shows a toast. Each row's download button starts DownloadService with that app's URL and name.
 */
package mobile.app173;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import mobile.model.AppConfig;
import mobile.utils.AsyncLoadImage;
import mobile.utils.Http;
import mobile.utils.Phone;
import mobile.utils.Tips;
import mobile.xml.parse.AppConfigContentHandler;

/**
 * 积分墙：本机的积分，以及下载后可得积分的应用
 */
public class IntegralWallActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_wall);
		Phone phone = new Phone(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", phone.getUid());
		params.put("type", phone.getUidType());
		// The task's parameters are untyped. doInBackground casts params[0] to the URL String and
		// params[1] to the HashMap, so the order passed here must stay the same.
		new AsyncLoadWall().execute(
				"http://www.app-gallery.example/App/getIntegralWall/appid/"
						+ getString(R.string.mobile_appid), params);
	}

	// 取得积分与应用列表
	class AsyncLoadWall extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			return new Http().post((String) params[0],
					(HashMap<String, String>) params[1]);
		}

		@Override
		protected void onPostExecute(String xmlString) {
			try {
				AppConfigContentHandler appConfigContentHandler = new AppConfigContentHandler();
				android.util.Xml.parse(xmlString, appConfigContentHandler);
				if (appConfigContentHandler.status == 0) {
					((TextView) findViewById(R.id.integral_wall_user_integral))
							.setText("我的积分：" + appConfigContentHandler.integral);
					((ListView) findViewById(R.id.integral_wall_list))
							.setAdapter(new AppAdapter(appConfigContentHandler));
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			new Tips(IntegralWallActivity.this).toast("加载积分墙失败!请检查网络稍后再试!");
		}
	}

	class AppAdapter extends ArrayAdapter<AppConfig> {
		AppAdapter(AppConfigContentHandler appConfigContentHandler) {
			super(IntegralWallActivity.this, R.layout.integral_wall_list_item,
					appConfigContentHandler.getApps());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : getLayoutInflater()
					.inflate(R.layout.integral_wall_list_item, parent, false);
			// app is final so the click listener below captures this row's app. The listener is
			// set again on every getView, so a recycled row never keeps the previous app's
			// download.
			final AppConfig app = getItem(position);
			((TextView) view.findViewById(R.id.integral_wall_app_name)).setText(app.getName());
			((TextView) view.findViewById(R.id.integral_wall_app_des)).setText(app.getDescription());
			((TextView) view.findViewById(R.id.integral_wall_app_download_title))
					.setText("下载 +" + app.getPoints() + "积分");
			// The tag holds the URL this row wants; AsyncLoadImage checks it before applying a
			// late bitmap.
			view.findViewById(R.id.integral_wall_app_image).setTag(app.getImage());
			new AsyncLoadImage(IntegralWallActivity.this).execute(
					view.findViewById(R.id.integral_wall_app_image), app.getImage());
			view.findViewById(R.id.integral_wall_app_download).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(IntegralWallActivity.this,
									DownloadService.class);
							intent.putExtra("url", app.getUrl());
							intent.putExtra("filetitle", app.getName());
							startService(intent);
						}
					});
			return view;
		}
	}
}
