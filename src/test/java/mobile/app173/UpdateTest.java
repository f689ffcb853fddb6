/*
 * Drives the app's update check against the stub gallery server, whose getConfig answer gives the
 * app's name, version and download url. Launching MobileActivity raises the update dialog, and its
 * buttons either start DownloadService or dismiss the prompt. DownloadService is also run directly
 * to check its notification, the installer intent for the saved package, and the toast after a
 * 404.
 */
package mobile.app173;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gallery.GalleryServer;
import mobile.utils.App;

public class UpdateTest extends Device {
	/**
	 * The same config url the app asks for, so calling App.checkUpdate with it repeats the check
	 * by hand.
	 */
	static final String CONFIG = GalleryServer.HOST + "getConfig/appid/173";
	Application application = RuntimeEnvironment.getApplication();

	/**
	 * Fails the test if no dialog appears, and checks the title so that some other alert is not
	 * taken for the update prompt.
	 */
	static AlertDialog updateDialog() throws Exception {
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本升级", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void newerVersionOffersDownload() throws Exception {
		MobileActivity activity = Robolectric.setupActivity(MobileActivity.class);
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click is handled before the service starts, so the test idles until the activity
		// records a started service.
		idleUntil(() -> shadowOf(activity).peekNextStartedService() != null);
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		assertEquals(GalleryServer.HOST + "download/app173.apk", intent.getStringExtra("url"));
		assertEquals("美图相册", intent.getStringExtra("filetitle"));
	}

	@Test
	public void checkRunsOnceADayAndOnlyForNewerVersions() throws Exception {
		MobileActivity activity = Robolectric.setupActivity(MobileActivity.class);
		AlertDialog dialog = updateDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		finishTasks();
		assertFalse(dialog.isShowing());

		// A second check right after declining must leave the same dialog as the latest one, so no
		// new prompt was built.
		new App(activity).checkUpdate(CONFIG);
		finishTasks();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

		// Clearing the config preferences removes stored state as the reason for holding back the
		// prompt; with the installed versionCode at 2, the test still expects no new dialog.
		application.getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
		shadowOf(application.getPackageManager()).getInternalMutablePackageInfo("mobile.app173").versionCode = 2;
		new App(activity).checkUpdate(CONFIG);
		finishTasks();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void downloadShowsProgressThenOpensInstaller() throws Exception {
		Intent intent = new Intent(application, DownloadService.class)
				.putExtra("url", GalleryServer.HOST + "download/app173.apk").putExtra("filetitle", "美图相册");
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service was started with start id 1, and the test expects the progress notification
		// to carry id 1.
		assertEquals("美图相册", shadowOf(shadowOf(manager).getNotification(1)).getContentTitle());

		Intent install = opened(application);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved package sits in a folder named app and has the stub apk's length, and no
		// notification is left once the download ends.
		File file = new File(install.getData().getPath());
		assertEquals("app", file.getParentFile().getName());
		assertEquals(new File("stubs/server/data/apps/app173.apk").length(), file.length());
		assertEquals(0, shadowOf(manager).size());

		// The stub server answers 404 for a package it lacks, and that must end in the failure
		// toast.
		intent.putExtra("url", GalleryServer.HOST + "download/missing.apk");
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 2);
		assertTrue(toast("美图相册 下载失败!请检查网络稍后再试!"));
	}
}
