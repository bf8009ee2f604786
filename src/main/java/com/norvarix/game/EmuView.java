/*
 * A SurfaceView that draws emulator frames scaled to fill as much of the display as the game's
 * aspect ratio allows, centred, with the touch keypad drawn on top at partial transparency. The
 * constructor fixes the scale and offset from the display metrics and the static game size, so
 * setGameScreenSize only takes effect for views constructed after it. The surface callbacks switch
 * mSurfaceReady on and off, and Core's thread calls onScreenUpdate for each frame.
 */
package com.norvarix.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norvarix.game.control.VTouchKeyPad;

public class EmuView extends SurfaceView  implements SurfaceHolder.Callback
{
	private static final String LOG_TAG = "EmuView";
	private boolean mSurfaceReady = false;
	private SurfaceHolder mHolder;
	/**
	 * These layout fields are static, so every instance shares the sizes, offsets and matrix
	 * computed by the most recent constructor.
	 */
	private static int mDisplayScreenWidth;
	private static int mDisplayScreenHeight;
	/**
	 * The default game size, used unless setGameScreenSize runs before construction.
	 */
	private static int mGameScreenWidth = 384;
	private static int mGameScreenHeight = 224;
	private static int posX;
	private static int posY;
	private static int mWidth;
	private static int mHeight;
	private static Matrix mMatrix;
	private Paint mPaint = new Paint();
	/**
	 * Used only by the int[] overload of onScreenUpdate.
	 */
	public static int WIDTH = 480;
	public static int HEIGHT = 320;
	private int mTransparent;
  
	public static final int SCALING_PROPORTIONAL = 1;
	public static final int SCALING_STRETCH = 2;
	public static final int SCALING_ORIGINAL = 0;


	private Context mContext;
	private static boolean mLandscapeMode = true;
	private int mRefreshFullScreen = 0;
	static int iii = 0;


	public EmuView(Context context, AttributeSet as)
	{
		super(context, as);
		
		mContext = context;
		mHolder = getHolder();
		
		getDisplayScreenSize();
		
		// fit the game screen into the display, keeping its aspect ratio
		mHeight = mDisplayScreenHeight;
		// For an 800x480 display and a 384x224 game, 480*384/224 gives 822. That is wider than
		// 800, so the width becomes 800 and the height 800*224/384 = 466, centred at offset 0,7.
		mWidth = (mDisplayScreenHeight)*mGameScreenWidth/mGameScreenHeight;
		
		if (mWidth > mDisplayScreenWidth)
		{
			mWidth = mDisplayScreenWidth;
			mHeight = mDisplayScreenWidth * mGameScreenHeight/mGameScreenWidth;
		}
	
		Log.d(LOG_TAG, "Display = " + mDisplayScreenWidth + "/" + mDisplayScreenHeight
				 + ", " + "game screen = " + mWidth + "/" + mHeight);
				
		posX = (mDisplayScreenWidth - mWidth)/2;
		posY = (mDisplayScreenHeight - mHeight)/2;
		
		mMatrix = new Matrix();
		
		float rx = (float)mWidth/mGameScreenWidth;
		
		float ry = (float)mHeight/mGameScreenHeight;
		
		// position is applied before scaling, so convert it to game coordinates
		posX = (int) (posX/rx);
		// Continuing the example, ry = 466/224 ≈ 2.08, so the offset 7 becomes 3 in game pixels
		// and lands back near 7 after scaling.
		posY = (int) (posY/ry);
		
		mMatrix.postScale(rx, ry);
		
		Log.d(LOG_TAG, "screen=" + mDisplayScreenWidth + "," + mDisplayScreenHeight + " game=" + mWidth + "," + mHeight + " pos=" + posX + "," + posY + " r=" + rx + "," + ry);
		Log.d(LOG_TAG, "NEW EmuView Display size = " + mDisplayScreenWidth + "/" + mDisplayScreenHeight);
		
		mPaint.setColor(Color.BLACK);
		
		// set fixed size for surface
		mHolder.setFixedSize(mDisplayScreenWidth, mDisplayScreenHeight);
		// keep screen on while gaming
		mHolder.setKeepScreenOn(true);
		// Registering the callback lets surfaceCreated and surfaceDestroyed switch frame drawing
		// on and off.
		mHolder.addCallback(this);
		
		setFocusableInTouchMode(true);
		requestFocus();
		
		// Sets an alpha of 128 out of 255 for the keypad and any other drawing done with mPaint.
		setTransparent(128);
	}
	
