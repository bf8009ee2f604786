/*
 * Keeps an ordered list of on-screen virtual keys and merges their touch results into one bitmask.
 * Keys are appended from bitmaps or drawable resource ids, and a navigation key takes a size and
 * deadzone as well. Each hitTest call passes one touch to every key in insertion order and ORs the
 * values the keys return.
 */
package com.norvarix.game.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;

public class VTouchKeys {
	private static final String LOG_TAG = "VTouchKeys";
	static private boolean DBG = false;
	
	private Context mContext;
	protected ArrayList<VKey> mKeys;

	private Resources mResource;
	private int mKeyStatus;

	public VTouchKeys(Context context) {
		mContext = context;
		mKeys = new ArrayList<VKey>();
		mResource = mContext.getResources();
	}

	public void clear() {
	}

	public int count() {
		return mKeys.size();
	}

	public VKey get(int pos) {
		return mKeys.get(pos);
	}

	// Conflict filtering is disabled; the key mask is passed through unchanged.
	private int removeConflictKeys(int keyCodes) {
		return keyCodes;
	}
	
	public int hitTest(int i, int x, int y, int touchAction) {
		// Reset per call so the result reflects only this touch; for example, keys returning 1 and
		// 4 give 5.
		mKeyStatus=0;
		for(int idx=0; idx<mKeys.size();idx++) { 
			VKey key = mKeys.get(idx);
			int down = key.hitTest(i, x, y, touchAction);
			mKeyStatus |= down;
			if(DBG){
				Log.d(LOG_TAG, "Key["+idx+"]="+down+" ALL = "+mKeyStatus);
			}
		}
		
		return removeConflictKeys(mKeyStatus);
	}

	public int getKeys() {
		return 0;
	}
	
	
	public VKey add(Bitmap bm, int x, int y, int mask) {
		VKey vk = new VKey(bm, x, y, mask);
		mKeys.add(vk);
		return vk;
	}
	
	public VKey add(int id, int x, int y, int mask) {
		// Decodes with the Resources captured in the constructor.
		Bitmap bm = BitmapFactory.decodeResource(mResource, id);
		return add(bm, x, y, mask);
	}
	public VKey addNaviKey(int id, int x, int y, int width, int height, int deadzone) {
		Bitmap bm = BitmapFactory.decodeResource(mResource, id);
		VNaviKeys key = new VNaviKeys(bm, x, y, width, height, deadzone);
		mKeys.add(key);
		return key;
	}
}
