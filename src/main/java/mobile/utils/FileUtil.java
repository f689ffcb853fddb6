/*
 * Picks a storage folder and fetches URL content through a file cache kept there. The first
 * constructor chooses the external "mobile.app173" folder when storage is mounted writable,
 * otherwise the app cache dir. getInputStreamFromUrl maps a URL to a file name with
 * getCacheDecodeString and returns that file if it is young enough. Otherwise it downloads, stores
 * the bytes through write and reopens the stored file, falling back to an older copy when the
 * download fails. write only stores anything when isSaveable holds.
 */
package mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {
	
	/**
	 * Set only by the first constructor from the storage state; isSaveable needs both flags.
	 */
	private boolean mExternalStorageAvailable = false;

	private boolean mExternalStorageWriteable = false;
	
	private String basePath;

	public final int MIN_SPACE_LIMIT = 1;

	public final int MAX_SAVE_LIMIT = 200;

	/**
	 * 24*60*60*1000 = 86,400,000 ms, which still fits in int arithmetic.
	 */
	public final long DEFAULT_CACHE_TIME = 24*60*60*1000;
	
	private Context context;
	
	public FileUtil(Context context){
		
		this.context = context;
		
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
			basePath = Environment.getExternalStorageDirectory().getPath()+"/mobile.app173";
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		// Covers read-only and unmounted storage.
		if(!isSaveable()){
			basePath = context.getCacheDir().getPath();
		}
		try{
			// The subfolders are only made when the base itself is missing; write later creates
			// any missing parent folder anyway.
			if(!isFileExist(basePath)){
				createDir(basePath+"/data");
				createDir(basePath+"/app");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Storage is not checked here, so both flags stay false and write stores nothing for instances
	 * built this way.
	 */
	public FileUtil(Context context,String path){
		this.context = context;
		basePath = path;
	}
	
	public int freeSpace() {
		StatFs stat = new StatFs(basePath);
		double blockSize = stat.getBlockSize();
		double availableBlocks = stat.getAvailableBlocks();
		// Result in whole MB: 4096-byte blocks × 256,000 free = 1,048,576,000 bytes → 1000.
		return (int) (availableBlocks * blockSize / (1024 * 1024));
	}
	
	public String getCacheDecodeString(String url){
		// Example: after the fixed site prefix, "news/list.php?id=5" becomes
		// "news_list_php_id_5.mobi"; runs of underscores are collapsed to one.
		return url!=null?(url.replace("http://www.portal-site.example/", "").replaceAll("[.:/,%?&=]", "_").replaceAll("[_]+", "_")+".mobi"):null;
	}

	public void deleteDir(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;

		// Children are removed depth-first because File.delete cannot remove a non-empty
		// directory.
		for (File file : dir.listFiles()) {
			if (file.isFile())
				file.delete(); // 删除所有文件
			else if (file.isDirectory())
				deleteDir(file); // 递规的方式删除文件夹
		}
		dir.delete();// 删除目录本身
	}
	
	public InputStream getInputStreamFromUrl(String urlPath){
		return getInputStreamFromUrl(urlPath,DEFAULT_CACHE_TIME);
	}
	
	public InputStream getInputStreamFromUrl(String urlPath,long cachetime){
		InputStream input = null;
		if(urlPath==null)
			return null;
		String filename = getCacheDecodeString(urlPath);
		String filepath = basePath+"/data/"+filename;
		File cachefile = new File(filepath);
		// 检测缓存
		if(cachefile.exists()&&cachefile.isFile()){
			// Example: cachetime 86,400,000 and a file modified 3 h ago gives saveTime 10,800,000,
			// so the cached file is returned without touching the network.
			long saveTime = System.currentTimeMillis()-cachefile.lastModified();
			if(saveTime<cachetime){
				try {
					input = new FileInputStream(cachefile);
					if (input != null) {
						return input;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		NetworkState networkState = new NetworkState();
		if(networkState.isNetworkConnection(context)){
			// 检测网络
			try {
				URL url = new URL(urlPath);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				input = urlConn.getInputStream();
				if (input != null) {
					// With cachetime 0 or less, the network stream is returned as is and nothing
					// is stored.
					if(cachetime>0){
						// 写入缓存
						saveFileToCache(filepath,input);
						// write has consumed the network stream, so the caller gets a fresh stream
						// over the stored file instead.
						input.close();
						input = new FileInputStream(new File(filepath));
					}
					return input;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 读取旧缓存
		if(cachefile.exists()&&cachefile.isFile()){
			try {
				input = new FileInputStream(cachefile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return input;
	}
	
	public void saveFileToCache(String filepath,InputStream is){
		if(filepath!=null&&is!=null){
			write(filepath,is);
		}
	}
	
	public void updateFileTime(String filepath){
		try{
			File file = new File(filepath);
			if(file.exists()){
				// Resetting the modified time restarts the freshness window used in
				// getInputStreamFromUrl.
				file.setLastModified(System.currentTimeMillis());
			}
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isSaveable(){
		return mExternalStorageAvailable&&mExternalStorageWriteable;
	}

	public String getBasePath() {
		return basePath;
	}

	public String setBasePath(String basePath) {
		this.basePath = basePath;
		return basePath;
	}
	
	public File createFile(String filename) throws IOException{
		File file = new File(filename);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}
	
	public File createDir(String dirname) throws IOException{
		File dir = new File(dirname);
		if (!dir.isDirectory()) {
			// mkdirs also creates any missing parent folders.
			dir.mkdirs();
		}
		return dir;
	}
	
	public boolean isFileExist(String filename){
		File file = new File(filename);
		return file.exists();
	}
	
	public String getStringFromInputStream(InputStream inputStream){
		if(inputStream==null){
			return null;
		}
		BufferedReader bufferReader = null;
		StringBuffer sb = new StringBuffer();
		try{
			bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String line = null;
			// readLine drops line endings and lines are joined with nothing between them, so
			// "a\nb" yields "ab".
			while ((line = bufferReader.readLine()) != null) {
				sb.append(line);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(bufferReader!=null){
				try{
					bufferReader.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	
	public Bitmap getImageFromInputStream(InputStream inputStream){
		return inputStream!=null?BitmapFactory.decodeStream(inputStream):null;
	}

	public File write(String filepath, InputStream is) {
		File file = null;
		// When storage is not writable, nothing is written and null is returned.
		if (isSaveable()) {
			OutputStream output = null;
			try {
				// The parent folder comes from the last slash: ".../data/x.mobi" gives ".../data".
				String path = filepath.substring(0, filepath.lastIndexOf("/"));
				createDir(path);
				file = createFile(filepath);
				output = new FileOutputStream(file);
				byte[] buffer = new byte[1024*4];
				int bufferSize = 0;
				while ((bufferSize = is.read(buffer)) != -1) {
					output.write(buffer, 0, bufferSize);
				}
				output.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// 读写中断时不保留不完整的文件
				if (file != null) {
					file.delete();
				}
				// A null result tells callers the copy failed.
				file = null;
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return file;
	}

}
