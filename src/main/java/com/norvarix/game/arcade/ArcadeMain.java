/*
 * Runs an arcade game core in a full-screen activity. onCreate builds the views and input sources
 * (touch keypad, keyboard, trackball), starts or reuses the static core, and loads the ROM named
 * by the intent's data URI or the selector extra. Every input source reports to onKeyChanged,
 * which ORs their key bitmasks, drops opposing directions and sends the result to the core only
 * when it changes. Lifecycle callbacks and the options menu pause and resume the core. Save and
 * load go through a slot-picker activity; its result, routed by request code, writes or reads a
 * state file and screenshot that RecordName names for the current game.
 */
package com.norvarix.game.arcade;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.norvarix.game.Config;
import com.norvarix.game.Core;
import com.norvarix.game.EmuView;
import com.norvarix.game.GameSettings;
import com.norvarix.game.RecordName;
import com.norvarix.game.RecordSlot;
import com.norvarix.game.RomSelector;
import com.norvarix.game.control.IKeyListener;
import com.norvarix.game.control.Keyboard;
import com.norvarix.game.control.Trackball;
import com.norvarix.game.control.VNaviKeys;
import com.norvarix.game.control.VTouchKeyPad;
import com.norvarix.game.control.VTouchKeys;

import java.io.File;

