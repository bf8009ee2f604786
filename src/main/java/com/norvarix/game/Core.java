/*
 * Connects the native emulator core to the Android display. The constructor registers this object
 * as ICore's event listener. start() launches a game thread that blocks in ICore.run and, in mode
 * 1, a consumer thread that waits for native frame events over a shared direct buffer. Screen
 * callbacks copy pixels into mBitmap, which onEventScreenInit must create first. The bitmap then
 * goes to EmuView or, through the main Handler, to an ImageView. The running and quit flags are
 * shared between the caller's thread and both worker threads.
 */
package com.norvarix.game;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class Core implements ICore.EventListener 
{

	/**
	 * Upper bounds for a frame. In mode 1 they size the shared buffer at 800*600*4 = 1,920,000
	 * bytes.
	 */
	public final static int VIDEO_WIDTH_MAX = 800;
	public final static int VIDEO_HEIGHT_MAX = 600;
	
	/**
	 * True only while ICore.run is executing on the game thread. pause and stop act only while it
	 * is set.
	 */
	private boolean mRunning = false;
	/**
	 * Set by the consumer thread. start() polls it so the game does not begin before frames can be
	 * received.
	 */
	private boolean mComsumerReady = false;
	/**
	 * Ends the consumer loop. It is set by stop() or when ICore.run returns, and is only checked
	 * between frame events.
	 */
	private boolean mQuit;
	
	protected Bitmap mBitmap;
	private ImageView mScreen;
	private EmuView mEmuView;
	private static final String LOG_TAG = "Core";
	
	private int mEmuMode; 
	private ByteBuffer mBb;
	private IntBuffer mIb;
	private String mCurrentRomFile;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that initialises this
	 * class. onEventScreenUpdate2 posts its view updates through it.
	 */
	public static final Handler mHandler = new Handler();
	
	private int mTotalFps;
	private long mStartTimeTicksInMs;
	
	public Core(ImageView img)
	{
		// ICore keeps a single listener, so the most recently constructed Core receives all native
		// callbacks.
		ICore.setListener(this);
		mScreen = img;
		mStartTimeTicksInMs = System.currentTimeMillis();
		mTotalFps = 0;
	}
	
	public void setEmuView(EmuView emuView)
	{
		mEmuView = emuView;
	}
	
	
	private int getEmuMode()
	{
		return Config.EMU_MODE;
	}
	
	public void start()
	{
		
		mEmuMode = getEmuMode();
		
		mComsumerReady = false;
		
		if (1 == mEmuMode)
		{
			// Sized for the largest frame at 4 bytes per pixel. It is direct so native code can
			// address it.
			final ByteBuffer bb = ByteBuffer.allocateDirect(VIDEO_WIDTH_MAX*VIDEO_HEIGHT_MAX*4);
			mBb = bb;
			// The IntBuffer view takes the byte order current when it is created, so the order
			// must be set before asIntBuffer.
			bb.order(ByteOrder.nativeOrder());
			final IntBuffer ib = bb.asIntBuffer();
			mIb = ib;
			
			mQuit = false;
			
			new Thread(
					new Runnable() 
					{
						public void run() 
						{		
							ICore.openNativeEvent(ib);
							
							while (mQuit == false)
							{
								// Set inside the loop, just before the blocking wait, so start()
								// returns only once the loop is actually running.
								mComsumerReady = true;
								ICore.getNextNativeEvent();
								// Each event is followed by a copy of the whole shared buffer into
								// the bitmap.
								onEventScreenUpdate(bb);
							}
							ICore.closeNativeEvent();
						}
					}
				).start();
			
			// wait until the frame consumer thread is running
			while (mComsumerReady == false)
			{
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException ie){}
			}
			
			
		}
			
		
		Thread game = new Thread( new Runnable() 
			{
				public void run() 
				{		
					mRunning = true;
					ICore.run();
					// Once run returns, the consumer loop exits after its next event.
					mQuit = true;
					mRunning = false;
				}
			}
		);
		game.start(); 
	}

	public boolean isRunning() 
	{
		return mRunning;
	}
	
	@Override
	public void onEventTest() 
	{
		Log.d(LOG_TAG, ">>> onEventTest fired");
	}

	@Override
	public void onEventFatal(int fatal) 
	{
		
	}

	@Override
	public void onEventQuit(int reason) 
	{
		
	}

	@Override
	public void onEventScreenInit(int width, int height)
	{
		// ARGB_8888 uses 4 bytes per pixel, which matches the 4-byte-per-pixel sizing of the
		// shared buffer. Every update path and saveGameScreen write into or read from this bitmap.
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Static, so frame counts from all instances add up toward the same 500-frame logging
	 * interval.
	 */
	static int fps_print_internal = 0;
	
	@Override
	public void onEventScreenUpdate(ByteBuffer screenBuffer)
	{
		if (mEmuView != null)
		{
			mBitmap.copyPixelsFromBuffer(screenBuffer);
			mEmuView.onScreenUpdate(mBitmap);
		}
		
		long delta = System.currentTimeMillis() - mStartTimeTicksInMs;
		mTotalFps++;
		
		fps_print_internal++;
		// Every 500 frames it logs an average since construction, using whole seconds. For
		// example, 5,000 frames over 100,500 ms gives 5000/100 = 50.
		if (fps_print_internal == 500)
		{
			fps_print_internal = 0;
			Log.i(LOG_TAG, ">>>FPS = " + mTotalFps/(delta/1000));
		}
	}

	@Override
	public void onEventScreenUpdate2(int left, int top, int width, int height, int[] pixels)
	{
		// Copies a width by height block with row stride width into the bitmap's top-left corner.
		mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		
		// The ImageView is changed on the Handler's thread, because this callback arrives from the
		// native side.
		mHandler.post(new Runnable() 
		{
			   public void run() 
			   {
				   mScreen.setImageBitmap(mBitmap);
				   mScreen.invalidate();
			   }
		});
	}
	
	//core engine API
	public boolean initialize(String datadir, String pname)
	{
		return ICore.initialize(datadir, pname, this.getEmuMode());
	}
	
	public void setOption(String option, String value)
	{
		ICore.setOption(option, value);
	}
	
	public void setOption(String option, boolean enabled)
	{
		// The boolean overload sends the strings "true" and "false" through the same string option
		// call.
		if (enabled)
			ICore.setOption(option, "true");
		else
			ICore.setOption(option, "false");
	}
	
	public void keyEvent(int keyCode, int on)
	{
		ICore.keyEvent(keyCode, on);
	}
	
	public void setKey(int key)
	{
		ICore.setKey(key);
	}
	
	public void reset()
	{
		ICore.reset();
	}
	
	public boolean loadROM(String rom)
	{
		mCurrentRomFile = rom;
		return ICore.loadROM(rom);
	}
	
	public boolean unloadROM()
	{
		mCurrentRomFile = "";
		return ICore.unloadROM();
	}
	
	public void pause()
	{
		if (mRunning)
			ICore.pause();
	}
	
	public void resume()
	{
		ICore.resume();
	}
	
	public void stop()
	{
		if (mRunning)
		{
			// mQuit is raised before the native stop so the consumer loop ends as well.
			mQuit = true;
			ICore.stop();
		}
	}
	
	public void clean()
	{
		ICore.clean();
	}
	
	public void save(String stateFile)
	{
		ICore.save(stateFile);
	}
	
	public void load(String stateFile)
	{
		ICore.load(stateFile);
	}
	
	public void soundOn()
	{
		ICore.soundOn();
	}
	
	public void soundOff()
	{
		ICore.soundOff();
	}
	
	public boolean getRomInfo(int n, RomInfo ri)
	{
		return ICore.getRomInfo(n, ri);
	}
	
	public int getSupportedGameCount()
	{
		return ICore.getSupportedGameCount();
	}
	
	public boolean getRomInfo(String rom, RomInfo ri)
	{
		return ICore.getRomInfo(rom, ri);
	}
	
	public static void sleepInMs(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException ie){}
	}
	
	public boolean saveGameScreen(String fileName)
	{
		// The default thumbnail is 120 by 80 pixels.
		return saveGameScreen(fileName, 120, 80);
	}
	
	public boolean saveGameScreen(String fileName, int w, int h)
	{
	    boolean ret = false; 
	    FileOutputStream fo = null;
	    try 
		{
				fo = new FileOutputStream(new File(fileName));
				Matrix matrix = new Matrix();
				// The width and height are scaled separately, so the aspect ratio is not kept. A
				// 384x224 frame scales by 0.3125 across and about 0.357 down.
				float scale_w = (float)w / mBitmap.getWidth();
				float scale_h = (float)h / mBitmap.getHeight();
				matrix.postScale(scale_w, scale_h);
				Bitmap bg = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),matrix, true);
				// PNG is lossless, so the quality value of 100 has no effect.
				boolean written = bg.compress(Bitmap.CompressFormat.PNG, 100, fo);
				fo.flush();
				fo.close();
				// Any exception, including having no screen bitmap yet, or a failed compress yields
				// false.
				ret = written;
		} 
		catch (Exception e) 
	    {
	    	
	    }
	    // A failed save closes its stream and leaves no empty or partial picture behind.
	    if (!ret && fo != null)
	    {
	    	try { fo.close(); } catch (Exception e) {}
	    	new File(fileName).delete();
	    }
	    return ret;
	}
}
