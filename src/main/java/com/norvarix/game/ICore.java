/*
 * Static JNI bridge to the native emulator library. The class initializer loads the library from a
 * fixed absolute path and ends the process if that fails, so every native method below is linked
 * before any use. Java calls into the core through the native methods. The static on* methods pass
 * native events to one registered listener and drop them when none is set.
 */
package com.norvarix.game;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class ICore
{
    private static EventListener mListener;
    private static final String LOG_TAG = "ICore";
    /**
     * Built from the package name, pointing at the library inside the app's own data directory.
     */
    private static String JNI_LIB_PATH = "/data/data/" + Config.PACKAGE_NAME + "/lib/libtigerarcade.so";
    
    public interface EventListener
    {
    	void onEventTest();
    	void onEventQuit(int reason);
    	void onEventFatal(int code);
    	void onEventScreenInit(int width, int height);
    	void onEventScreenUpdate(ByteBuffer byteBuffer);
    	void onEventScreenUpdate2(int left, int top, int width, int height, int[] pixels);
    }


    static
    {
    	if (!ICore.loadLibrary(JNI_LIB_PATH))
    	{
    		Log.e(LOG_TAG, "Load coreNative library failed. App quit.");
    		// The process exits so that no native method can be called without being linked.
    		System.exit(-1);
    	}
    }

    
    static boolean loadLibrary(String library)
    {
    	boolean ret = true;
    	try
    	{
    		// System.load needs a full file path, unlike System.loadLibrary. Throwable is caught
    		// because a failed load throws UnsatisfiedLinkError, which is an Error, not an
    		// Exception.
    		System.load(library);
    	}
    	catch (Throwable ex)
    	{
    		Log.e(LOG_TAG, "loading library " + library + " fail \n"
    				+ ex.toString());
    		ret = false;
    	}
    	return ret;
    }
    
	public static void setListener(EventListener listener)
	{
		// Only one listener is kept. A later call replaces it, and null silences all callbacks.
		mListener = listener;
	}
	
	// callbacks from the native core
	public static void onTest()
	{
		if (mListener != null)
    		mListener.onEventTest();
	}
    
	
	public static void onQuit(int reason)
	{
		if (mListener != null)
			mListener.onEventQuit(reason);
	}
	
	public static void onFatal(int code)
	{
		if (mListener != null)
			mListener.onEventFatal(code);
	}
	
	public static void onScreenInitialize(int width, int height)
	{
		if (mListener != null)
    		mListener.onEventScreenInit(width, height);
	}
	
	public static void onScreenUpdate(ByteBuffer byteBuffer)
	{
		if (mListener != null)
    		mListener.onEventScreenUpdate(byteBuffer);
	}
	
	public static void onScreenUpdate2(int left, int top, int width, int height, int[] pixels)
	{
		if (mListener != null)
    		mListener.onEventScreenUpdate2(left, top, width, height, pixels);
	}

	public static native boolean initialize(String datadir, String pname, int emuMode);
	public static native void setOption(String option, String value);  //key/value option
	public static native void keyEvent(int key, int downUp);
	public static native void setKey(int key);
	public static native void reset();
	public static native boolean loadROM(String romFileName);
	public static native boolean unloadROM();
	public static native void pause();
	public static native void resume();
	public static native void stop();
	public static native void clean();
	public static native void save(String stateFile);
	public static native void load(String stateFile);
	public static native void soundOn();
	public static native void soundOff();
	public static native boolean getRomInfo(int n, RomInfo ri);
	public static native int getSupportedGameCount();
	public static native boolean getRomInfo(String romFileName, RomInfo ri);
	/**
	 * Core's consumer thread calls openNativeEvent once, then this in a loop, then
	 * closeNativeEvent.
	 */
	public static native int getNextNativeEvent();
	public static native int closeNativeEvent();
	public static native int openNativeEvent(IntBuffer ib);
	/**
	 * Blocks for as long as the game runs, so Core calls it on its own thread.
	 */
	public static native void run();
	
}
