/*
 * Offers one set of touch queries for every API level. On Eclair or newer it delegates to
 * TouchWrapper's multi-pointer calls; on older levels it treats each event as a single pointer at
 * index 0. Actions are reduced to the VKey touch constants, with 0 for anything else.
 */
package com.norvarix.game.control;

import android.os.Build;
import android.view.MotionEvent;

/**
 * Here's a simple class used to support multi-touch event.
 */
public class TouchUtil{
    private static int SDK_INT;
    static {
        // Build.VERSION.SDK holds the API level as a string, which is parsed once when the class
        // loads.
        String sVer = Build.VERSION.SDK;
        SDK_INT = Integer.parseInt(sVer);
    }

    public static boolean isMultitouchSupport(){
        return (SDK_INT >= Build.VERSION_CODES.ECLAIR);
    }
    
    public static int getTouchPointIndex(MotionEvent event) {
        return isMultitouchSupport() ? TouchWrapper.getTouchPointIndex(event) : 0;
    }

    /**
     * Path for older levels, which compares the raw action because there are no pointer bits to
     * mask; cancel and outside events give 0.
     */
    private static int getTouchActionSafe(MotionEvent event){
        int action;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                action = VKey.KEY_TOUCH_DOWN;
                break;
            case MotionEvent.ACTION_UP:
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
    
    public static int getTouchAction(MotionEvent event) {
        return isMultitouchSupport() ? TouchWrapper.getTouchAction(event) : getTouchActionSafe(event);
    }

    public static int getTouchPointerCount(MotionEvent event) {
        return isMultitouchSupport() ? TouchWrapper.getTouchPointerCount(event) : 1;
    }    
    
    /**
     * On the single-pointer path the index is ignored, and the coordinate is truncated to an int.
     */
    public static int getX(MotionEvent event, int index) {
        return isMultitouchSupport() ? TouchWrapper.getX(event, index) : (int) event.getX();
    }
    
    public static int getY(MotionEvent event, int index) {
        return isMultitouchSupport() ?  TouchWrapper.getY(event, index) : (int) event.getY();
    }
}
