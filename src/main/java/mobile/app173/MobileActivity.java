/*
 * Shows a full-screen grid of albums fetched as XML from a remote category endpoint, and on a tap
 * opens that album's picture list in AlbumActivity. onCreate starts AsyncLoadAppAlbum, whose
 * onProgressUpdate parses the XML on the UI thread, stores the result in albumList and binds it to
 * the GridView through AlbumAdapter. AlbumClickListener reads albumList by grid position, then
 * either reads a cached picture-list file or posts to the server through AsyncLoadAlbumImage. Both
 * paths end in parseAlbumString, which writes the cache only for data that came from the network.
 * Navigation icons and the options menu lead to the points wall, recommendations and feedback, and
 * onResume and onPause report to MobclickAgent.
 */
package mobile.app173;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import mobile.model.Album;
import mobile.model.Picture;
import mobile.utils.App;
import mobile.utils.AsyncLoadImage;
import mobile.utils.FileUtil;
import mobile.utils.Http;
import mobile.utils.NetworkState;
import mobile.utils.Phone;
import mobile.utils.Tips;
import mobile.xml.parse.AlbumContentHandler;
import mobile.xml.parse.PictureContentHandler;

public class MobileActivity extends Activity {

	/**
	 * Set on the UI thread by AsyncLoadAppAlbum.onProgressUpdate. AlbumClickListener indexes it by
	 * grid position, so it is read only after an adapter built from the same list is attached.
	 */
	List<Album> albumList;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws; together
		// with the full-screen flag it removes the title and status bar before the layout is
		// inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		ImageView programsImageView = (ImageView) findViewById(R.id.nav_icon_game);
		programsImageView.setOnClickListener(new IntegralWallClick());

		ImageView plusAppImageView = (ImageView) findViewById(R.id.nav_icon_recommend);
		plusAppImageView.setOnClickListener(new PlusAppImageViewClick());

		ImageView chatImageView = (ImageView) findViewById(R.id.nav_icon_feedback);
		chatImageView.setOnClickListener(new ChatImageViewClick());

		// The album list is fetched without a network check; if the download throws,
		// doInBackground publishes nothing, so no grid and no message appear.
		new AsyncLoadAppAlbum()
				.execute("http://www.app-gallery.example/App/getCategory/appid/"
						+ getString(R.string.mobile_appid));

