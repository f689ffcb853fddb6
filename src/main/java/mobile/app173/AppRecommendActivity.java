/*
 * Lists the apps the server recommends and starts DownloadService for the one tapped. onCreate
 * runs AsyncLoadApps, which fetches the recommendation XML through FileUtil off the main thread.
 * Its onPostExecute parses the XML and calls showApps only when status is 0; otherwise it shows a
 * failure toast. The adapter and the click listener read the same apps list, so a tapped position
 * always maps to the app drawn there.
 */
package mobile.app173;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mobile.model.AppConfig;
import mobile.utils.AsyncLoadImage;
import mobile.utils.FileUtil;
import mobile.utils.Tips;
import mobile.xml.parse.AppConfigContentHandler;

/**
 * 推荐：列出服务器推荐的应用，点击即下载
 */
public class AppRecommendActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_recommend);
		new AsyncLoadApps()
				.execute("http://www.app-gallery.example/App/getRecommend/appid/"
						+ getString(R.string.mobile_appid));
	}

	// 取得推荐应用列表
	class AsyncLoadApps extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			FileUtil fileUtil = new FileUtil(AppRecommendActivity.this);
			return fileUtil.getStringFromInputStream(fileUtil
					.getInputStreamFromUrl(params[0]));
		}

		@Override
		protected void onPostExecute(String xmlString) {
			try {
				AppConfigContentHandler appConfigContentHandler = new AppConfigContentHandler();
				android.util.Xml.parse(xmlString, appConfigContentHandler);
				// StatusContentHandler leaves status at -1 unless a status element was parsed. A
				// reply without one, a nonzero code, or any exception during parsing all reach the
				// toast below.
				if (appConfigContentHandler.status == 0) {
					showApps(appConfigContentHandler.getApps());
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			new Tips(AppRecommendActivity.this).toast("加载推荐应用失败!请检查网络稍后再试!");
		}
	}

	private void showApps(final List<AppConfig> apps) {
		ListView listView = (ListView) findViewById(R.id.appList);
		listView.setAdapter(new ArrayAdapter<AppConfig>(this, R.layout.app_list_item, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView != null ? convertView : getLayoutInflater()
						.inflate(R.layout.app_list_item, parent, false);
				((TextView) view.findViewById(R.id.appTitle)).setText(getItem(position).getName());
				// Tagging the image view with its URL lets AsyncLoadImage drop a bitmap that
				// arrives after the row was recycled for another app.
				view.findViewById(R.id.appImage).setTag(getItem(position).getImage());
				new AsyncLoadImage(AppRecommendActivity.this).execute(
						view.findViewById(R.id.appImage), getItem(position).getImage());
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AppRecommendActivity.this, DownloadService.class);
				// These extra keys must match the ones DownloadService.onStartCommand reads.
				intent.putExtra("url", apps.get(position).getUrl());
				intent.putExtra("filetitle", apps.get(position).getName());
				startService(intent);
			}
		});
	}
}
