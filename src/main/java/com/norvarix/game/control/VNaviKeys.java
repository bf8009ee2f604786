/*
 * Virtual direction pad built on VKey's bounds check that turns a touch position into up, down,
 * left and right key bits. The touch's offset from the image's top-left corner is compared with
 * the pad's middle, widened by a dead zone on each axis, to give a position code whose bits mirror
 * the four directions; a diagonal sets two bits. A down sets the bits for its position, and a move
 * rebuilds them only when the position code changes. An up inside, or the owning pointer leaving
 * the bounds, resets everything. Other pointers outside the pad keep the current state.
 */
package com.norvarix.game.control;

import android.graphics.Bitmap;
import android.util.Log;

import com.norvarix.game.arcade.KeyCode;

public class VNaviKeys extends VKey
{
	static final String LOG_TAG = "VNaviKeys";
	private static boolean DBG = false;
	
    /**
     * Handed to VKey as the touch key code; this class's hitTest returns direction bits and never
     * reports this code.
     */
    public static final int KEY_FAKE_CODE = 65535;

    // Navigation Move pad layout
    public static final int POS_CENTER = 0;
    /**
     * Position codes are bit sets with UP 1, RIGHT 2, DOWN 4 and LEFT 8, so diagonals are sums,
     * such as POS_DOWN_LEFT 12 = 4 + 8.
     */
    public static final int POS_UP = 1;
    public static final int POS_RIGHT = 2;
    public static final int POS_UP_RIGHT = 3;            
    public static final int POS_DOWN = 4;
    public static final int POS_DOWN_RIGHT = 6;                
    public static final int POS_LEFT = 8;
    public static final int POS_DOWN_LEFT = 12;
    public static final int POS_UP_LEFT = 9;
    	
    // 触摸的区域是mX,mY坐标开始的上下左右各width/2大小，中心区域为logic 0区域.
    public int mWidth = 0, mHeight = 0;//vstick size
    /**
     * Pixels of neutral band on each side of the middle on both axes.
     */
    public int mDeadzone = 0;
    /**
     * Copies of the size and dead zone as they were given.
     */
    private int mWidth1x, mHeight1x;
    private int mDeadzone1x;
    
    private int mKeyStatus; // key status is a union of direction bits.
    private int mVstickLastPos; // 方向键上一次的位置，0为中心点
    
    // 绘制中心图像的起点坐标为mX,mY
    public VNaviKeys(Bitmap image, int x, int y, int width, int height, int deadzone)
    {
        super(image, x, y, KEY_FAKE_CODE);
        updateSize(width, height, deadzone);
        reset();
    }
    
