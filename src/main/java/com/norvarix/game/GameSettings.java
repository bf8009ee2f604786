/*
 * Stores user preferences in the calling activity's private SharedPreferences. Sound and vibrate
 * are read once into fields at construction, while the first-run and L/R button flags are read
 * from storage on each call. Every setter commits synchronously, and the sound and vibrate setters
 * also update their cached field.
 */
package com.norvarix.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class GameSettings 
{
	private SharedPreferences mSettings;
	private Activity mActivity;
	
	private boolean mSoundOn;
	private boolean mVibrateOn;
	
	static final String KEY_SOUND = "SOUND_ON_OFF";
	static final String KEY_VIBRATE = "VIBRATE_ON_OFF";
	static final String KEY_FIRST_RUN = "FIRST_RUN";
	static final String KEY_BUTTON_LR_VISIBLE = "BUTTON_LR_VISIBLE";
	
	public GameSettings(Activity app)
	{
		mActivity = app;
		loadSettings();
	}
	
	private void loadSettings()
	{
		// getPreferences keys the store by the activity class, so settings saved through one
		// activity are not seen through another.
		mSettings = mActivity.getPreferences(Context.MODE_PRIVATE);
		
		// Sound and vibration both default to on when nothing has been saved.
		mSoundOn = mSettings.getBoolean(KEY_SOUND, true);
		mVibrateOn = mSettings.getBoolean(KEY_VIBRATE, true);
	}

	public boolean isSoundOn()
	{
		return mSoundOn;
	}
	
	public boolean setSoundOn(boolean soundOn)
	{
		// Returns the previous value so the caller can tell whether anything changed.
		boolean ret = mSoundOn;
		this.mSoundOn = soundOn;
		
		SharedPreferences.Editor edt = mSettings.edit();
		edt.putBoolean(KEY_SOUND, soundOn);
		// commit writes synchronously. Its success result is ignored.
		edt.commit();
		return ret;
	}
	
	public boolean isVibrateOn() 
	{
		return mVibrateOn;
	}

	public boolean setVibrate(boolean vibrateOn)
	{
		boolean ret = mVibrateOn;
		this.mVibrateOn = vibrateOn;
		
		SharedPreferences.Editor edt = mSettings.edit();
		edt.putBoolean(KEY_VIBRATE, vibrateOn);
		edt.commit();
		return ret;
	}
	
	public boolean isFirstRun()
	{
		// Reports true until setFirstRun(false) has been committed.
		return mSettings.getBoolean(KEY_FIRST_RUN, true);
	}
	
	public void setFirstRun(boolean newValue)
	{
		SharedPreferences.Editor edt = mSettings.edit();
		edt.putBoolean(KEY_FIRST_RUN, newValue);
		edt.commit();
	}

	public boolean isLRVisible()
	{
		return mSettings.getBoolean(KEY_BUTTON_LR_VISIBLE, false);
	}
	
	public void setLRVisible(boolean visible)
	{
		SharedPreferences.Editor edt = mSettings.edit();
		edt.putBoolean(KEY_BUTTON_LR_VISIBLE, visible);
		edt.commit();
	}
}