	private VTouchKeyPad mTouchKeyPad;
	private static final int BUTTON_COUNT_MAX = 8;
	private int mButtonCount;
	
	public void setTouchKeyPad(VTouchKeyPad touchKeyPad)
	{
		mTouchKeyPad = touchKeyPad;
	}

	private void getDisplayScreenSize()
	{
		DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
					
		mDisplayScreenWidth = dm.widthPixels;
		mDisplayScreenHeight = dm.heightPixels;
	}
	
	
	public static void setGameScreenSize(int width, int height)
	{
		Log.d(LOG_TAG, "SET game screen size to " + width + "," + height);
		mGameScreenWidth = width;
		mGameScreenHeight = height;
		// A square screen counts as not landscape.
		mLandscapeMode = mGameScreenWidth > mGameScreenHeight;
	}
	
	public static boolean isLandscapeMode()
	{
		return mLandscapeMode;
	}

	public void setScalingMode(int mode)
	{
		
	}
	
	public void setTransparent(int transparent)
	{
		mTransparent = transparent;
		mPaint.setAlpha(mTransparent);
	}
	
	private void drawButtons(Canvas canvas)
	{
        if(mTouchKeyPad != null)
        	mTouchKeyPad.draw(canvas, mPaint);
	}
	
	public void refreshBackground()
	{
		// clear the background on the next two frames
		mRefreshFullScreen = 2;
	}
	
	public void onScreenUpdate(Bitmap bm) 
	{
		// Frames that arrive before surfaceCreated or after surfaceDestroyed are dropped, as is one
		// whose surface goes away while it is drawn, when lockCanvas returns null.
		if (mSurfaceReady == true)
		{
			Canvas canvas = mHolder.lockCanvas();
			if (canvas == null)
				return;
			// The matrix scales the game bitmap. It stays active for the clearing rectangle too,
			// which at display size under a scale above 1 covers the whole surface.
			canvas.setMatrix(mMatrix);
			
			if (mRefreshFullScreen > 0)
			{
				Log.d(LOG_TAG, "== CLEAN SCREEN == ");
				mRefreshFullScreen--;
				// The alpha is forced to fully opaque so the black fill hides old pixels. It is
				// then restored to the keypad's transparency.
				mPaint.setAlpha(255);
				// The paint style is saved and restored so keypad drawing keeps its own style.
				Paint.Style style = mPaint.getStyle();
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(0, 0, mDisplayScreenWidth, mDisplayScreenHeight, mPaint);
				mPaint.setStyle(style);	
				mPaint.setAlpha(mTransparent);
			}
			
		    canvas.drawBitmap(bm, posX, posY, null);
			// The matrix is cleared so the keypad is drawn in unscaled display coordinates.
			canvas.setMatrix(null);
			
			drawButtons(canvas);
			mHolder.unlockCanvasAndPost(canvas);
		}
	}
	
	public void onScreenUpdate(int[] values) 
	{
		SurfaceHolder surfaceHolder = getHolder();  
        Canvas canvas = surfaceHolder.lockCanvas();  
        if (canvas == null)
        	return;
        // Draws a WIDTH by HEIGHT block from the array at the origin, with no alpha and no
        // scaling. Unlike the Bitmap overload, it does not check mSurfaceReady and relies only on
        // the null canvas check.
        canvas.drawBitmap(values, 0, WIDTH, 0, 0, WIDTH, HEIGHT, false, null);  
        surfaceHolder.unlockCanvasAndPost(canvas);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		Log.d(LOG_TAG,"surface created");
		mSurfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		Log.d(LOG_TAG,"surface destroed");
		mSurfaceReady = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.d(LOG_TAG,"surfaceChanged w=" + width + " h=" + height);
	}
}
