/*
 * Loads a picture into an ImageView off the main thread. execute takes the view and the URL, and
 * doInBackground fetches and decodes the bitmap through FileUtil. publishProgress hands the bitmap
 * to onProgressUpdate on the main thread, which applies it only if the view's tag still equals the
 * URL.
 */
package mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;

// 异步加载指定位置的图片
public class AsyncLoadImage extends AsyncTask<Object, Object, Void> {
	private Context context;

	public AsyncLoadImage(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Object... params) {
		try {
			// 获取Bitmap
			ImageView imageView = (ImageView) params[0];
			String url = (String) params[1];
			FileUtil fileUtil = new FileUtil(context);
			// Only the first literal "widthxheight" in the URL becomes "400x400". The original URL
			// is still the one compared against the tag.
			InputStream input = fileUtil.getInputStreamFromUrl(
					url.replaceFirst("widthxheight", "400x400"),
					2592000000L);
			if (input != null) {
				Bitmap bitmap = fileUtil.getImageFromInputStream(input);
				publishProgress(imageView, bitmap, url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		ImageView imageView = (ImageView) values[0];
		// 视图已换给别的图片时不再设置
		if (values[2].equals(imageView.getTag())) {
			imageView.setImageBitmap((Bitmap) values[1]);
		}
	}
}
