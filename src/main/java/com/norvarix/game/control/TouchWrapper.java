/*
 * Multi-pointer helpers over MotionEvent that use Eclair-level calls, so TouchUtil only reaches
 * them after its SDK check. They pull the pointer index out of the action, fold primary and extra
 * pointer down and up into the same touch constants, and return whole-pixel coordinates.
 */
package com.norvarix.game.control;

import android.view.MotionEvent;

/**
 * A wrapper class for multi-touch event support.
 */

public class TouchWrapper{
    private static final String LOG_TAG = "TouchWrapper";
    private static final boolean DBG = false;
    
    /**
     * The shift drops the low action bits and leaves the index, so a second finger's pointer-down
     * gives 1 and a plain move gives 0.
     */
    public static int getTouchPointIndex(MotionEvent event) {
        // 用PointerIndex作为手指的标识，它位于action的高位
        return (event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }
    
    public static int getTouchAction(MotionEvent event) {
        int action;
        // Masking strips the index so that primary and extra pointers land in the same cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                action = VKey.KEY_TOUCH_DOWN;
                break;
            case MotionEvent.ACTION_UP: 
            case MotionEvent.ACTION_POINTER_UP:
                action = VKey.KEY_TOUCH_UP;                
                break;
            case MotionEvent.ACTION_MOVE:
                action = VKey.KEY_TOUCH_MOVE;
                break;
            default:
                action = 0;
                break;
        }

        return action;
    }

    public static int getTouchPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }

    /**
     * Coordinates are truncated toward zero by the cast.
     */
    public static int getX(MotionEvent event, int index) {
        return (int) event.getX(index);
    }

    public static int getY(MotionEvent event, int index) {
        return (int)event.getY(index);
    }

}