		/* 检测应用更新 */
		new App(this).checkUpdate("http://www.app-gallery.example/App/getConfig/appid/"
				+ getString(R.string.mobile_appid));

	}

	/**
	 * 解析相册的图片列表，成功时写入缓存并进入图片展示界面
	 * 
	 * @param xmlString
	 *            图片列表XML
	 * @param cacheFilePath
	 *            缓存文件路径，为null时不写缓存
	 */
	private void parseAlbumString(String xmlString, String cacheFilePath) {
		// A null string goes to the same error dialog as a parse failure.
		if (xmlString != null) {
			try {
				PictureContentHandler pictureContentHandler = new PictureContentHandler();
				// 解析XML
				android.util.Xml.parse(xmlString, pictureContentHandler);
				// 取得解析结果
				List<Picture> pictureList = pictureContentHandler.getPictures();
				// Success needs both a non-null list and status 0. Otherwise the branch is picked
				// by status: 3 or 4 offers the points wall, 2 says the data is still being
				// prepared, and any other value shows a load-failure toast. For example, a reply
				// with status 2 and a non-null list lands in the "preparing" branch, not the
				// success branch.
				if (pictureList != null && pictureContentHandler.status == 0) {
					// 写入缓存
					if (cacheFilePath != null) {
						// Only the network path passes a path here; the cache path passes null, so
						// a cached file is not rewritten with its own contents. An exception from
						// write is only printed and the album still opens, because the intent is
						// built after this block.
						FileWriter fw = new FileWriter(cacheFilePath);
						try {
							fw.write(xmlString, 0, xmlString.length());
							fw.flush();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							fw.flush();
							fw.close();
						}
					}
					// 切换到图片展示界面
					Intent intent = new Intent(this, AlbumActivity.class);
					// AlbumActivity receives the raw XML under the key xmlString, not the parsed
					// list.
					intent.putExtra("xmlString", xmlString);
					startActivity(intent);
				} else if (pictureContentHandler.status == 3
						|| pictureContentHandler.status == 4) {
					// 显示积分墙
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("您没有足够的积分查看此项");
					builder.setTitle("提示");
					// Only a positive button is set, and it opens the points wall; any other
					// dismissal just closes the dialog.
					builder.setPositiveButton(R.string.mobile_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 切换到积分墙
									Intent intent = new Intent(
											MobileActivity.this,
											IntegralWallActivity.class);
									startActivity(intent);
								}
							});
					builder.create().show();
				} else if (pictureContentHandler.status == 2) {
					new Tips(this).alertDialog("图片数据正在准备中，请稍后再来！");
				} else {
					new Tips(this).toast("加载应用相册失败!请检查网络稍后再试!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				new Tips(this).alertDialog("数据解析错误，请稍后再试！");
			}
		} else {
			new Tips(this).alertDialog("数据解析错误，请稍后再试！");
		}
	}

	/**
	 * 创建menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Each case breaks out to the superclass call, so the return value is always the Activity
		// default.
		switch (item.getItemId()) {
		case R.id.menu_home:
			// No intent flags are set, so whether this activity is reused depends on its declared
			// launch mode.
			startActivity(new Intent(this, MobileActivity.class));
			break;

		case R.id.menu_game: {
			// 检查网络状态
			NetworkState networkState = new NetworkState();
			if (networkState.isNetworkConnection(this)) {
				// 切换到积分墙
				Intent intent = new Intent(this, IntegralWallActivity.class);
				startActivity(intent);
			} else {
				// 提示网络错误提示
				new Tips(this).alertDialog("网络连接失败，请检查网络");
			}
		}
			break;

		case R.id.menu_recommend:
			startActivity(new Intent(this, AppRecommendActivity.class));
			break;

		case R.id.menu_feedback:
			// 注册UmengFeedbackSDK信息
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;

		case R.id.menu_refresh:
			try {
				FileUtil fileUtil = new FileUtil(this);
				// Deletes the whole cache base directory, including the data folder of cached
				// picture lists, so the next album tap goes to the network; the grid already on
				// screen is not reloaded.
				fileUtil.deleteDir(new File(fileUtil.getBasePath()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.menu_exit:
			// Sends the user to the home screen, then kills this process at once, so later
			// lifecycle callbacks such as onPause are not guaranteed to run.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
			break;

		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	// 监听图片点击事件
	class AlbumClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position comes from the grid backed by albumList, so it is in range for that list.
			Album album = albumList.get(position);

			// 计算缓存文件路径
			String url = "http://www.app-gallery.example/App/getImageList/cid/"
					+ album.getCid();

			// 生成手机识别码
			Phone phone = new Phone(MobileActivity.this);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("cid", album.getCid());
			params.put("name", phone.getUid());
			params.put("type", phone.getUidType());

			// 判断是否被缓存过，如果有就直接使用，否则，http访问远程接口
			FileUtil fileUtil = new FileUtil(MobileActivity.this);
			// The cache file name is derived from the URL alone, so each cid maps to one file
			// whatever uid is posted.
			String filename = fileUtil.getCacheDecodeString(url);
			String cacheFilePath = fileUtil.getBasePath() + "/data/" + filename;
			File cachefile = new File(cacheFilePath);

			NetworkState networkState = new NetworkState();
			// A cached file is used even when there is no network, and it is replaced only after
			// the refresh menu item deletes it.
			if (cachefile.exists() && cachefile.isFile()) {
				InputStream input;
				try {
					// A read error is only printed, so the tap then does nothing visible.
					input = new FileInputStream(cachefile);
					String xmlString = fileUtil.getStringFromInputStream(input);

					// 跳转到详情界面展示图片
					parseAlbumString(xmlString, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (networkState.isNetworkConnection(MobileActivity.this)) {

				// Arguments are positional (url, params map, cache path) and must match the index
				// casts in AsyncLoadAlbumImage.doInBackground.
				new AsyncLoadAlbumImage().execute(url, params, cacheFilePath);
			} else {
				new Tips(MobileActivity.this).alertDialog("网络连接失败，请检查网络");
			}

		}
	}

	// 积分墙
	class IntegralWallClick implements OnClickListener {
		@Override
		public void onClick(View view) {
			// 检查网络状态
			NetworkState networkState = new NetworkState();
			if (networkState.isNetworkConnection(MobileActivity.this)) {
				// 切换到积分墙
				Intent intent = new Intent(MobileActivity.this,
						IntegralWallActivity.class);
				startActivity(intent);
			} else {
				// 提示网络错误提示
				new Tips(MobileActivity.this).alertDialog("网络连接失败，请检查网络");
			}
		}
	}

	// 推荐
	class PlusAppImageViewClick implements OnClickListener {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MobileActivity.this,
					AppRecommendActivity.class);
			startActivity(intent);
		}
	}

	// 意见
	class ChatImageViewClick implements OnClickListener {
		@Override
		public void onClick(View chatView) {
			// 注册UmengFeedbackSDK信息
			UMFeedbackService.openUmengFeedbackSDK(MobileActivity.this);
		}
	}

	// 取得应用相册
	class AsyncLoadAppAlbum extends AsyncTask<Object, Object, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			try {
				// Network I/O runs off the UI thread; publishProgress hands the string to
				// onProgressUpdate, which runs on the UI thread where albumList and views may be
				// touched. onPostExecute is not used.
				String url = (String) params[0];
				FileUtil fileUtil = new FileUtil(MobileActivity.this);
				InputStream input = fileUtil.getInputStreamFromUrl(url);
				String xmlString = fileUtil.getStringFromInputStream(input);
				publishProgress(xmlString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// 为相册添加GridView
			String xmlString = (String) values[0];
			// A null string is reported as a network failure, not as a parse error.
			if (xmlString != null) {
				try {
					// 将返回数据解析为相册列表
					AlbumContentHandler albumContentHandler = new AlbumContentHandler();
					android.util.Xml.parse(xmlString, albumContentHandler);
					albumList = albumContentHandler.getAlbums();

					if (albumList != null && albumContentHandler.status == 0) {
						GridView gridView = (GridView) findViewById(R.id.albumList);
						gridView.setAdapter(new AlbumAdapter(albumList));
						gridView.setOnItemClickListener(new AlbumClickListener());
					} else {
						new Tips(MobileActivity.this)
								.toast("加载应用相册失败!请检查网络稍后再试!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					new Tips(MobileActivity.this).alertDialog("数据解析错误，请稍后再试！");
				}
			} else {
				new Tips(MobileActivity.this).alertDialog("网络连接失败，请检查网络");
			}
		}
	}

	// 异步获取相册图片列表并缓存
	class AsyncLoadAlbumImage extends AsyncTask<Object, Object, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			try {
				String url = (String) params[0];
				String cacheFilePath = (String) params[2];
				Http http = new Http();
				// The POST body carries the cid plus the device uid and its type, built in
				// AlbumClickListener.
				String xmlString = http.post(url,
						(HashMap<String, String>) params[1]);
				publishProgress(xmlString, cacheFilePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			String xmlString = (String) values[0];
			String cacheFilePath = (String) values[1];
			// Runs on the UI thread, so parseAlbumString can show dialogs and start activities; a
			// null reply reaches it and shows the parse-error dialog.
			parseAlbumString(xmlString, cacheFilePath);
		}
	}

	// 显示从服务器获取的相册
	class AlbumAdapter extends BaseAdapter {
		/**
		 * Holds the list reference passed in, which is the same object as the activity's albumList
		 * field when built in onProgressUpdate.
		 */
		public List<Album> albumList = null;

		public AlbumAdapter(List<Album> albumList) {
			this.albumList = albumList;
		}

		@Override
		public int getCount() {
			return albumList.size();
		}

		@Override
		public Object getItem(int position) {
			return albumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflation and the findViewById lookups run only when the grid has no recycled view;
			// a recycled view reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.main_album, null);

				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageid);
				holder.textView = (TextView) convertView
						.findViewById(R.id.imagetitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Album album = albumList.get(position);
			holder.textView.setText(album.getName());

			// The title background cycles through the six colors by position: position 7 gives 7 %
			// 6 = 1, the second color.
			int[] colorList = { Color.rgb(51, 204, 255),
					Color.rgb(0, 153, 153), Color.rgb(153, 204, 51),
					Color.rgb(255, 153, 51), Color.rgb(255, 51, 51),
					Color.rgb(102, 102, 153) };

			// The default image is set first, so a recycled cell does not keep showing the
			// previous album's picture while the new one loads.
			holder.imageView.setImageResource(R.drawable.default_album);
			holder.textView.setBackgroundColor(colorList[position
					% colorList.length]);
			// Every bind starts a new load into whichever ImageView the holder currently owns.
			// The view is tagged with this album's image, so a recycled cell takes no earlier load.
			holder.imageView.setTag(album.getImage());
			new AsyncLoadImage(MobileActivity.this).execute(holder.imageView, album.getImage());

			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView textView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired calls to MobclickAgent in onResume and onPause bracket each period the activity
		// is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