public class ArcadeMain extends Activity implements IKeyListener,
		VTouchKeyPad.KeyStatusListener, View.OnTouchListener {
	private static final String LOG_TAG = "ArcadeMain";
	private static final boolean DBG = false;
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so the three
	 * values must stay distinct.
	 */
	private static final int DIALOG_LOAD_STATE = 3;
	private static final int DIALOG_SAVE_STATE = 4;

	private static final int REQUEST_SETTINGS = 2;

	/**
	 * Static, so the running core outlives activity re-creation. onCreate treats non-null as
	 * already running, and onDestroy releases and nulls it only when the activity is finishing
	 * with a game.
	 */
	private static ArcadeCore mArcade = null;
	private static Thread mCoreThread;

	private AdView mAdView = null;
	private EmuView mEmuView;
	private VTouchKeyPad mTouchKeyPad;
	private VTouchKeys mTouchKeys;
	private VNaviKeys mVNaviKey;
	private Keyboard mKeyboard;
	private Trackball mTrackball;
	private ImageView mGameView;

	private String currentGame;
	private static int resumeRequested = 0;
	/**
	 * Last key mask sent to the core. It is static and package-visible, so it survives activity
	 * re-creation along with the core, and onKeyChanged compares against it to forward only
	 * changes.
	 */
	static int mKeyStatus = 0;
	/**
	 * Display size in pixels, filled by getScreenSize during onCreate.
	 */
	private int mScreenWidth, mScreenHeight;
	/**
	 * Set after onSaveInstanceState saves a screenshot, so onDestroy does not save it again, and
	 * cleared when play resumes.
	 */
	private boolean mGameScreenSaved;
	private GameSettings mSettings;

	/**
	 * Pairs onPrepareOptionsMenu with onOptionsMenuClosed. The first sets it and pauses the core,
	 * and the second clears it and resumes. Repeated prepares while the menu is up therefore do
	 * not pause again, and a close without a matching prepare does not resume.
	 */
	private boolean isMenuShowing;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first. The flags
		// make the window full screen and keep the display on while the game runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.game_screen);

		// Drops the window background, so only the layout's views are drawn.
		getWindow().setBackgroundDrawable(null);
		getScreenSize();

		mGameView = (ImageView) findViewById(R.id.GameImageView);
		mEmuView = (EmuView) findViewById(R.id.emuview);
		mTouchKeys = new VTouchKeys(this);
		// The pad wraps the touch keys and reports state changes back through OnKeyStatusChanged,
		// which feeds onKeyChanged. The emu view is given the same pad.
		mTouchKeyPad = new VTouchKeyPad(mEmuView, mTouchKeys);
		mTouchKeyPad.setKeyStatusListener(this);
		mEmuView.setTouchKeyPad(mTouchKeyPad);

		// Both report to this activity as its IKeyListener, and the trackball is also handed the
		// keyboard.
		mKeyboard = new Keyboard(mEmuView, this);
		mTrackball = new Trackball(mKeyboard, this);

		// Needs mTouchKeys, created above. Every button position is derived from the display size
		// read inside.
		setupTouchButtons();

		// The image view handed to the core starts hidden.
		mGameView.setVisibility(View.GONE);

		AdManager.setTestDevices(new String[] { "emulator", // Android
															// emulator
		});

		// read settings
		mSettings = new GameSettings(this);

		// Applies the saved L/R visibility. Through setLRKeyVisible, this also writes the same
		// value back to the settings.
		setLRKeyVisible(mSettings.isLRVisible());

		if (mArcade != null) {
			// The core is already running, so finish immediately
			Log.w(LOG_TAG, "Quit since mGBA is not NULL");
			finish();
			// A new start leaves the running game and its core alone. An activity re-created from
			// saved state goes on, and releases the core that it inherits when it is destroyed.
			if (savedInstanceState == null)
				return;
		}

		// App-private directory, passed to the core as its data path.
		File datadir = getDir("data", MODE_PRIVATE);
		// For an inherited core, initCore returns true at once, so a restored activity reaches the
		// ROM load with the existing core. Only a failed initialisation finishes here.
		if (!initCore(datadir)) {
			finish();
			return;
		}

		// Runs after the core exists because it switches the core's sound. Its soundEnabled
		// preference then overrides the sound choice that initCore applied from GameSettings.
		loadGlobalSettings();
		mArcade.setEmuView(mEmuView);
		Intent myIntent = getIntent();
		// A data URI, as from opening a file, takes priority over the ROM extra.
		Uri uri = myIntent.getData();
		if (uri != null) {
		    currentGame = uri.getPath();
		} else {
		    currentGame = myIntent.getStringExtra(RomSelector.EXTRA_ROM_SELECT);
		}

		RecordName.PrepareFolders();
		mArcade.loadROM(currentGame);
		mGameScreenSaved = false;

		handler.sendEmptyMessageDelayed(0, 15000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(LOG_TAG, "==onConfigurationChanged==");
		if (EmuView.isLandscapeMode())
			newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
		else
			newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;

		super.onConfigurationChanged(newConfig);
	}

	@SuppressWarnings("deprecation")
	private void setupTouchButtons() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		mTouchKeys.add(R.drawable.btn_select, screenWidth - 64, 10,
				KeyCode.KEY_COIN);
		mTouchKeys.add(R.drawable.btn_start, screenWidth - 64, 70,
				KeyCode.KEY_START);

		if (screenWidth < Config.VPAD_NAVI_M_SCREEN_SIZE
				&& screenHeight < Config.VPAD_NAVI_M_SCREEN_SIZE) {
			mTouchKeys.add(R.drawable.btn_c, screenWidth - 52, screenHeight
					- 140, KeyCode.KEY_BUTTON_C);
			mTouchKeys.add(R.drawable.btn_b, screenWidth - 52, screenHeight
					- 95, KeyCode.KEY_BUTTON_B);
			mTouchKeys.add(R.drawable.btn_a, screenWidth - 52, screenHeight
					- 50, KeyCode.KEY_BUTTON_A);
			mTouchKeys.addNaviKey(R.drawable.vstick, 4, // offset
					screenHeight - 124, 120, 120, 24);
		} else {
			mTouchKeys.add(R.drawable.btn_c_m, screenWidth - 64, screenHeight
					- 160, KeyCode.KEY_BUTTON_C);
			mTouchKeys.add(R.drawable.btn_b_m, screenWidth - 64, screenHeight
					- 110, KeyCode.KEY_BUTTON_B);
			mTouchKeys.add(R.drawable.btn_a_m, screenWidth - 64, screenHeight
					- 60, KeyCode.KEY_BUTTON_A);
			mTouchKeys.addNaviKey(R.drawable.vstick_m, 4, // offset
					screenHeight - 164, 160, 160, 36);
		}
	}

	/**
	 * Looks up the ad view once and caches it, and does nothing if the layout has none. Hiding
	 * sets a request interval of 0 and makes the view GONE. Showing sets an interval of 180 and
	 * makes it visible.
	 */
	private void setupAdView(boolean hide) {
		if (mAdView == null) {
			mAdView = (AdView) findViewById(R.id.ad);
		}

		if (mAdView != null) {
			if (hide) {
				mAdView.setGoneWithoutAd(true);
				mAdView.setRequestInterval(0);
				mAdView.setVisibility(View.GONE);
			} else {
				mAdView.setGoneWithoutAd(true);
				mAdView.setRequestInterval(180);
				mAdView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cleanup happens only when finishing, not on a configuration change, so a re-created
		// activity keeps the same core. The screenshot must be taken before clean(). An activity
		// that finished at once in onCreate has no game, and the core is another one's.
		super.onDestroy();
		if (this.isFinishing() && currentGame != null) {
			if (!mGameScreenSaved) {
				saveGameScreenAuto();
			}
			resumeRequested = 0;
			// clean() runs only after the screenshot, and the static is nulled so the next fresh
			// onCreate builds a new core.
			mArcade.clean();
			mArcade = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseGame();
	}

	@Override
	protected void onResume() {
		// resumeGame also clears every input source's key state. Clearing mGameScreenSaved means a
		// later finishing onDestroy takes a fresh screenshot.
		super.onResume();
		resumeGame();
		mGameScreenSaved = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("currentGame", currentGame);
		// The screenshot is taken here and flagged so the finishing onDestroy skips a second
		// capture. The activity is paused or about to be, so the core that the capture resumed is
		// paused again.
		saveGameScreenAuto();
		pauseGame();
		mGameScreenSaved = true;
	}

	/**
	 * Stops the core and finishes; onDestroy then sees isFinishing and releases the core.
	 */
	private void quitGame() {
		mArcade.stop();
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(LOG_TAG, "keydown " + keyCode + " action="
				+ event.getAction());

		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quitGame();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The arguments are inverted on purpose: when option is true, the false_ title and icon are
	 * shown. For vibration that is on, the item reads menu_vibrate_off with the compass icon, so
	 * it offers the opposite action. An item missing from the menu is left alone.
	 */
	private void setMenuTitleIcon(Menu menu, int menu_id, int true_res_str_id,
			int false_res_str_id, int true_icon, int false_icon, boolean option) {
		MenuItem item;

		item = menu.findItem(menu_id);
		if (item != null) {
			if (option) {
				item.setTitle(false_res_str_id);
				item.setIcon(false_icon);
			} else {
				item.setTitle(true_res_str_id);
				item.setIcon(true_icon);
			}
		}
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);

		if (isMenuShowing == true) {
			isMenuShowing = false;
			resumeGame();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Flips the stored setting and relabels the item the same way setMenuTitleIcon does, so it
		// always names the action a second tap would take.
		case R.id.menu_vibrate_onoff:
			boolean isOn = mSettings.isVibrateOn();
			isOn = !isOn;
			mSettings.setVibrate(isOn);
			if (isOn) {
				item.setTitle(R.string.menu_vibrate_off);
				item.setIcon(android.R.drawable.ic_menu_compass);
			} else {
				item.setTitle(R.string.menu_vibrate_on);

				item.setIcon(android.R.drawable.ic_notification_clear_all);
			}
			break;
		case R.id.menu_capturescreen:
			saveGameScreenAuto();
			break;
		case R.id.menu_savegame:
			saveGameDlg();
			break;
		case R.id.menu_loadgame:
			loadGameDlg();
			break;
		// Its result is handled in onActivityResult on any result code, cancelled included.
		case R.id.menu_settings:
			startActivityForResult(new Intent(this, GamePreferences.class),
					REQUEST_SETTINGS);
			break;
		case R.id.menu_quit:
			// The core was paused when the menu opened, so it is resumed before it is stopped.
			resumeGame();
			quitGame();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Pauses the core for the capture and resumes it afterwards, which also clears all key states.
	 * Callers that need the core to stay paused, such as onSaveInstanceState, pause again
	 * themselves. The screenshot goes to the auto slot, with 80 and 60 passed to the core.
	 */
	private void saveGameScreenAuto() {
		pauseGame();
		RecordName rn = new RecordName(currentGame);
		mArcade.saveGameScreen(rn.getScreenShot(RecordName.GAME_SLOT_AUTO), 80, 60);
		resumeGame();
	}

	/**
	 * Reads the default shared preferences: the trackball is off by default, the keypad default
	 * comes from GamePreferences, and sound is on by default.
	 */
	private void loadGlobalSettings() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		mTrackball.setEnabled(settings.getBoolean("enableTrackball", false));
		mTouchKeyPad.setVisible(settings.getBoolean("enableVirtualKeypad",
				GamePreferences.getDefaultVirtualKeypadEnabled(this)));

		boolean bSoundOn = settings.getBoolean("soundEnabled", true);
		if (bSoundOn) {
			mArcade.soundOn();
		} else {
			mArcade.soundOff();
		}

		// update key map
		int gameKeys[] = GamePreferences.gameKeys;
		String keyPreferences[] = GamePreferences.keyPrefKeys;
		int defaultKeys[] = GamePreferences.getDefaultKeys(this);

		// The key map is rebuilt from scratch on every call, which lets onActivityResult reapply
		// it after the settings screen.
		mKeyboard.clearKeyMap();

		// The three arrays are indexed together: preference keyPrefKeys[i] holds the Android key
		// for game key gameKeys[i], and falls back to defaultKeys[i]. The other two arrays must be
		// at least as long as keyPrefKeys. A stored 0 is what the key preference's clear button
		// writes.
		for (int i = 0; i < keyPreferences.length; ++i) {
			int userKey = settings.getInt(keyPreferences[i], defaultKeys[i]);
			mKeyboard.mapKey(gameKeys[i], userKey);
		}
	}

	/**
	 * Returns true without changes when a core already exists. Otherwise it builds one on the
	 * hidden image view, initialises it with the native library and data paths, applies sound from
	 * GameSettings and starts it. A false return makes onCreate finish.
	 */
	private boolean initCore(File datadir) {
		if (mArcade != null) {
			Log.w(LOG_TAG, "Emulator already inited.");
			return true;
		}

		// The native library directory is built from the package name.
		String libdir = "/data/data/" + this.getPackageName() + "/lib";
		ImageView iv = (ImageView) findViewById(R.id.GameImageView);

		mArcade = new ArcadeCore(iv);
		if (!mArcade.initialize(libdir, datadir.getAbsolutePath())) {
			Log.e(LOG_TAG, "Init Emulator fail");
			return false;
		}

		if (mSettings.isSoundOn()) {
			mArcade.soundOn();
		} else {
			mArcade.soundOff();
		}

		// start is reached only after a successful initialise, with sound already chosen.
		mArcade.start();
		return true;
	}

	private void resumeGame() {
		// All three input sources are reset before the core resumes, so no key held before the
		// pause carries over.
		mKeyboard.reset();
		mTouchKeyPad.reset();
		mTrackball.reset();
		// onKeyChanged ignores its argument and recomputes the mask from the sources that were
		// just reset.
		onKeyChanged(0); // set game to no key status

		mArcade.resume();
	}

	private void pauseGame() {
		mArcade.pause();
	}

	private void unloadROM() {
		// A second call finds currentGame null and does nothing.
		if (currentGame != null) {
			mArcade.unloadROM();
			currentGame = null;
		}
	}

	private void saveGameState(int slot) {
		// Only slots at or above GAME_SLOT_MIN are written. The state file and the screenshot use
		// the same slot number.
		if (slot >= RecordName.GAME_SLOT_MIN) {
			RecordName record = new RecordName(currentGame);

			// game state file
			String fname = record.getRecordFile(slot);
			mArcade.save(fname);

			mArcade.saveGameScreen(record.getScreenShot(slot));
		}
	}

	private void loadGameState(int slot) {
		RecordName record = new RecordName(currentGame);
		String fname = record.getRecordFile(slot);
		// A slot with no state file on disk is ignored without any message.
		if ((new File(fname)).exists()) {
			mArcade.load(fname);
		}
	}

	/**
	 * The slot picker opens for saving or for loading; the request code routes the result.
	 */
	private void saveGameDlg() {
		Intent intent = new Intent();
		intent.setClass(this, RecordSlot.class);
		intent.putExtra(RecordSlot.ROM_FILE_KEY, currentGame);
		intent.putExtra(RecordSlot.DIAG_MODE_KEY, RecordSlot.DIAG_MODE_SAVE);
		startActivityForResult(intent, DIALOG_SAVE_STATE);
	}

	private void loadGameDlg() {
		Intent intent = new Intent();
		intent.setClass(this, RecordSlot.class);
		intent.putExtra(RecordSlot.ROM_FILE_KEY, currentGame);

		intent.putExtra(RecordSlot.DIAG_MODE_KEY, RecordSlot.DIAG_MODE_LOAD);
		startActivityForResult(intent, DIALOG_LOAD_STATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Settings results are handled even when cancelled. Slot results are handled only when not
		// cancelled.
		if ((resultCode != RESULT_CANCELED) || (requestCode == REQUEST_SETTINGS)) {
			switch (requestCode) {
			case REQUEST_SETTINGS:
				pauseGame();
				// The core is paused and the thread sleeps one second before the settings are
				// reapplied and play resumes.
				Core.sleepInMs(1000);
				loadGlobalSettings();
				resumeGame();
				break;
			case DIALOG_LOAD_STATE:
				if (data.hasExtra("SLOT")) {
					int slot = data.getIntExtra("SLOT", RecordName.GAME_SLOT_NONE);
					// Slots outside GAME_SLOT_MIN..GAME_SLOT_MAX, including the GAME_SLOT_NONE
					// default, are skipped.
					if (slot >= RecordName.GAME_SLOT_MIN && slot <= RecordName.GAME_SLOT_MAX) {
						loadGameState(slot);
					}
				} else
					Log.w(LOG_TAG, "WARNING, no slot selected in loading");
				break;

			case DIALOG_SAVE_STATE:
				if (data.hasExtra("SLOT")) {
					int slot = data.getIntExtra("SLOT", RecordName.GAME_SLOT_NONE);
					saveGameState(slot);
				} else
					Log.w(LOG_TAG, "WARNING, no slot selected in saving");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The core takes the key code first and the down/up value second, the reverse of this method's
	 * order.
	 */
	private void sendKey(int downUp, int keyCode) {
		mArcade.keyEvent(keyCode, downUp);
	}

	private boolean isPointInBox(int x, int y, int left, int top, int width,
			int height) {
		// Edges are exclusive. For example, with left 10 and width 20, x values 11 to 29 hit,
		// while 10 and 30 miss.
		if (x > left && x < left + width) {
			if (y > top && y < top + height) {
				return true;
			}
		}
		return false;
	}

	private void setLRKeyVisible(boolean visible) {
		// Persists the choice before showing or hiding both buttons.
		mSettings.setLRVisible(visible);
		if (visible) {
			findViewById(R.id.btn_left).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_left).setVisibility(View.GONE);
			findViewById(R.id.btn_right).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch it receives, only logging it.
		Log.d(LOG_TAG, "== You shall not see this ==");

		return true;
	}

	private void vibrate(int ms) {
		// Checks the setting itself, so it is a no-op with vibration off whoever calls it.
		if (mSettings.isVibrateOn()) {
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			v.vibrate(ms);
		}
	}

	@Override
	public void onKeyChanged(int keyCode) {
		// For example, keyboard LEFT (0x04) plus touch-pad A (0x40) gives 0x44. Because a
		// direction is already set, the trackball is reset and adds nothing.
		int keyStates = 0;

		keyStates |= mKeyboard.getKeyStates();

		keyStates |= mTouchKeyPad.getKeyStates();

		// The trackball contributes only when neither the keyboard nor the pad holds any
		// direction.
		if ((keyStates & KeyCode.KEY_LR_UD) != 0) {
			mTrackball.reset();
		} else {
			keyStates |= mTrackball.getKeyStates();
		}

		// handle special keys
		if ((keyStates & KeyCode.KEY_LEFT_RIGHT) == KeyCode.KEY_LEFT_RIGHT) {
			// Opposing directions cancel to neither. For example, 0x0C|0x40 becomes 0x40, and up
			// with down is handled the same way below.
			keyStates &= ~KeyCode.KEY_LEFT_RIGHT;
		}

		if ((keyStates & KeyCode.KEY_UP_DOWN) == KeyCode.KEY_UP_DOWN) {
			keyStates &= ~KeyCode.KEY_UP_DOWN;
		}

		// Only changes reach the core. The vibration fires on every change, releases included.
		if (mKeyStatus != keyStates) {
			if (mSettings.isVibrateOn())
				vibrate(Config.VIBRATE_TIME_IN_MS);
			mKeyStatus = keyStates;
			mArcade.setKey(keyStates); // update Arcade keys
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Pauses only on the first prepare while the menu is closed, and sets the vibrate item's
		// title and icon from the current setting.
		if (isMenuShowing == false) {
			isMenuShowing = true;
			pauseGame();

			setMenuTitleIcon(menu, R.id.menu_vibrate_onoff,
					R.string.menu_vibrate_on, R.string.menu_vibrate_off,
					android.R.drawable.ic_notification_clear_all,
					android.R.drawable.ic_menu_compass,
					mSettings.isVibrateOn());
		}

		// The game group is shown only when a game is loaded.
		menu.setGroupVisible(R.id.GAME_MENU, currentGame != null);

		return true;
	}

	@Override
	public void OnKeyStatusChanged(int keyCode) {
		// Callback from the touch keypad, which forwards it into the shared key merge.
		onKeyChanged(keyCode);
	}

}
