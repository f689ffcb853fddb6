/*
 * Robolectric tests for opening an album from the main screen's grid. Tapping an album must open
 * AlbumActivity with the album XML and write a cache file. The Gallery must then load two pictures
 * decoded 400 wide, and with the server stopped a second tap must open the same XML. The other
 * tests check the dialogs and toasts for nonzero statuses, for a server that does not answer and
 * for no network.
 */
package mobile.app173;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import mobile.utils.FileUtil;

public class AlbumTest extends Device {

	/**
	 * Builds the path where the list for this cid is expected to be cached: the base path, then
	 * data, then FileUtil's cache name for the getImageList URL.
	 */
	static String cacheFile(MobileActivity activity, String cid) {
		FileUtil fileUtil = new FileUtil(activity);
		return fileUtil.getBasePath() + "/data/"
				+ fileUtil.getCacheDecodeString("http://www.app-gallery.example/App/getImageList/cid/" + cid);
	}

	@Test
	public void albumOpensWithItsPicturesThenFromCache() throws Exception {
		MobileActivity activity = launch();
		tap(activity, 0);
		Intent intent = opened(activity);
		assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(new File(cacheFile(activity, "1")).isFile());

		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
		Gallery gallery = (Gallery) album.findViewById(R.id.albumGallery);
		assertEquals(2, gallery.getAdapter().getCount());
		assertTrue(idleUntil(() -> ((BitmapDrawable) ((ImageView) gallery.getSelectedView()).getDrawable())
				.getBitmap().getWidth() == 400));

		// With the server stopped, the identical XML on the second tap can only come from the
		// cache the first tap wrote.
		server.stop();
		tap(activity, 0);
		assertEquals(intent.getStringExtra("xmlString"), opened(activity).getStringExtra("xmlString"));
	}

	@Test
	public void statusesShowTheirMessages() throws Exception {
		MobileActivity activity = launch();
		tap(activity, 2);
		assertTrue(dialog("图片数据正在准备中，请稍后再来！"));

		tap(activity, 1);
		assertTrue(dialog("您没有足够的积分查看此项"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(IntegralWallActivity.class.getName(), openedClass(activity));

		// Writing a status-5 reply into the cache file, with the server still running, expects the
		// next tap to read that cached reply and end in the failure toast.
		try (FileWriter cache = new FileWriter(cacheFile(activity, "1"))) {
			cache.write("<root><status>5</status></root>");
		}
		tap(activity, 0);
		assertTrue(toast("加载应用相册失败!请检查网络稍后再试!"));
	}

	@Test
	public void noAnswerAndOfflineAlert() throws Exception {
		MobileActivity activity = launch();
		server.stop();
		tap(activity, 0);
		assertTrue(dialog("数据解析错误，请稍后再试！"));
		online(false);
		tap(activity, 0);
		assertTrue(dialog("网络连接失败，请检查网络"));
	}
}