    // 返回点(x,y)对应的方向按键状态
    @Override
    public int hitTest(int i, int x, int y, int touchAction)
    {
        if (DBG)
            Log.d(LOG_TAG, " VPAD hitTest x,y,mX,mY=" + x + "," +y+","+mX +","+mY +" >action/index=" + touchAction+"/"+i);
        
        // Outside the bounds, only the pointer that owns the pad can release it; other pointers
        // get the current bits back.
        if (!isHitPoint(x,y)){
          	if  (mLastHitPoint == i)
            {
                if (DBG) Log.d(LOG_TAG, "RESET KEY since move out regision");
                reset();
                return 0;
            }else // another pointer's input, keep the current status
            	return mKeyStatus;
        }
        else
        {
            // Any pointer touching inside takes ownership, even if another pointer held the pad
            // before.
            mLastHitPoint = i;
            // Offsets are measured from the image's top-left corner, not from its center.
            int dx = x - mX;
            int dy = y - mY;
            if (touchAction == KEY_TOUCH_MOVE)
            {
                int position = getPosition(dx, dy);               
                if (position == mVstickLastPos) // 只有当一次位置发生改变才会更新内容
                {
                    if (DBG) 
                        Log.i(LOG_TAG, "TEMP key(same) = " + mKeyStatus);
                    return mKeyStatus;
                }
                // Clearing before setting lets a slide from up-left to up drop the left bit.
                setKeyStatus(0); // clear the old key
                mVstickLastPos = position;
                if (DBG) 
                    Log.i(LOG_TAG, "TEMP clear key in move section, position="+position);
            
                // Position bits map to the game's direction bits.
                if ((position & POS_UP) != 0) 
                    setKeyStatus(KeyCode.KEY_UP);
                if ((position & POS_LEFT) != 0) 
                    setKeyStatus(KeyCode.KEY_LEFT);
                
                if ((position & POS_DOWN) != 0) 
                    setKeyStatus(KeyCode.KEY_DOWN);
                if ((position & POS_RIGHT) != 0) 
                    setKeyStatus(KeyCode.KEY_RIGHT);

                 if (DBG) 
                    Log.i(LOG_TAG, "current key (move done) = " + mKeyStatus);
            }
            else if (touchAction == KEY_TOUCH_DOWN)
            {
                // A down does not clear first and setKeyStatus only adds bits, so any bits already
                // held stay until an up or a reset; a down in the neutral zone adds nothing.
                int position = getPosition(dx, dy);
                if ((position & POS_UP) != 0) setKeyStatus(KeyCode.KEY_UP);
                if ((position & POS_LEFT) != 0) setKeyStatus(KeyCode.KEY_LEFT);
                
                if ((position & POS_DOWN) != 0) setKeyStatus(KeyCode.KEY_DOWN);
                if ((position & POS_RIGHT) != 0) setKeyStatus(KeyCode.KEY_RIGHT);
                
                // Recording the position lets the next move skip work until the finger crosses
                // into another zone.
                mVstickLastPos = position;
            }
            else if (touchAction == KEY_TOUCH_UP)
            {
                // An up inside the pad releases every direction, whichever pointer went up.
                reset();
            }

            if (DBG) 
                Log.i(LOG_TAG, "HIT TEST key (return) = " + mKeyStatus);
            
            return mKeyStatus;
        }
    }
    
    /**
     * Hit bounds come from the bitmap size through isHitPoint, while direction zones use these
     * values, so the two can differ.
     */
    private void updateSize(int width, int height, int deadzone)
    {
        // 原始图形大小
        mWidth = width; 
        mHeight = height;
        // 中心死区大小
        mDeadzone = deadzone;
        
        mWidth1x = mWidth;
        mHeight1x = mHeight;
        mDeadzone1x = mDeadzone;
    }

    // 以中心点为原点，按位检查方向位置是否正确
    private int getPosition(float dx, float dy)
    {
        // With width 100, height 100 and dead zone 10, the neutral band is 40 to 60 on each axis:
        // offset (30, 70) gives LEFT|DOWN = 12, (50, 20) gives UP = 1 and (50, 50) gives 0. The
        // bounds are exclusive, so exactly 40 still counts as neutral.
        int position = 0;

        // x axis
        if (dx < mWidth/2 - mDeadzone) position |= POS_LEFT;
        else if (dx > mWidth/2 + mDeadzone) position |= POS_RIGHT;
        // y axis
        if (dy < mHeight/2 - mDeadzone) position |= POS_UP;            
        else if (dy > mHeight/2 + mDeadzone) position |= POS_DOWN;
        if (DBG) Log.d(LOG_TAG, "key position =" + position);
        return position;         
    }
    
    // 修改的键盘值与方向有关
    private void setKeyStatus(int key)
    {
        // Zero clears all bits; a nonzero key is ORed in, so calls build up diagonals, such as
        // KEY_UP then KEY_LEFT.
        if (key == 0)
            mKeyStatus =  0;
        else if (mKeyStatus != key)
            mKeyStatus |= key;
    }

    /**
     * The constructor calls this after updateSize so the pad starts with no owner, no keys and the
     * center position.
     */
    public void reset()
    {
        mLastHitPoint = -1;
        mKeyStatus =  0;
        mVstickLastPos = 0;
    }
    
    // return low 4 bit as gamekey
    public int getKeyStates()
    {
        return mKeyStatus;
    }    
}
