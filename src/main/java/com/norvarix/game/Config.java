/*
 * Compile-time constants shared across the app: storage paths, the help page location, the native
 * core's running mode, screen-update flag bits, and switches for logging, sound, vibration and
 * layout. Because they are constant expressions, the derived log flags below are fixed when the
 * code is compiled.
 */
package com.norvarix.game;

public interface Config 
{
	final static String AUTHOR = "Jane Roe";
	final static String EMAIL = "jane.roe@mail.example";
	final static String VERSION = "v1.0.6";
	final static String RELEASE = "2010-6-30";
	final static String ABOUT_TITLE = "Tiger Arcade (MAME emulator)";
	final static String PACKAGE_NAME = "com.norvarix.game.arcade";
	
	/**
	 * Both cache files sit at fixed absolute paths on external storage, not under the app's own
	 * data directory.
	 */
	final static String GAMELIST_CACHE_FILE = "/sdcard/.tigergame/gamelist_arcade_cache.txt";
	final static String ROM_CACHE_CONFIG_FILE = "/sdcard/.tigergame/romlist_arcade_cache.txt";
	final static String HELP_HTML_FILE = "file:///android_asset/help.html";
	public static final String KNOWN_ISSUES = "[Known issues]: \n";
		

	// Emulator running mode handed to the native core.
	// Mode 1 pulls screen frames through a shared native buffer on a separate thread.
	final static int EMU_MODE = 2;
	
	/**
	 * Each update flag has its own bit (1, 2, 4 and 128), so the flags can be OR-ed together
	 * without clashing.
	 */
	final static int EMU_SCREEN_UPDATE_JAVA_BYTEBUFFER = 0x01;
	final static int EMU_SCREEN_UPDATE_NATIVE_BYTEBUFFER = 0x02;
	final static int EMU_SCREEN_UPDATE_PIXS = 0x04;
	final static int EMU_SCREEN_UPDATE_AUTO = 0x80;
	

	final static int VIBRATE_TIME_IN_MS = 20;
	final static boolean SCREEN_SMART_KEY_NAVI = true;
	final static boolean RELEASED_VERSION = true;
	/**
	 * While RELEASED_VERSION is true, this evaluates to true && false, which is false.
	 */
	final static boolean LOG_ENABLED = true && !RELEASED_VERSION;
	final static boolean AD_TEST_MODE = false;
	final static boolean SOUND_ENABLE = false;
	final static boolean AUTO_SAVE_WHEN_QUIT = false;
	
	/**
	 * With RELEASED_VERSION true, LOGD, LOGI and LOGV are all false, while LOGE and LOGW stay
	 * true, so errors and warnings stay enabled in a release build.
	 */
	final static boolean LOGD = RELEASED_VERSION ? false : LOG_ENABLED;
	final static boolean LOGE = true;
	final static boolean LOGI = RELEASED_VERSION ? false : LOG_ENABLED;
	final static boolean LOGW = true;
	final static boolean LOGV = RELEASED_VERSION ? false : LOG_ENABLED;
	final static boolean GAME_FULL_SCREEN_MODE = true;
	
	final static boolean DISPLAY_FPS_LOG = true;
	
	final static int VPAD_NAVI_M_SCREEN_SIZE = 520;
	
	final static boolean USE_SURFACE_SCREEN = true;
	
	final static boolean MAIN_RESET_ENABLE = false;
}
