/*
 * On-screen button drawn from a bitmap at a fixed top-left position that maps touches within its
 * bounds to one key code. hitTest is called per pointer: a down or move inside latches the code
 * and records the pointer's index, and an up inside releases it. The recorded pointer moving out
 * of bounds also releases it. Other pointers outside the button leave its state alone, so several
 * fingers can hold different buttons at once.
 */
package com.norvarix.game.control;

import android.graphics.Bitmap;

public class VKey{
	private static final String LOG_TAG = "VKey"; 
    private static final boolean DBG = false;
	
    public static final int MAX_POINT_COUNT = 8;
    public static final int KEY_TOUCH_DOWN = 1;
    public static final int KEY_TOUCH_UP = 2;
    public static final int KEY_TOUCH_MOVE = 3;
    
    protected int mX, mY;
    protected int mKeyCode;
    protected int mTouchKeyCode;
    protected boolean mVisible = true;
    protected Bitmap mImage;
    /**
     * Index of the pointer last seen pressing this button, or -1 when there is none.
     */
    protected int mLastHitPoint;
    
    public VKey(Bitmap image, int x, int y, int touchKeyCode){
        mX = x; mY = y;
        mTouchKeyCode = touchKeyCode;
        mImage = image;
        clearKeyCode();
    }
    
    private void clearKeyCode(){
        mLastHitPoint =  -1;
        mKeyCode = 0;
    }

    protected int getKeyCode(){
        return mKeyCode;
    }
    
    protected void setKeycode(int i, int keyCode){
        mKeyCode = keyCode;
    }
    
    public int getX(){
        return mX;
    }
    
    public int getY(){
        return mY;
    }
    
    public Bitmap getBitmap(){
        return mImage;
    }
    
    public boolean isVisible(){
        return mVisible;
    }
    
    public void setVisible(boolean vis){
        mVisible = vis;
    }
    
    /**
     * Edges are exclusive, so a 40-pixel-wide image at mX 100 accepts x from 101 to 139.
     */
    protected boolean isHitPoint(int x, int y){
        return ( x > mX && x < mX + mImage.getWidth()
                && y > mY && y < mY + mImage.getHeight());
    }
    
    public int hitTest(int i, int x, int y, int touchAction){
        boolean hit = isHitPoint(x,y);
            
        if (hit)
            switch (touchAction){
                case KEY_TOUCH_DOWN:{
                        mLastHitPoint = i;
                        setKeycode(i, mTouchKeyCode);
                    }break;
                case KEY_TOUCH_MOVE:{
                        mLastHitPoint = i;
                        setKeycode(i, mTouchKeyCode);
                    }break;
                // An up inside releases the button no matter which pointer went up.
                case KEY_TOUCH_UP:
                        clearKeyCode();
                    break;
                default:
                    clearKeyCode();
                    break;
            }
        else if  (mLastHitPoint == i)
        {
            // The tracked pointer has slid off the button, so it is released.
            clearKeyCode();
            return 0;
        }
        
        // A miss by some other pointer ends here and reports the current state unchanged.
        return getKeyCode();
    }
}
