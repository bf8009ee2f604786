/*
 * Drives ArcadeMain end to end: each test writes ROM zips under /sdcard, starts a game through the
 * ROM list or a view intent, and reads the running core's bitmap to check what the game did. The
 * core is read from a static field of ArcadeMain, so every activity instance shares it, and it
 * must be shut down after each test. Input arrives as touch and key events dispatched to the
 * activity, and menu actions go through the shadowed options menu. Results from the slot list and
 * the settings screen are handed back with receiveResult between pause and resume.
 */
package com.norvarix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norvarix.game.arcade.ArcadeMain;
import com.norvarix.game.arcade.GamePreferences;
import com.norvarix.game.arcade.KeyCode;
import com.norvarix.game.arcade.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArcadeMainTest {
	/**
	 * Folder for this class's ROMs; cleanSdcard removes it after each test, along with the ROMs'
	 * slot files and screenshots.
	 */
	private static final File ROMS = new File("/sdcard/arcademain-test");
	/** The stand-in core draws a block on this background: white, red with A, moved by the directions. */
	private static final int BACKGROUND = 0xff203040;
	private static final int WHITE = 0xffffffff;
	private static final int RED = 0xffff0000;
	/** The stand-in core's corner square while sound is on. */
	private static final int SOUND_ON = 0xff30c030;

	private ActivityController<ArcadeMain> game;
	private File dino;

	@Before
	public void makeRom() throws Exception {
		// Storage has to point at /sdcard before any path is built, because the ROM folder and the
		// record files both sit under it.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		dino = new File(ROMS, "dino.zip");
		CoreTest.writeZip(dino);
	}

	/**
	 * Finishing and destroying the game here stops the shared core; a core left running would make
	 * the next test's start finish at once, as
	 * aSecondStartWhileAGameRunsFinishesAndLeavesThatGameAlone shows.
	 */
	@After
	public void leaveNoCoreRunning() throws Exception {
		// The isDestroyed check skips tests that have already destroyed their game themselves,
		// such as the quit test.
		if (game != null && !game.get().isDestroyed()) {
			game.get().finish();
			game.pause().stop().destroy();
		}
		RomSelectorTest.cleanSdcard(ROMS);
	}

	/** Starts the ROM as the ROM list does, and waits for its first frame. */
	private ArcadeMain play(File rom) {
		// Going through RomSelector gives the intent the same extras that a tap on the row sends.
		Intent intent = RomSelectorTest.tapRow(RomSelectorTest.start(), rom);
		game = Robolectric.buildActivity(ArcadeMain.class, intent).setup();
		// waitForFrame returns after about two seconds even if no frame came, so a slow start
		// shows up as a failing assertion later on.
		CoreTest.waitForFrame(core());
		return game.get();
	}

	private static Core core() {
		try {
			// The field is read with get(null), so it is static and outlives any single
			// ArcadeMain.
			Field core = ArcadeMain.class.getDeclaredField("mArcade");
			core.setAccessible(true);
			return (Core) core.get(null);
		} catch (ReflectiveOperationException e) {
			// Wrapping the reflection failure in an AssertionError fails the test without making
			// every caller declare a checked exception.
			throw new AssertionError(e);
		}
	}

	/** The block's top left corner and colour, a few frames from now. */
	private static int[] block() {
		// The wait lets the core draw frames that reflect the last input before the pixels are
		// read.
		Core.sleepInMs(100);
		int[] pixels = CoreTest.frame(core());
		int width = core().mBitmap.getWidth();
		// Pixels are row-major, so the first one that is not background is the leftmost pixel of
		// the block's top row; with width 384, index 3976 gives x = 3976 % 384 = 136 and y = 3976
		// / 384 = 10.
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] != BACKGROUND)
				return new int[] { i % width, i / width, pixels[i] };
		}
		throw new AssertionError("no block");
	}

	/** Asserts that the PNG is w x h and shows both the background and the block in this colour. */
	private static void assertPicture(String png, int w, int h, int block) throws Exception {
		// getRGB returns ARGB ints, so they compare directly with the colour constants.
		BufferedImage image = ImageIO.read(new File(png));
		assertEquals(w, image.getWidth());
		assertEquals(h, image.getHeight());
		// Each pixel's colour goes into a set, so the check asks only that both colours appear
		// somewhere, not where they are.
		Set<Integer> colours = new HashSet<>();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				colours.add(image.getRGB(x, y));
		assertTrue(colours.contains(BACKGROUND));
		assertTrue(colours.contains(block));
	}

	private static void touch(View view, int action, int... xy) {
		// Integer division drops an odd last value, leaving count x,y pairs: {10, 20, 30, 40}
		// gives two pointers, at (10,20) and (30,40).
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the array index, so pointer 0 keeps the same id from a DOWN event
			// into a later POINTER_DOWN event.
			ids[i].id = i;
			points[i] = new MotionEvent.PointerCoords();
			points[i].x = xy[2 * i];
			points[i].y = xy[2 * i + 1];
		}
		// Times, meta and button state, device, edge flags, source and flags are all 0, and both
		// precisions are 1; only the action and the pointers change between calls.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void key(Activity activity, int action, int keyCode) {
		// Dispatching through the activity puts the event through the same key handling that a
		// hardware key reaches.
		activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	/** Opens the game menu and picks the item, as a user does. */
	private static MenuItem menu(Activity activity, int item) {
		// The menu is opened and the looper idled first, so that the options menu exists before
		// findItem runs.
		activity.openOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		// The item is looked up before the action, so the caller can read its title after the
		// handler has changed it.
		MenuItem picked = shadowOf(activity).getOptionsMenu().findItem(item);
		// performIdentifierAction returns false when the id is not an item of the menu, so a wrong
		// id fails here.
		assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(item, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return picked;
	}

	/** Picks a row of the slot list that the game menu item opens, and hands the choice back. */
	private RecordSlot pickSlot(ArcadeMain activity, int menuItem, int position) {
		menu(activity, menuItem);
		// The menu item starts RecordSlot; the same intent opens the slot list and, in
		// receiveResult, names the request being answered.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Pausing first matches the game going behind the slot list.
		game.pause();
		RecordSlot slots = RecordSlotTest.open(intent);
		// Tapping a row sets RecordSlot's result, which is then handed to the game.
		shadowOf((ListView) slots.findViewById(R.id.RecordSlotView)).performItemClick(position);
		// The result reaches the game before resume, the same order in which Android calls
		// onActivityResult.
		shadowOf(activity).receiveResult(intent, shadowOf(slots).getResultCode(),
				shadowOf(slots).getResultIntent());
		game.resume();
		return slots;
	}

	@Test
	public void playingAZipSendsItsFramesToTheCoresBitmap() {
		play(dino);

		// dino.zip gives a screen of 384 by 224.
		assertEquals(384, core().mBitmap.getWidth());
		assertEquals(224, core().mBitmap.getHeight());
		int[] block = block();
		assertEquals(WHITE, block[2]);
		// The block starts centred: (384 - 16) / 2 = 184, the left edge of something 16 pixels
		// wide in the middle of the screen.
		assertEquals((384 - 16) / 2, block[0]);
	}

	@Test
	public void aZipOpenedFromAnotherAppResolvesToTheGameAndPlays() throws Exception {
		// This zip never goes through RomSelector; only the view intent brings it to the game.
		File rom = new File(ROMS, "1944.zip");
		CoreTest.writeZip(rom);
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(rom), "application/zip");

		// A zip file URI with this MIME type must match exactly one activity, ArcadeMain, through
		// the declared intent filters.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(view, 0);
		assertEquals(1, found.size());
		assertEquals(ArcadeMain.class.getName(), found.get(0).activityInfo.name);

		// Getting the same screen size and block colour as dino shows that a path from a URI loads
		// like a tapped row.
		game = Robolectric.buildActivity(ArcadeMain.class, view).setup();
		CoreTest.waitForFrame(core());
		assertEquals(384, core().mBitmap.getWidth());
		assertEquals(224, core().mBitmap.getHeight());
		assertEquals(WHITE, block()[2]);
	}

	@Test
	public void touchKeysAndStickMakeTheKeyMaskForTheCore() {
		ArcadeMain activity = play(dino);
		View screen = activity.findViewById(R.id.emuview);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The A point lies 30 and 28 pixels in from the bottom right corner, where the RED check
		// below shows a touch presses A; the up point is 64 from the left edge and 114 above the
		// bottom.
		int ax = dm.widthPixels - 52 + 22, ay = dm.heightPixels - 50 + 22;
		int upX = 4 + 60, upY = dm.heightPixels - 124 + 10;
		int[] start = block();

		// A press turns the block red and the release turns it white again, so the touch keypad
		// clears the bit on ACTION_UP.
		touch(screen, MotionEvent.ACTION_DOWN, ax, ay);
		assertEquals(RED, block()[2]);
		touch(screen, MotionEvent.ACTION_UP, ax, ay);
		assertEquals(WHITE, block()[2]);

		// Up is held from here on: x stays the same while y gets smaller.
		touch(screen, MotionEvent.ACTION_DOWN, upX, upY);
		int[] up = block();
		assertEquals(start[0], up[0]);
		assertTrue(up[1] < start[1]);
		assertEquals(WHITE, up[2]);

		// Pointer 1 goes down while pointer 0 still holds up; its index is packed above
		// ACTION_POINTER_INDEX_SHIFT and both points are listed, so A and up are held at once.
		touch(screen, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				upX, upY, ax, ay);
		int[] both = block();
		assertEquals(RED, both[2]);
		// Up stayed held the whole time, so the block has risen further since the last read.
		assertTrue(both[1] < up[1]);
	}

	@Test
	public void boundKeysTrackballAndOppositeDirections() {
		// The preferences are committed before play so that ArcadeMain finds them when it starts:
		// A moves to X, up moves to I, and the trackball is enabled.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("gamepad_A", KeyEvent.KEYCODE_X).putInt("gamepad_up", KeyEvent.KEYCODE_I)
				.putBoolean("enableTrackball", true).commit();
		ArcadeMain activity = play(dino);

		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X);
		assertEquals(RED, block()[2]);
		key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_X);

		int[] start = block();
		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		int[] left = block();
		assertTrue(left[0] < start[0]);
		// Right is pressed while left is still down; with both opposite directions held the block
		// stops, so two reads in a row agree.
		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		int[] held = block();
		assertEquals(held[0], block()[0]);
		// Both directions are released, so the trackball check starts with no direction held.
		key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
		key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);

		// Up is bound to I, so the D-pad's up goes to the trackball, which holds it.
		int[] before = block();
		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(block()[1] < before[1]);
	}

	@Test
	public void vibrateMenuItemFlipsAndPersists() {
		ArcadeMain activity = play(dino);
		// Vibration is on by default.
		assertTrue(new GameSettings(activity).isVibrateOn());

		// One pick turns vibration off in GameSettings, and the item's title now offers to turn it
		// back on.
		MenuItem item = menu(activity, R.id.menu_vibrate_onoff);

		assertFalse(new GameSettings(activity).isVibrateOn());
		assertEquals(activity.getString(R.string.menu_vibrate_on), item.getTitle().toString());
		// The title reads the same after the menu is opened again.
		activity.openOptionsMenu();
		assertEquals(activity.getString(R.string.menu_vibrate_on), item.getTitle().toString());
	}

	@Test
	public void captureWritesTheScreenshotTheRomListShows() throws Exception {
		ArcadeMain activity = play(dino);

		menu(activity, R.id.menu_capturescreen);

		// The capture goes to slot 0, and the ROM list, started again, uses that file's path as
		// the row image.
		File shot = new File(new RecordName(dino.getPath()).getScreenShot(0));
		// The capture is scaled to 80 by 60 and still shows the white block.
		assertPicture(shot.getPath(), 80, 60, WHITE);
		assertEquals(shot.getPath(), RomSelectorTest.rows(RomSelectorTest.start(), ROMS)
				.get(dino.getPath()).get("RomImage"));
	}

	@Test
	public void settingsAreAppliedOnReturn() {
		ArcadeMain activity = play(dino);
		menu(activity, R.id.menu_settings);
		// The settings item starts GamePreferences; the test then edits the preferences itself
		// instead of driving that screen.
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(GamePreferences.class.getName(), settings.getComponent().getClassName());

		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putInt("gamepad_A", KeyEvent.KEYCODE_Q).commit();
		// The result is RESULT_CANCELED, yet the new binding of A to Q takes effect, so ArcadeMain
		// rereads the keys even on a cancelled result.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);

		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q);
		assertEquals(RED, block()[2]);
	}

	@Test
	public void soundSettingReachesTheCore() {
		// Sound starts off.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("soundEnabled", false).commit();
		ArcadeMain activity = play(dino);
		block();
		// (383, 223) is the last pixel of the 384 by 224 frame, where the corner square shows only
		// while sound is on.
		assertEquals(BACKGROUND, core().mBitmap.getPixel(383, 223));

		menu(activity, R.id.menu_settings);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("soundEnabled", true).commit();
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);

		block();
		// After the return with sound on, the running core draws the square, with no restart in
		// between.
		assertEquals(SOUND_ON, core().mBitmap.getPixel(383, 223));
	}

	@Test
	public void quitAndBackFinishSaveTheAutoScreenshotAndLetTheNextGameStart() throws Exception {
		// The second ROM is written before the first game starts, so only the activity's shutdown
		// decides whether it can play next.
		File truxton = new File(ROMS, "truxton.zip");
		CoreTest.writeZip(truxton);
		ArcadeMain activity = play(dino);
		// Quit finishes the activity; destroying it then leaves the automatic screenshot in slot
		// 0.
		menu(activity, R.id.menu_quit);
		assertTrue(activity.isFinishing());
		game.pause().stop().destroy();
		assertTrue(new RecordName(dino.getPath()).hasScrenshot(0));

		activity = play(truxton);
		// A width of 240 shows the core loaded the new ROM rather than keeping dino's.
		assertEquals(240, core().mBitmap.getWidth());
		assertNotEquals(BACKGROUND, block()[2]);

		// Back finishes the game the same way and saves truxton's screenshot.
		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
		game.pause().stop().destroy();
		assertTrue(new RecordName(truxton.getPath()).hasScrenshot(0));
	}

	@Test
	public void leavingTheAppSavesTheScreenshotAndKeepsTheGamePaused() throws Exception {
		play(dino);
		// pause, stop and saveInstanceState are the steps Android runs when the app goes to the
		// background; the screenshot must exist by the end of them.
		game.pause().stop().saveInstanceState(new Bundle());
		assertPicture(new RecordName(dino.getPath()).getScreenShot(0), 80, 60, WHITE);

		// The short wait lets any frame in progress finish before the copy is taken.
		Core.sleepInMs(50);
		// The copy is a snapshot, since mBitmap itself would change if the core kept drawing.
		Bitmap before = core().mBitmap.copy(Bitmap.Config.ARGB_8888, false);
		// A direction is set on the core directly; a bitmap that is unchanged 200 ms later shows
		// the core stayed paused.
		core().setKey(KeyCode.KEY_RIGHT);
		Core.sleepInMs(200);
		assertTrue(before.sameAs(core().mBitmap));
	}

	@Test
	public void aSecondStartWhileAGameRunsFinishesAndLeavesThatGameAlone() throws Exception {
		File truxton = new File(ROMS, "truxton.zip");
		CoreTest.writeZip(truxton);
		play(dino);
		Core running = core();

		// Only create runs: the second activity finishes there because the first game's core is
		// running.
		ActivityController<ArcadeMain> second = Robolectric.buildActivity(ArcadeMain.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(truxton), "application/zip")).create();
		assertTrue(second.get().isFinishing());
		second.destroy();

		// The static core is the same object, still on dino's 384-wide screen and still drawing
		// the white block.
		assertSame(running, core());
		assertEquals(384, core().mBitmap.getWidth());
		assertEquals(WHITE, block()[2]);
	}

	@Test
	public void saveToASlotThenLoadItBack() throws Exception {
		ArcadeMain activity = play(dino);
		// Holding right for 100 ms moves the block, so the saved state differs from the starting
		// one.
		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		Core.sleepInMs(100);
		key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
		int[] saved = block();

		// In save mode row 1 is slot 2, because the rows list slots 1 to 4 starting at position 0.
		pickSlot(activity, R.id.menu_savegame, 1);
		RecordName record = new RecordName(dino.getPath());
		assertTrue(record.isExist(2));
		// Slot screenshots are 120 by 80, while slot 0's are 80 by 60.
		assertPicture(record.getScreenShot(2), 120, 80, WHITE);

		// Moving left after the save makes the effect of the load visible.
		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		Core.sleepInMs(200);
		key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(block()[0] < saved[0]);

		// In load mode row 0 is the auto save, so row 2 is slot 2.
		RecordSlot slots = pickSlot(activity, R.id.menu_loadgame, 2);
		Map<?, ?> row = (Map<?, ?>) ((ListView) slots.findViewById(R.id.RecordSlotView)).getItemAtPosition(2);
		assertEquals("SLOT 2", row.get("ItemTitle"));
		assertEquals(record.getRecordTime(2), row.get("ItemText"));
		int[] loaded = block();
		// The loaded block is back at the saved corner, so the state kept the position.
		assertEquals(saved[0], loaded[0]);
		assertEquals(saved[1], loaded[1]);
	}
}
