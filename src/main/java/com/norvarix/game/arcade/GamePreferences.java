package com.norvarix.game.arcade;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

/**
 * The app's settings screen. ArcadeMain reads what it stores from the default shared preferences.
 */
public class GamePreferences extends PreferenceActivity {

	/**
	 * Game key bits, indexed in parallel with keyPrefKeys and getDefaultKeys.
	 */
	public static final int[] gameKeys = { KeyCode.KEY_UP, KeyCode.KEY_DOWN,
			KeyCode.KEY_LEFT, KeyCode.KEY_RIGHT, KeyCode.KEY_UP_LEFT,
			KeyCode.KEY_UP_RIGHT, KeyCode.KEY_DOWN_LEFT,
			KeyCode.KEY_DOWN_RIGHT, KeyCode.KEY_COIN, KeyCode.KEY_START,
			KeyCode.KEY_BUTTON_A, KeyCode.KEY_BUTTON_B, KeyCode.KEY_BUTTON_C,
			KeyCode.KEY_BUTTON_D, KeyCode.KEY_BUTTON_E, KeyCode.KEY_BUTTON_F };

	/**
	 * Preference keys of the GameKeyPreference entries in res/xml/preferences.xml.
	 */
	public static final String[] keyPrefKeys = { "gamepad_up", "gamepad_down",
			"gamepad_left", "gamepad_right", "gamepad_up_left",
			"gamepad_up_right", "gamepad_down_left", "gamepad_down_right",
			"gamepad_coin", "gamepad_start", "gamepad_A", "gamepad_B",
			"gamepad_C", "gamepad_D", "gamepad_E", "gamepad_F" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// The keypad's default depends on the device, so it cannot be given in the XML.
		CheckBoxPreference keypad = (CheckBoxPreference) findPreference("enableVirtualKeypad");
		keypad.setChecked(keypad.getSharedPreferences().getBoolean(
				keypad.getKey(), getDefaultVirtualKeypadEnabled(this)));
	}

	/**
	 * The D-pad keeps Keyboard's default directions; diagonals are unbound (0), coin and start sit
	 * on 5 and 1, and the buttons on the letters of their names. preferences.xml gives the same
	 * values as its defaults.
	 */
	public static int[] getDefaultKeys(Context context) {
		return new int[] { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, 0, 0, 0,
				0, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A,
				KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_D,
				KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_F };
	}

	/**
	 * A device without a hardware keyboard needs the touch keypad.
	 */
	public static boolean getDefaultVirtualKeypadEnabled(Context context) {
		return context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS;
	}
}
