package com.norvarix.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.norvarix.game.arcade.R;

import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as Android starts it, in its host Robolectric: external storage is /sdcard as on
 * the device, and the launcher intent of the manifest opens the ROM list. Once the scan is done it
 * prints the screen's title and each row. Not part of the test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Runs the main looper until the ROM list is shown again after a scan. */
	static void waitForScan(Activity activity) {
		View list = activity.findViewById(R.id.GameListView);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
	}

	/** Runs the main looper until what a worker thread does has reached the screen. */
	static void waitFor(BooleanSupplier shown) {
		for (int i = 0; i < 1000 && !shown.getAsBoolean(); i++) {
			Core.sleepInMs(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(
				launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		waitForScan(activity);

		System.out.println(activity.getTitle());
		ListView list = (ListView) activity.findViewById(R.id.GameListView);
		for (int i = 0; i < list.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
			System.out.println(row.get("RomType") + " | " + row.get("RomFileName") + " | "
					+ row.get("FullRomFileName"));
		}
	}
}
