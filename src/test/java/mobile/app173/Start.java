package mobile.app173;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app's launcher activity against the stub gallery server, prints the album titles
 * that the main screen shows and saves the screen as target/start.png. Left out of the plain
 * test run: mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends Device {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher is read from the manifest instead of being named, so this follows whatever
		// activity the package declares. If none is declared, the intent is null and the next line
		// throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.albumList);
		// The grid fills only after the album list arrives, so rendering has to wait for at least
		// one child.
		idleUntil(() -> grid.getChildCount() > 0);
		finishTasks();
		// Only laid-out children are printed, which is the visible cells and not every album in
		// the adapter.
		for (int i = 0; i < grid.getChildCount(); i++) {
			System.out.println("album: " + ((TextView) grid.getChildAt(i).findViewById(R.id.imagetitle)).getText());
		}
		View screen = activity.getWindow().getDecorView();
		// createBitmap throws when the decor view has no size yet, that is, when its width or
		// height is 0.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
