/*
 * Drives the settings screen under Robolectric as a user would and checks what reaches the default
 * shared preferences. The key test depends on its order of steps: MENU must be refused before X is
 * stored, and the reopened dialog's positive button must then clear that stored binding. A third
 * test only checks that string, layout, id and drawable resources resolve through R.
 */
package com.norvarix.game.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GamePreferencesTest {

	private GamePreferences startSettings() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamePreferences.class);
		// setup() runs the activity through create, start and resume, so its preferences exist
		// before the tests look them up.
		return Robolectric.buildActivity(GamePreferences.class, intent).setup().get();
	}

	/** Opens "Key bindings" and then the key's dialog, as a user taps them. */
	private AlertDialog openKeyDialog(GamePreferences activity, String key) {
		shadowOf(activity.getListView()).clickFirstItemContainingText("Key bindings");
		// Idling runs the click's posted work, so the nested screen's dialog is shown before
		// getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		ListView keys = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		for (int i = 0; i < keys.getAdapter().getCount(); i++) {
			// Rows are matched by identity with the preference found by key; if none matches,
			// nothing is clicked and the returned dialog is still the key bindings screen.
			if (keys.getAdapter().getItem(i) == activity.findPreference(key)) {
				shadowOf(keys).performItemClick(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsEverySettingArcadeMainReads() {
		GamePreferences activity = startSettings();

		assertNotNull(activity.findPreference("enableTrackball"));
		assertNotNull(activity.findPreference("soundEnabled"));
		assertEquals(GamePreferences.getDefaultVirtualKeypadEnabled(activity),
				((android.preference.CheckBoxPreference) activity
						.findPreference("enableVirtualKeypad")).isChecked());
		// Each game key must have its own preference key, or the loop below would leave some keys
		// unchecked.
		assertEquals(GamePreferences.gameKeys.length, GamePreferences.keyPrefKeys.length);
		for (String key : GamePreferences.keyPrefKeys) {
			assertTrue(key, activity.findPreference(key) instanceof GameKeyPreference);
		}
		assertEquals("DPAD UP", activity.findPreference("gamepad_up").getSummary());
	}

	@Test
	public void keyDialogStoresThePressedKeyClearsAndRefusesMenu() {
		GamePreferences activity = startSettings();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		GameKeyPreference coin = (GameKeyPreference) activity.findPreference("gamepad_coin");

		AlertDialog dialog = openKeyDialog(activity, "gamepad_coin");
		// MENU must leave the dialog open and write nothing, so the key stays absent from the
		// settings.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertFalse(settings.contains("gamepad_coin"));

		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// -1 as the default shows the key code itself was stored, not just any value.
		assertEquals(KeyEvent.KEYCODE_X, settings.getInt("gamepad_coin", -1));
		assertEquals("X", coin.getSummary());

		dialog = openKeyDialog(activity, "gamepad_coin");
		// The positive button clears the binding: 0 is stored and the summary falls back to
		// key_none.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, settings.getInt("gamepad_coin", -1));
		assertEquals(activity.getString(R.string.key_none), coin.getSummary());
	}

	@Test
	public void resourcesResolveByTheIdsOfR() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		assertEquals("Tiger Arcade", context.getString(R.string.app_name));
		View list = View.inflate(context, R.layout.list_view_template, null);
		assertTrue(list.findViewById(R.id.GameListView) instanceof ListView);
		assertNotNull(list.findViewById(R.id.ad));
		// Decoding the icon checks that the drawable id points at a real bitmap, here one 48
		// pixels wide.
		assertEquals(48, BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon).getWidth());
	}
}
