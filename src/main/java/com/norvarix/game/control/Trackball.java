/*
 * Turns trackball D-pad presses into one held direction for the game. When enabled it is the
 * Keyboard's fallback listener, so it only sees key codes the keyboard has not mapped. Each fresh
 * press replaces the current direction with a single bit, the center press clears it, and the
 * listener hears only real changes. Releases never clear the direction, so it stays latched.
 */
package com.norvarix.game.control;

import android.view.KeyEvent;
import android.view.View;

import com.norvarix.game.arcade.KeyCode;

public class Trackball implements View.OnKeyListener{

    static final String LOG_TAG = "Trackball";
    private Keyboard keyboard;
    /**
     * Holds at most one direction bit, or 0.
     */
    private int keyStates;
    private IKeyListener mMyKeyListener;		
    
    public Trackball(Keyboard kb, IKeyListener listener){
        keyboard = kb;
        mMyKeyListener = listener;
    }
    
    public int getKeyStates(){
        return keyStates;
    }
    
    public void reset(){
        keyStates = 0;
    }
    
    public void setEnabled(boolean flag){
        if (flag){
            keyboard.setOnKeyListener(this);
        }else{
            // Disabling detaches from the keyboard and drops the held direction without telling
            // the listener.
            keyboard.setOnKeyListener(null);
            keyStates = 0;
        }
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Releases and repeats are left unhandled, which keeps the last pressed direction latched.
        if (event.getRepeatCount() > 0 ||
            event.getAction() != KeyEvent.ACTION_DOWN){
            return handled;
        }
        
        int key = 0;
        switch (keyCode){
        case KeyEvent.KEYCODE_DPAD_UP:
            key = KeyCode.KEY_UP; 
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            key = KeyCode.KEY_DOWN; 
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            key = KeyCode.KEY_LEFT; 
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            key = KeyCode.KEY_RIGHT; 
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
            // The center press clears the direction.
            key = 0;
            break;
        default:
            return handled;
        }
        
        // For example, UP then UP again notifies once, while UP then LEFT replaces UP instead of
        // forming a diagonal.
        if (keyStates != key){
            keyStates = key;
            mMyKeyListener.onKeyChanged(keyStates); 
        }
        return true;        
    }
}
