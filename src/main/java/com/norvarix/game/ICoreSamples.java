/*
 * Describes the engine's commands and callbacks as a single instance contract. Sound is a single
 * on/off switch here, and shutdown is split into terminate and finalize.
 */
package com.norvarix.game;

import java.nio.ByteBuffer;

public interface ICoreSamples 
{
	boolean initialize(String datadir, String pname);
	void setOption(String option, String value);    //key/value option
	void keyEvent(int key, int downup);
	void reset();
	boolean loadROM(String romFileName);
	boolean unloadROM();
	void pause();
	void resume();
	void terminate();
	/**
	 * An implementing class must make this public, and it then also overrides Object.finalize, the
	 * method the garbage collector calls.
	 */
	void finalize();
	void save(String stateFile);
	void load(String stateFile);
	void sound(boolean onoff);
	void onQuit(int reason);
	void onFatal(int code);
	void onScreenInitialize(int width, int height);
	void onScreenUpdate(ByteBuffer buffer);
	void run();
}
