/*
 * Tests RomSelector, the ROM list: the first start scans the storage for zips, lists those it
 * recognises and writes two cache files; later starts list straight from the ROM cache; and the
 * options menu rescans and opens help, about and settings. Each test makes its own zips in one
 * folder, and cleanSdcard removes them with their slot files and both caches, so the next start
 * scans again. start, rows and tapRow are also used by ArcadeMainTest to begin games the way a
 * user does.
 */
package com.norvarix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvarix.game.arcade.ArcadeMain;
import com.norvarix.game.arcade.GamePreferences;
import com.norvarix.game.arcade.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RomSelectorTest {
	private static final File ROMS = new File("/sdcard/romselector-test");
	private static final File ROM_CACHE = new File(Config.ROM_CACHE_CONFIG_FILE);
	private static final File GAME_CACHE = new File(Config.GAMELIST_CACHE_FILE);
	/**
	 * Screenshot file that the first-run test writes for batcir.zip and expects back as that row's
	 * image.
	 */
	private static final File BATCIR_SHOT = new File("/sdcard/.tigergame/batcir-0.png");

	@Before
	public void pointStorageAtSdcard() {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		ROMS.mkdirs();
	}

	@After
	public void cleanUp() throws Exception {
		cleanSdcard(ROMS);
	}

	/** Deletes the test's ROM folder, its ROMs' slot files and screenshots, and the caches. */
	static void cleanSdcard(File roms) throws Exception {
		// Reverse order puts each file ahead of its folder, because File.delete does nothing to a
		// folder that is not empty.
		List<File> files = Files.walk(roms.toPath()).map(Path::toFile)
				.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
		for (File file : files) {
			// Slot files and screenshots live outside the ROM folder, so they are found through
			// RecordName for each zip and deleted with it.
			if (file.getName().endsWith(".zip")) {
				RecordName record = new RecordName(file.getPath());
				// The slot range includes both ends, GAME_SLOT_MIN and GAME_SLOT_MAX.
				for (int slot = RecordName.GAME_SLOT_MIN; slot <= RecordName.GAME_SLOT_MAX; slot++) {
					new File(record.getScreenShot(slot)).delete();
					new File(record.getRecordFile(slot)).delete();
				}
			}
			file.delete();
		}
		// Deleting both caches makes the next start scan again.
		ROM_CACHE.delete();
		GAME_CACHE.delete();
		// The record root is removed only when it is empty, so other classes' records under it
		// stay.
		new File(RecordName.ROOT_DIR()).delete();
	}

	private static File rom(String name) throws Exception {
		File file = new File(ROMS, name);
		CoreTest.writeZip(file);
		return file;
	}

	static RomSelector start() {
		RomSelector activity = Robolectric.buildActivity(RomSelector.class).setup().get();
		// Waits for the scan that setup started, so rows are complete when the list is read.
		Start.waitForScan(activity);
		return activity;
	}

	private static Map<String, Map<String, Object>> rows(RomSelector activity) {
		return rows(activity, ROMS);
	}

	/** The rows of the ROMs in that folder, by path. */
	@SuppressWarnings("unchecked")
	static Map<String, Map<String, Object>> rows(RomSelector activity, File roms) {
		ListView list = (ListView) activity.findViewById(R.id.GameListView);
		Map<String, Map<String, Object>> rows = new HashMap<String, Map<String, Object>>();
		for (int i = 0; i < list.getCount(); i++) {
			Map<String, Object> row = (Map<String, Object>) list.getItemAtPosition(i);
			// Rows from other folders under /sdcard are skipped, so only this test's ROMs are
			// counted.
			if (((String) row.get("FullRomFileName")).startsWith(roms.getPath()))
				rows.put((String) row.get("FullRomFileName"), row);
		}
		return rows;
	}

	private static void menu(RomSelector activity, int item) {
		// The shadow's options menu is used without opening it first, which is enough for items
		// that only start work.
		assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(item, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstRunListsTheSupportedZipsAndWritesBothCaches() throws Exception {
		File dino = rom("dino.zip");
		File truxton = rom("sub/truxton.zip");
		File batcir = rom("batcir.zip");
		// neogeo.zip, unknown.zip, avsp.txt and an sfa2.zip that is not a real zip make four files
		// that must not be listed.
		rom("neogeo.zip");
		rom("unknown.zip");
		rom("avsp.txt");
		Files.write(new File(ROMS, "sfa2.zip").toPath(), "not a zip".getBytes());
		BATCIR_SHOT.getParentFile().mkdirs();
		Files.write(BATCIR_SHOT.toPath(), new byte[] { 1 });

		RomSelector activity = start();

		Map<String, Map<String, Object>> rows = rows(activity);
		// Only dino, truxton in a subfolder, and batcir are listed: the scan goes into subfolders
		// and skips the other names, the .txt file and the broken zip.
		assertEquals(3, rows.size());
		Map<String, Object> row = rows.get(dino.getPath());
		assertEquals("CPS1", row.get("RomType"));
		assertEquals("Cadillacs and Dinosaurs", row.get("RomFileName"));
		// dino shows a built-in drawable, truxton the default one, and batcir the screenshot file
		// written above.
		assertEquals(R.drawable.shot_dino, row.get("RomImage"));
		assertEquals("Toaplan", rows.get(truxton.getPath()).get("RomType"));
		assertEquals(R.drawable.mame1, rows.get(truxton.getPath()).get("RomImage"));
		assertEquals(BATCIR_SHOT.getPath(), rows.get(batcir.getPath()).get("RomImage"));
		ListView list = (ListView) activity.findViewById(R.id.GameListView);
		// getView builds row 0's layout, which checks that the adapter puts RomType into its text
		// view.
		View shown = list.getAdapter().getView(0, null, list);
		assertEquals(((Map<?, ?>) list.getItemAtPosition(0)).get("RomType"),
				((TextView) shown.findViewById(R.id.RomType)).getText().toString());

		// The ROM cache holds one line per listed row, each line a full path.
		List<String> cached = Files.readAllLines(ROM_CACHE.toPath());
		assertTrue(cached.containsAll(rows.keySet()));
		assertEquals(list.getCount(), cached.size());
		// The game cache, read as UTF-8, has one line per supported game, each pairing a system
		// label with a title.
		List<String> games = Files.readAllLines(GAME_CACHE.toPath(), StandardCharsets.UTF_8);
		assertEquals(ICore.getSupportedGameCount(), games.size());
		assertTrue(games.contains("4 [Capcom (CPS1)]:Cadillacs and Dinosaurs"));
	}

	@Test
	public void laterStartsReadTheCacheAndRescanWithoutIt() throws Exception {
		File dino = rom("dino.zip");
		start();
		File sfa2 = rom("sfa2.zip");

		// The second start fills the list from the ROM cache without scanning: the list is visible
		// at once, and sfa2, written after the cache, is missing.
		RomSelector second = Robolectric.buildActivity(RomSelector.class).setup().get();
		assertEquals(View.VISIBLE, second.findViewById(R.id.GameListView).getVisibility());
		assertEquals(1, rows(second).size());
		assertTrue(rows(second).containsKey(dino.getPath()));

		ROM_CACHE.delete();
		// Without the cache the list stays hidden; the looper runs for a second and the test then
		// waits for the scan, which lists the new zip and writes the cache again.
		RomSelector third = Robolectric.buildActivity(RomSelector.class).setup().get();
		assertEquals(View.GONE, third.findViewById(R.id.GameListView).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Start.waitForScan(third);
		assertTrue(rows(third).containsKey(sfa2.getPath()));
		assertTrue(ROM_CACHE.exists());
	}

	@Test
	public void updateRomListFindsANewZip() throws Exception {
		RomSelector activity = start();
		File sfa2 = rom("sfa2.zip");
		assertFalse(rows(activity).containsKey(sfa2.getPath()));

		menu(activity, RomSelector.MENU_UPDATE_ROM_LIST);
		Start.waitForScan(activity);

		assertEquals("Street Fighter Alpha 2", rows(activity).get(sfa2.getPath()).get("RomFileName"));
	}

	@Test
	public void updateAgainWhileAScanRunsShowsThatScanAndListsEachZipOnce() throws Exception {
		File dino = rom("dino.zip");
		RomSelector activity = start();
		// With the cache deleted, its return marks the point at which the scan has finished its
		// file work.
		ROM_CACHE.delete();
		Menu menu = shadowOf(activity).getOptionsMenu();

		// The main looper does not run, so the scan's result waits for it as during a long scan.
		menu.performIdentifierAction(RomSelector.MENU_UPDATE_ROM_LIST, 0);
		for (int i = 0; i < 500 && !ROM_CACHE.exists(); i++)
			Core.sleepInMs(10);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog is cancelled, and a second update then arrives while the first
		// scan's result is still waiting.
		progress.cancel();
		menu.performIdentifierAction(RomSelector.MENU_UPDATE_ROM_LIST, 0);

		// The second update shows the same dialog again; it closes once the waiting scan is
		// delivered, and dino is listed only once.
		assertTrue(progress.isShowing());
		Start.waitForScan(activity);
		assertFalse(progress.isShowing());
		assertTrue(rows(activity).containsKey(dino.getPath()));
		assertEquals(1, rows(activity).size());
	}

	@Test
	public void helpShowsTheHelpPageFromTheAssets() throws Exception {
		RomSelector activity = start();
		menu(activity, RomSelector.MENU_HELP);

		Intent help = shadowOf(activity).getNextStartedActivity();
		HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// The help page loads help.html from the app's assets.
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
		String html = new String(page.getAssets().open("help.html").readAllBytes(), StandardCharsets.UTF_8);
		// The asset's text names the menu's update action.
		assertTrue(html.contains("Update ROM list"));
	}

	@Test
	public void aboutShowsVersionReleaseAuthorAndBugAddress() {
		RomSelector activity = start();
		menu(activity, RomSelector.MENU_ABOUT);

		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		String text = shadowOf(about).getMessage().toString();
		assertEquals(activity.getString(R.string.about_title_msg), shadowOf(about).getTitle());
		// Each check passes the whole message as its failure text, so a failing run shows what the
		// dialog said.
		assertTrue(text, text.contains("Version: " + Config.VERSION));
		assertTrue(text, text.contains("Released: " + Config.RELEASE));
		assertTrue(text, text.contains("Author: " + Config.AUTHOR));
		assertTrue(text, text.contains(Config.EMAIL));
	}

	@Test
	public void settingsMenuOpensTheSettingsScreen() {
		RomSelector activity = start();
		menu(activity, RomSelector.MENU_SETTING);

		assertEquals(GamePreferences.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void adViewAndItsNoticeShowAfterThreeSeconds() {
		RomSelector activity = start();
		View ad = activity.findViewById(R.id.ad);
		// At 2900 ms the ad is still hidden; 100 ms more reaches the three-second mark, when it
		// shows along with a notice dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(View.GONE, ad.getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertEquals(View.VISIBLE, ad.getVisibility());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals(activity.getString(R.string.ad_help_title), shadowOf(notice).getTitle());
	}

	/** Taps the ROM's row and returns the intent that starts the game. */
	static Intent tapRow(RomSelector activity, File rom) {
		ListView list = (ListView) activity.findViewById(R.id.GameListView);
		int position = 0;
		// Linear search by full path; the ROM has to be listed, or the search runs past the end of
		// the list.
		while (!rom.getPath().equals(((Map<?, ?>) list.getItemAtPosition(position)).get("FullRomFileName")))
			position++;
		shadowOf(list).performItemClick(position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void tappingARowStartsTheGameWithItsPath() throws Exception {
		File truxton = rom("truxton.zip");
		RomSelector activity = start();
		// The screen size is set before the tap, so the check below sees what the start leaves in
		// the landscape setting.
		EmuView.setGameScreenSize(384, 224);

		Intent game = tapRow(activity, truxton);

		assertEquals(ArcadeMain.class.getName(), game.getComponent().getClassName());
		// The game gets the ROM's full path in the EXTRA_ROM_SELECT extra.
		assertEquals(truxton.getPath(), game.getStringExtra(RomSelector.EXTRA_ROM_SELECT));
		assertFalse(EmuView.isLandscapeMode());
	}
}
