/*
 * Opens the app's launcher activity against the running web API stub, gives its startup work time
 * to finish, and then replays the requested keys on it. After the keys, it captures the window in
 * front, which is the latest dialog if one is still showing and the activity otherwise. That
 * window is drawn into a PNG, and its view tree is printed.
 */
package com.privivia.android.ActiveMeeting7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command, not part of the test suite: runs the launcher screen in Robolectric, the app's host,
 * with the stand-ins running; presses the keys named in -Dstart.keys (e.g. BACK), then saves a PNG of the
 * front window to target/start.png and prints the texts on it.
 *   mvn -q test -Dtest=StartHost [-Dstart.keys=BACK]
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land")
public class StartHost {

	@Test
	public void start() throws Exception {
		webapi.WebApiServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent is used without a null check, so the manifest must declare a
		// launcher activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		idle();
		// With no property set, the split gives one empty string, which the check below skips.
		for (String key : System.getProperty("start.keys", "").split(",")) {
			if (key.isEmpty())
				continue;
			// A name such as BACK becomes the constant KEYCODE_BACK.
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			idle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		View window = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws on a zero width or height, which a window that was never laid
		// out would report.
		Bitmap bmp = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window: " + (window == activity.getWindow().getDecorView()
				? activity.getClass().getSimpleName() : "dialog") + ", saved target/start.png");
		print(window);
	}

	/**
	 * Each pass drains the main looper and then sleeps 20 ms, about one second in all. The sleep
	 * lets other threads, such as HTTP replies, post their work before the next drain.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// The id check skips views without an id (View.NO_ID is -1), which have no resource name
		// to look up.
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		// Only texts that are not empty are printed, and images only when clickable, shown as
		// their bracketed id.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + id + ": " + ((TextView) v).getText());
		else if (v instanceof ImageView && v.isClickable())
			System.out.println("  [" + id + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
