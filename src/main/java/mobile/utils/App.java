/*
 * Checks at most once a day whether a newer build of the app exists and offers to download it.
 * checkUpdate reads "lastUpdateTime" from the private "config" preferences, stores the current
 * time, and only then starts AsyncLoadAppConf. The task fetches the config XML on a background
 * thread through FileUtil and passes the text to onProgressUpdate on the UI thread. There it is
 * parsed, and if the server version code is higher than the installed one, a dialog is shown. Its
 * positive button starts DownloadService with the package URL and name.
 */
package mobile.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Xml;

import java.io.InputStream;

import mobile.app173.DownloadService;
import mobile.app173.R;
import mobile.model.AppConfig;
import mobile.xml.parse.AppConfigContentHandler;

public class App {
	private Context context;
	/**
	 * Minimum gap in milliseconds between two checks, compared in checkUpdate.
	 */
	public static final long APP_UPDATE_CHECK_TIME = 86400000L; // 24小时

	public App(Context context) {
		this.context = context;
	}
	
	public void checkUpdate(String configurl) {
		SharedPreferences appConfig = context.getSharedPreferences("config",Context.MODE_PRIVATE);
		// A missing key defaults to 0, so the very first call always passes the gap test.
		long lastUpdateTime = appConfig.getLong("lastUpdateTime", 0);
		long systemTime = System.currentTimeMillis();
		if(systemTime-lastUpdateTime>APP_UPDATE_CHECK_TIME){
			SharedPreferences.Editor editAppConfig = appConfig.edit();
			// The time is saved before the fetch starts, so a failed fetch still postpones the
			// next check by a full day.
			editAppConfig.putLong("lastUpdateTime", systemTime);
			editAppConfig.commit();
			new AsyncLoadAppConf().execute(configurl);
		}
	}

	
	class AsyncLoadAppConf extends AsyncTask<Object,Object,Void>{
		@Override
		protected Void doInBackground(Object... params){
			try{
				String url = (String)params[0];
				if(url!=null){
					FileUtil fileUtil = new FileUtil(context);
					// This uses FileUtil's default cache time, so a copy of the config saved less
					// than a day ago can be returned instead of fresh server data.
					InputStream input = fileUtil.getInputStreamFromUrl(url);
					String xmlString = fileUtil.getStringFromInputStream(input);
					// Hands the text to onProgressUpdate, which runs on the UI thread where the
					// dialog may be built; the text is null when no stream could be opened.
					publishProgress(xmlString);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... progress){
			String xmlString = (String)progress[0];
			if(xmlString!=null){
				try{
					AppConfigContentHandler appConfigContentHandler = new AppConfigContentHandler();
					Xml.parse(xmlString, appConfigContentHandler);
					final AppConfig appConfig = appConfigContentHandler.getConfig();
					// Example: server version "12" against installed versionCode 11 shows the
					// dialog, while 11 or lower does nothing; non-numeric text throws and is
					// caught below.
					int serverVersion = Integer.parseInt(appConfig.getVersion());
					int appVersion = context.getPackageManager().getPackageInfo("mobile.app173", 0).versionCode;
					if(appConfig!=null&&appConfigContentHandler.status==0&&serverVersion>appVersion){
		   		    	/* 创建对话框 */
				        AlertDialog.Builder builder = new AlertDialog.Builder(context);
				        builder.setMessage("有新版本软件，你是否需要升级？");
				        builder.setTitle("新版本升级");
				        builder.setPositiveButton(R.string.mobile_update, new DialogInterface.OnClickListener(){
				         	@Override
				         	public void onClick(DialogInterface dialog, int which) {
				         		// DownloadService reads the "url" and "filetitle" extras.
				         		Intent intent = new Intent(context, DownloadService.class);
				         		intent.putExtra("url", appConfig.getUrl());
				         		intent.putExtra("filetitle", appConfig.getName());
				         		context.startService(intent);
				         	}
				        });
				        builder.setNegativeButton(R.string.mobile_cancel, new DialogInterface.OnClickListener(){
				         	@Override
				         	public void onClick(DialogInterface dialog, int which) {
				         	    dialog.dismiss();
				         	}
				        });
				        builder.create().show();
		   		    }
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

}
