/*
 * Tests ArcadeCore directly, without the activity, and provides helpers that the other test
 * classes share: writing a small zip as a ROM file, copying the current frame, and waiting for the
 * first frame. The core draws into mBitmap while it runs, so frame pauses it while reading and
 * waitForFrame polls.
 */
package com.norvarix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import com.norvarix.game.arcade.ArcadeCore;
import com.norvarix.game.arcade.KeyCode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Parent folders are made first, because FileOutputStream fails when they are missing; every
	 * zip holds the same three-byte entry, so only the file name sets one ROM apart from another.
	 */
	static void writeZip(File file) throws Exception {
		file.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("rom.bin"));
		zip.write(new byte[] { 1, 2, 3 });
		zip.close();
	}

	/** The frame now in the core's bitmap, taken while the core is paused. */
	static int[] frame(Core core) {
		// Pausing stops the core drawing while getPixels copies, so the array holds a single
		// frame; resume lets it go on drawing.
		core.pause();
		// The copy is row-major with a stride equal to the width, so pixel (x, y) sits at y *
		// width + x.
		int[] pixels = new int[core.mBitmap.getWidth() * core.mBitmap.getHeight()];
		core.mBitmap.getPixels(pixels, 0, core.mBitmap.getWidth(), 0, 0,
				core.mBitmap.getWidth(), core.mBitmap.getHeight());
		core.resume();
		return pixels;
	}

	static void waitForFrame(Core core) {
		// Polls every 10 ms, at most 200 times (about two seconds), until a bitmap exists and its
		// first pixel is no longer 0, the value of a blank bitmap; on timeout it returns without
		// failing.
		for (int i = 0; i < 200 && (core.mBitmap == null || core.mBitmap.getPixel(0, 0) == 0); i++) {
			Core.sleepInMs(10);
		}
	}

	@Test
	public void arcadeCoreReceivesFramesThatFollowTheKeys() throws Exception {
		File rom = new File(folder.getRoot(), "DINO.zip");
		writeZip(rom);
		Context context = RuntimeEnvironment.getApplication();

		ArcadeCore core = new ArcadeCore(new ImageView(context));
		// initialize, start, setEmuView and loadROM run in this order before a frame is awaited;
		// initialize gets a library folder and a private data folder.
		assertTrue(core.initialize("/data/data/com.norvarix.game.arcade/lib",
				context.getDir("data", Context.MODE_PRIVATE).getAbsolutePath()));
		core.start();
		core.setEmuView(new EmuView(context, null));
		assertTrue(core.loadROM(rom.getPath()));
		waitForFrame(core);
		assertEquals(384, core.mBitmap.getWidth());
		assertEquals(224, core.mBitmap.getHeight());

		int[] before = frame(core);
		// Keys are bit flags ORed into one mask, here right and A together.
		core.setKey(KeyCode.KEY_RIGHT | KeyCode.KEY_BUTTON_A);
		Core.sleepInMs(200);
		assertFalse(java.util.Arrays.equals(before, frame(core)));

		// stop and then clean shut the core down at the end of the test.
		core.stop();
		core.clean();
	}
}
