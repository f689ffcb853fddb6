/*
 * Robolectric tests for the main screen, each run on the device that Device sets up. They cover
 * the album grid and its cover images, the failure dialog and toast, the album-list cache, the
 * navigation icons, every options-menu item, and the resume and pause hooks.
 */
package mobile.app173;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import mobile.utils.FileUtil;

public class MainScreenTest extends Device {

	@Test
	public void gridFillsWithTitlesColoursAndCovers() throws Exception {
		GridView grid = (GridView) launch().findViewById(R.id.albumList);
		// Three albums are expected. Cell 2's cover must decode 400 wide, and cell 1 must have the
		// title 花卉 on a background of rgb(0, 153, 153).
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(idleUntil(() -> {
			ImageView cover = (ImageView) grid.getChildAt(2).findViewById(R.id.imageid);
			return ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 400;
		}));
		TextView title = (TextView) grid.getChildAt(1).findViewById(R.id.imagetitle);
		assertEquals("花卉", title.getText().toString());
		assertEquals(Color.rgb(0, 153, 153), ((ColorDrawable) title.getBackground()).getColor());
	}

	@Test
	public void unreachableServerAlertsAndBadStatusToasts() throws Exception {
		// Stopping the server before the first launch means the list cannot be fetched, which must
		// bring up the connection dialog.
		server.stop();
		MobileActivity activity = Robolectric.setupActivity(MobileActivity.class);
		assertTrue(dialog("网络连接失败，请检查网络"));

		FileUtil fileUtil = new FileUtil(activity);
		// A status-1 reply is written where the category list is cached, so the next launch must
		// show the failure toast instead of the grid.
		try (FileWriter cache = new FileWriter(fileUtil.getBasePath() + "/data/"
				+ fileUtil.getCacheDecodeString("http://www.app-gallery.example/App/getCategory/appid/173"))) {
			cache.write("<root><status>1</status></root>");
		}
		launch();
		assertTrue(toast("加载应用相册失败!请检查网络稍后再试!"));
	}

	@Test
	public void listCutShortIsNotKeptAsCache() throws Exception {
		// The first launch follows server.cutNext(), and finishTasks lets its loading end. The
		// second launch must still list three albums, so whatever the first launch received must
		// not be served from cache.
		server.cutNext();
		Robolectric.setupActivity(MobileActivity.class);
		finishTasks();
		assertEquals(3, ((GridView) launch().findViewById(R.id.albumList)).getAdapter().getCount());
	}

	@Test
	public void navIconsOpenTheirScreens() throws Exception {
		MobileActivity activity = launch();
		activity.findViewById(R.id.nav_icon_game).performClick();
		assertEquals(IntegralWallActivity.class.getName(), openedClass(activity));
		activity.findViewById(R.id.nav_icon_recommend).performClick();
		assertEquals(AppRecommendActivity.class.getName(), openedClass(activity));
		activity.findViewById(R.id.nav_icon_feedback).performClick();
		assertTrue(toast("意见反馈（反馈服务的替身）"));
		// Once offline, the game icon must show the connection dialog and start no screen.
		online(false);
		activity.findViewById(R.id.nav_icon_game).performClick();
		assertTrue(dialog("网络连接失败，请检查网络"));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void menuItems() throws Exception {
		MobileActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.menu_home);
		assertEquals(MobileActivity.class.getName(), openedClass(activity));
		shadowOf(activity).clickMenuItem(R.id.menu_game);
		assertEquals(IntegralWallActivity.class.getName(), openedClass(activity));
		shadowOf(activity).clickMenuItem(R.id.menu_recommend);
		assertEquals(AppRecommendActivity.class.getName(), openedClass(activity));
		shadowOf(activity).clickMenuItem(R.id.menu_feedback);
		assertTrue(toast("意见反馈（反馈服务的替身）"));

		// Launching filled the data directory. The refresh item is then expected to delete the
		// whole base directory, not only data.
		File base = new File(new FileUtil(activity).getBasePath());
		assertTrue(new File(base, "data").list().length > 0);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertFalse(base.exists());

		// Exit must open the home screen and kill this process.
		shadowOf(activity).clickMenuItem(R.id.menu_exit);
		assertTrue(opened(activity).hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void resumeAndPauseReachAnalytics() throws Exception {
		Robolectric.buildActivity(MobileActivity.class).setup().pause();
		// Exactly two log lines under this tag are expected, one from resume and one from pause.
		assertEquals(2, ShadowLog.getLogsForTag("MobclickAgent").size());
	}
}
