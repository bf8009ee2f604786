/*
 * Turns hardware key events on a view into a bit set of pressed game keys. The constructor fills a
 * table that maps D-pad key codes to direction bits and registers itself as the view's key
 * listener. Each fresh press or release of a mapped key sets or clears its bits and passes the
 * whole set to the IKeyListener. Keys with no mapping go to an optional secondary listener, which
 * Trackball takes over when enabled.
 */
package com.norvarix.game.control;

import android.view.KeyEvent;
import android.view.View;

import com.norvarix.game.arcade.KeyCode;

/**
 * 用于处理硬件键盘事件
 */
public class Keyboard implements View.OnKeyListener{

	static private final String LOG_TAG = "Keyboard"; 
    static private final boolean DBG = false;
    /**
     * Indexed by Android key code; each entry holds that code's game-key bits, with 0 meaning
     * unmapped.
     */
    private int[] keysMap = new int[128];        
    private boolean mCustomKeyMap = false;
    private IKeyListener mMyKeyListener;	
    private int mKeyStatus; 

    private View.OnKeyListener mViewKeyListener;

    public Keyboard(View view, IKeyListener listener){
        initDefaultKeyMap();
        mMyKeyListener = listener;
        view.setOnKeyListener(this);
    }
    
    public int getKeyStates(){ 
        return mKeyStatus;
    }
    
    public void reset(){
        mKeyStatus = 0;
    }
    
    public void setOnKeyListener(View.OnKeyListener l){
        mViewKeyListener = l;
    }
    
    
    private void initDefaultKeyMap(){
        clearKeyMap();

        //方向键
        keysMap[KeyEvent.KEYCODE_DPAD_LEFT] = KeyCode.KEY_LEFT;
        keysMap[KeyEvent.KEYCODE_DPAD_RIGHT] = KeyCode.KEY_RIGHT;
        keysMap[KeyEvent.KEYCODE_DPAD_UP] = KeyCode.KEY_UP;
        keysMap[KeyEvent.KEYCODE_DPAD_DOWN] = KeyCode.KEY_DOWN;
    }
    
    public void clearKeyMap(){
        for (int i = 0; i < keysMap.length; i++) 
            keysMap[i] = 0;
    }
    
    /**
     * The first custom mapping wipes the whole table, defaults included, so a caller must map
     * every key it wants, directions too. Codes outside the table are dropped without notice.
     */
    public void mapKey(int gameKey, int keyCode){
        if (!mCustomKeyMap){
            mCustomKeyMap = true; 
            clearKeyMap();
        }
        if (keyCode >= 0 && keyCode < keysMap.length)
            keysMap[keyCode] = gameKey;
    }

    /*
     * 处理键盘事件
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Codes past the table are not handled here, and they are not passed to the secondary
        // listener either.
        if (keyCode >= keysMap.length){
            return false;
        }
        
        int key = keysMap[keyCode];
        if (key != 0){
            // Auto-repeat events are consumed but change nothing, so holding a key reports only
            // one change.
            if (event.getRepeatCount() == 0){
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    mKeyStatus |= key;
                }else{
                    // Every action other than down clears the key's bits.
                    mKeyStatus &= ~key;
                }
                mMyKeyListener.onKeyChanged(mKeyStatus);
            }
        }else{
            // Unmapped keys fall through to the listener given to setOnKeyListener, if there is
            // one.
            if (mViewKeyListener != null)
                return mViewKeyListener.onKey(v, keyCode, event);
            else
                return false;
        }
        
        return true;
    }
}
