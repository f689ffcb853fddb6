/*
 * Downloads a file in the background and then opens the package installer on it. Each start
 * command builds its own AsyncDownload keyed by startId. That id is both the notification id and
 * the id given to stopSelf, so each download keeps its own progress notification. The file goes
 * into the app directory under FileUtil's base path, named after the URL's last path segment. A
 * null result means some exception occurred and produces a toast instead of the installer.
 */
package mobile.app173;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobile.utils.FileUtil;
import mobile.utils.Tips;

/**
 * 下载服务：把url下载到app目录，通知栏显示进度，完成后打开安装程序
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new AsyncDownload(startId, intent.getStringExtra("filetitle"))
				.execute(intent.getStringExtra("url"));
		// START_NOT_STICKY means the system does not recreate the service to redo a download if
		// the process is killed.
		return START_NOT_STICKY;
	}

	class AsyncDownload extends AsyncTask<String, Integer, File> {
		private int startId;
		private String title;
		private RemoteViews views;
		private Notification.Builder builder;
		private NotificationManager manager;

		AsyncDownload(int startId, String title) {
			this.startId = startId;
			this.title = title;
			views = new RemoteViews(getPackageName(), R.layout.download_notify);
			views.setTextViewText(android.R.id.title, title);
			builder = new Notification.Builder(DownloadService.this)
					.setSmallIcon(R.drawable.download).setContentTitle(title)
					.setOngoing(true).setContent(views);
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Called directly in the constructor, on the thread that creates the task, so the
			// notification appears at 0% before any byte is read.
			onProgressUpdate(0);
		}

		@Override
		protected File doInBackground(String... params) {
			try {
				FileUtil fileUtil = new FileUtil(DownloadService.this);
				File dir = fileUtil.createDir(fileUtil.getBasePath() + "/app");
				File file = new File(dir, Uri.parse(params[0]).getLastPathSegment());
				HttpURLConnection urlConn = (HttpURLConnection) new URL(params[0])
						.openConnection();
				InputStream input = urlConn.getInputStream();
				OutputStream output = new FileOutputStream(file);
				int length = urlConn.getContentLength();
				long done = 0;
				int percent = 0;
				byte[] buffer = new byte[1024 * 4];
				int bufferSize;
				while ((bufferSize = input.read(buffer)) != -1) {
					output.write(buffer, 0, bufferSize);
					done += bufferSize;
					// Publishes only when the whole percent rises. For example, with a length of
					// 1,000,000 and 4096-byte reads, the loop runs 245 times but the bar updates
					// at most 100 times. When the length is unknown (-1), the bar stays at 0.
					if (length > 0 && done * 100 / length > percent) {
						percent = (int) (done * 100 / length);
						publishProgress(percent);
					}
				}
				output.close();
				input.close();
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			views.setProgressBar(R.id.download_progress_bar, 100, progress[0], false);
			manager.notify(startId, builder.build());
		}

		@Override
		protected void onPostExecute(File file) {
			manager.cancel(startId);
			if (file != null) {
				// 打开安装程序
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				new Tips(DownloadService.this).toast(title + " 下载失败!请检查网络稍后再试!");
			}
			stopSelf(startId);
		}
	}
}
