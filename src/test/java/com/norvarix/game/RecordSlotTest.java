/*
 * Tests RecordSlot, the slot list for saving and loading a game state, against a ROM whose slot 3
 * already has a record file and a screenshot. The list fills while a loading dialog shows, so open
 * waits for that dialog to close before any row is read. A tap on a row sets the activity's result
 * with the slot number; ArcadeMainTest opens the list through the same helper.
 */
package com.norvarix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.norvarix.game.arcade.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordSlotTest {
	private static final File ROMS = new File("/sdcard/recordslot-test");
	private final File rom = new File(ROMS, "dino.zip");

	@Before
	public void saveSlotThree() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		CoreTest.writeZip(rom);
		// PrepareFolders is called before the writes, which need the slot files' folders to exist.
		RecordName.PrepareFolders();
		RecordName record = new RecordName(rom.getPath());
		// Slot 3 gets a record file and a one-byte screenshot, so its row has a time and an image
		// to show.
		Files.write(Paths.get(record.getRecordFile(3)), "state".getBytes());
		Files.write(Paths.get(record.getScreenShot(3)), new byte[] { 1 });
	}

	@After
	public void cleanUp() throws Exception {
		RomSelectorTest.cleanSdcard(ROMS);
	}

	/**
	 * A null ROM or a mode of 0 leaves that extra out of the intent, which is how the finishing
	 * test builds its two broken intents.
	 */
	private static Intent intent(String rom, int mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordSlot.class);
		if (rom != null)
			intent.putExtra(RecordSlot.ROM_FILE_KEY, rom);
		if (mode != 0)
			intent.putExtra(RecordSlot.DIAG_MODE_KEY, mode);
		return intent;
	}

	/** Starts the slot list and waits until its loading dialog has closed. */
	static RecordSlot open(Intent intent) {
		RecordSlot slots = Robolectric.buildActivity(RecordSlot.class, intent).setup().get();
		// Waits on whichever dialog showed last, which is the loading dialog of the list just
		// started.
		Start.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return slots;
	}

	private static Map<?, ?> row(ListView list, int position) {
		return (Map<?, ?>) list.getItemAtPosition(position);
	}

	/** The slot that tapping the row hands back. */
	private static int pick(RecordSlot slots, ListView list, int position) {
		shadowOf(list).performItemClick(position);
		// Returns -1 when the result carries no SLOT extra.
		return shadowOf(slots).getResultIntent().getIntExtra("SLOT", -1);
	}

	@Test
	public void savingListsSlotsOneToFourAndLoadingAddsTheAutoSave() {
		RecordName record = new RecordName(rom.getPath());
		RecordSlot save = open(intent(rom.getPath(), RecordSlot.DIAG_MODE_SAVE));
		ListView list = (ListView) save.findViewById(R.id.RecordSlotView);

		// Save mode lists four rows, slots 1 to 4.
		assertEquals(4, list.getCount());
		assertEquals("SLOT 1", row(list, 0).get("ItemTitle"));
		// An empty slot reads EMPTY and uses the default drawable.
		assertEquals("EMPTY", row(list, 0).get("ItemText"));
		assertEquals(R.drawable.mame1, row(list, 0).get("ItemImage"));
		assertEquals("SLOT 3", row(list, 2).get("ItemTitle"));
		assertNotEquals("", row(list, 2).get("ItemText"));
		// Slot 3's text is its record time, and its image is the screenshot's path string rather
		// than a resource id.
		assertEquals(record.getRecordTime(3), row(list, 2).get("ItemText"));
		assertEquals(record.getScreenShot(3), row(list, 2).get("ItemImage"));
		// Position 0 hands back slot 1.
		assertEquals(1, pick(save, list, 0));

		RecordSlot load = open(intent(rom.getPath(), RecordSlot.DIAG_MODE_LOAD));
		list = (ListView) load.findViewById(R.id.RecordSlotView);

		// Load mode adds the AUTO SAVE row in front, which moves slot 3 to position 3; that row
		// hands back slot 0.
		assertEquals(5, list.getCount());
		assertEquals("AUTO SAVE", row(list, 0).get("ItemTitle"));
		assertEquals("SLOT 3", row(list, 3).get("ItemTitle"));
		assertEquals(0, pick(load, list, 0));
	}

	@Test
	public void anEmptyRecordVersionFileCountsAsNoVersion() throws Exception {
		File version = new File("/sdcard/.gvba/.record_version");
		RecordName record = new RecordName(rom.getPath());
		try {
			// A written version reads back unchanged, then the same file emptied reads as -1.
			record.setRecordVersion(RecordName.VERSION);
			assertEquals(RecordName.VERSION, record.getRecordVersion());
			Files.write(version.toPath(), new byte[0]);
			assertEquals(-1, record.getRecordVersion());
		} finally {
			// The finally block removes the version file and its folder, so other tests find
			// neither.
			version.delete();
			version.getParentFile().delete();
		}
	}

	@Test
	public void withoutAModeOrARomItFinishes() {
		// Without a mode, or without a ROM, the activity is already finishing when setup returns.
		assertTrue(Robolectric.buildActivity(RecordSlot.class, intent(rom.getPath(), 0))
				.setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(RecordSlot.class,
				intent(null, RecordSlot.DIAG_MODE_LOAD)).setup().get().isFinishing());
	}
}
