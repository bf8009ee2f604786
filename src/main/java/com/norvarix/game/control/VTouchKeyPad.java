/*
 * Sends touch events on a view to a VTouchKeys collection and reports the combined key bits only
 * when they change. TouchUtil reduces each event to a pointer index and a VKey action. A move is
 * tested for every active pointer and the results are ORed, while a down or up tests only the
 * pointer the event names. The last reported bits are kept so the listener is not called for
 * unchanged states, and the pad can also draw its visible key bitmaps.
 */
package com.norvarix.game.control;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * virtual touch key pad
 */

public class VTouchKeyPad implements View.OnTouchListener
{
    static final String LOG_TAG = "VTouchKeyPad";	
    private VTouchKeys mKeys;
    private View mView;
    private boolean mVisible = true;
    /**
     * Last bits sent to the listener; reset clears it without notifying, so the next nonzero
     * result is reported again.
     */
    private int mKeyCode = 0; // 暂存按键
    private KeyStatusListener mListener;
    
    public VTouchKeyPad(View view, VTouchKeys keys)
    {
        mKeys = keys; 
        mView = view;
        mView.setOnTouchListener(this);
    }

    public void setKeyStatusListener(KeyStatusListener listener)
    {
        mListener = listener;
    }
    
    public void setVisible(boolean vis){
        mVisible =  vis;
    }

    //draw the visible keys
    public void draw(Canvas canvas, Paint paint)
    {
        // Hiding the pad only skips drawing; touches are still tested.
        if (!mVisible) return;
        VKey key;
        for (int i = 0; i < mKeys.count(); i++)
        {
            key = mKeys.get(i);
            if (key.isVisible())
                canvas.drawBitmap(key.getBitmap(), key.getX(), key.getY(), paint);
        }
        return;
    }
    
    private void notifyKeyStatusChanged(int keyStatus){
        if (mListener!= null)
            mListener.OnKeyStatusChanged(keyStatus);
    }
    
    // use to map touch event to keycode
    @Override
    public boolean onTouch(View view, MotionEvent event){
        int keyCode = 0;
        // 获取当前操作的touch点和动作
        int i = TouchUtil.getTouchPointIndex(event);
        int action = TouchUtil.getTouchAction(event);
        
        // Unknown actions such as cancel leave keyCode at 0, which reports a release of everything
        // if keys were held.
        if (action != 0)
        {
        	if (action == VKey.KEY_TOUCH_MOVE)
        	{
                // A move event names no single pointer, so every pointer is tested and the results
                // are ORed, letting one finger on the pad and another on a button report both.
                for (i = 0; i < TouchUtil.getTouchPointerCount(event); i++)
                {
                    keyCode |= mKeys.hitTest(i, 
                                             TouchUtil.getX(event, i),
                                             TouchUtil.getY(event, i),
                                             VKey.KEY_TOUCH_MOVE);
                }
        	}
        	else
        	{
        		// For a down or up only the pointer named by the event is tested, and its result
        		// replaces the stored bits.
        		keyCode = mKeys.hitTest(i,
                        TouchUtil.getX(event, i),
                        TouchUtil.getY(event, i),
                        TouchUtil.getTouchAction(event));
        	}
        }
        // For example, stored 0 and a new result of 5 notify 5, and a repeated 5 notifies nothing.
        if (keyCode != mKeyCode){
            mKeyCode = keyCode;
            notifyKeyStatusChanged(keyCode);
        }
        
        // touch事件总是被消耗掉
        return true; 
    }    
    
    public void reset(){
        mKeyCode = 0;
    }
    
    public int getKeyStates(){
        return mKeyCode;
    }    

    public interface KeyStatusListener
    {
        public void OnKeyStatusChanged(int keyCode);
    }
}
