package mobile.app173;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import gallery.GalleryServer;

/**
 * Sets the Robolectric device up as a phone would be (online, storage mounted, an ANDROID_ID)
 * against a fresh stub gallery server, with what the tests and the start share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Device {
	/**
	 * A new stub server per test serving files under stubs/server/data, installed as proxy so the
	 * app's fixed URLs reach it.
	 */
	GalleryServer server;

	@Before
	public void start() throws Exception {
		server = new GalleryServer(new File("stubs/server/data"));
		server.useAsProxy();
		online(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Fixed ANDROID_ID, since Phone falls back to it when no IMEI can be read.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	/** Lets the test's background work end before the next test's device is set up. */
	@After
	public void stop() throws InterruptedException {
		finishTasks();
		// Stopped only after the tasks are drained, so none of them fails late against a stopped
		// server.
		server.stop();
	}

	static void online(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline is modelled as no active network at all, which NetworkState treats as
		// disconnected.
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of idle plus a 20 ms sleep give the ten seconds; the condition is checked
		// once more after the last round.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	/** Waits for the AsyncTasks started so far, which run one after another, and for what they post. */
	static void finishTasks() throws InterruptedException {
		// A one-element array so the anonymous task can set the flag; captured locals must be
		// effectively final.
		boolean[] done = new boolean[1];
		// Since tasks run one after another, this empty task's onPostExecute runs only after every
		// earlier task has finished.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		// The result is ignored; after ten seconds the caller carries on regardless.
		idleUntil(() -> done[0]);
	}

	static MobileActivity launch() throws InterruptedException {
		MobileActivity activity = Robolectric.setupActivity(MobileActivity.class);
		// Waits for albumList to become non-null before the test interacts with the grid.
		idleUntil(() -> activity.albumList != null);
		return activity;
	}

	static void tap(MobileActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.albumList);
		// Clicks the item at position, passing the position as its id as well.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/** The next screen that is opened, waited for. */
	static Intent opened(ContextWrapper context) throws InterruptedException {
		idleUntil(() -> shadowOf(context).peekNextStartedActivity() != null);
		// peek waits without consuming; get then removes it, so each call sees a given screen
		// once.
		return shadowOf(context).getNextStartedActivity();
	}

	static String openedClass(ContextWrapper context) throws InterruptedException {
		Intent intent = opened(context);
		// Null when no screen opened within the wait.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Whether a toast with this text, Tips' own view or a plain one, comes up. */
	static boolean toast(String text) throws InterruptedException {
		return idleUntil(() -> {
			Toast toast = ShadowToast.getLatestToast();
			// Tips sets its own view, so the text is read from tipsText; a plain toast has no
			// custom view.
			return toast != null && text.equals(toast.getView() != null
					? ((TextView) toast.getView().findViewById(R.id.tipsText)).getText().toString()
					: ShadowToast.getTextOfLatestToast());
		});
	}

	/** Whether a dialog with this message comes up. */
	static boolean dialog(String message) throws InterruptedException {
		return idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}
}
