/*
 * Checks the points wall and the recommended-apps screen against the stub server. It covers their
 * lists, the download intents their buttons start, and the toasts shown when the server is down.
 * It also follows the full path from a locked album, through a points-app download, to the album
 * opening.
 */
package mobile.app173;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gallery.GalleryServer;

public class WallTest extends Device {

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The points wall's list, once it has arrived. */
	static ListView wallList(IntegralWallActivity wall) throws Exception {
		ListView list = (ListView) wall.findViewById(R.id.integral_wall_list);
		// The test takes an adapter appearing as the sign that the wall's answer has arrived.
		idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void wallShowsPointsAndAppsAndDownloads() throws Exception {
		IntegralWallActivity wall = Robolectric.setupActivity(IntegralWallActivity.class);
		ListView list = wallList(wall);
		assertEquals("我的积分：5", text(wall.getWindow().getDecorView(), R.id.integral_wall_user_integral));
		// There are two entries, one for each app in the server's wall list.
		assertEquals(2, list.getAdapter().getCount());
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("拼图", text(item, R.id.integral_wall_app_name));
		assertEquals("把打乱的图片拼回原样", text(item, R.id.integral_wall_app_des));
		assertEquals("下载 +20积分", text(item, R.id.integral_wall_app_download_title));
		item.findViewById(R.id.integral_wall_app_download).performClick();
		Intent intent = shadowOf(wall).getNextStartedService();
		// Wall urls carry the device's uid as ?name=, which the server reads on download to credit
		// points once. Recommended-app urls get an empty query.
		assertEquals(GalleryServer.HOST + "download/puzzle.apk?name=9774d56d682e549c", intent.getStringExtra("url"));
		assertEquals("拼图", intent.getStringExtra("filetitle"));
	}

	@Test
	public void recommendedAppsListAndDownload() throws Exception {
		AppRecommendActivity recommend = Robolectric.setupActivity(AppRecommendActivity.class);
		ListView list = (ListView) recommend.findViewById(R.id.appList);
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("天气", text(list.getAdapter().getView(1, null, list), R.id.appTitle));
		// Position 1 is the second entry, the one whose title was just checked.
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(recommend).getNextStartedService();
		assertEquals(GalleryServer.HOST + "download/weather.apk", intent.getStringExtra("url"));
		assertEquals("天气", intent.getStringExtra("filetitle"));
	}

	@Test
	public void failedRequestsTellTheUser() throws Exception {
		// With the stub server stopped, both screens' requests fail, and each screen must report
		// this in its own toast.
		server.stop();
		Robolectric.setupActivity(IntegralWallActivity.class);
		assertTrue(toast("加载积分墙失败!请检查网络稍后再试!"));
		Robolectric.setupActivity(AppRecommendActivity.class);
		assertTrue(toast("加载推荐应用失败!请检查网络稍后再试!"));
	}

	@Test
	public void lockedAlbumOpensAfterAPointsAppDownload() throws Exception {
		MobileActivity activity = launch();
		// The first tap is expected to find too few points, which is the server's status 3 case.
		tap(activity, 1);
		assertTrue(dialog("您没有足够的积分查看此项"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent wallIntent = opened(activity);

		IntegralWallActivity wall = Robolectric.buildActivity(IntegralWallActivity.class, wallIntent).setup().get();
		ListView list = wallList(wall);
		list.getAdapter().getView(0, null, list).findViewById(R.id.integral_wall_app_download).performClick();
		// This download carries the uid that the wall put in the url, so the server credits that
		// app's points before the installer opens.
		Robolectric.buildService(DownloadService.class, shadowOf(wall).getNextStartedService()).create().startCommand(0, 1);
		assertEquals(Intent.ACTION_VIEW, opened(RuntimeEnvironment.getApplication()).getAction());

		// The second tap now has enough points, so the server spends them and returns pictures,
		// and AlbumActivity opens.
		tap(activity, 1);
		assertEquals(AlbumActivity.class.getName(), openedClass(activity));
	}
}
