/*
 * Holds a game's shared state and default behaviour: screen geometry, resource access, bitmap
 * decode options, a random source and accumulated game time. LSApp sets the screen size and the
 * view supplies resources and context before Init builds the decode options, after which bitmaps
 * and sprite strips can be loaded and scaled to the screen. Each frame the render thread calls
 * Tick, then Render and DebugRender, while touches and keys arrive through OnTouch, OnKeyDown and
 * OnKeyUp. Paired world/screen conversions map world space onto the display using a scale factor,
 * a per-aspect-ratio horizontal offset and an optional centring envelope.
 */
package ls.android.lsengine2d;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class LSGame implements View.OnTouchListener {
	protected LSApp mApp;
	protected Resources mResources;
	protected AssetManager mAssets;
	protected Context mContext;
	protected BitmapFactory.Options defaultBitmapOptions;
	protected int mScreenWidth;
	protected int mScreenHeight;
	public float mScreenRatio;
	/**
	 * Screen-pixel margins that centre the virtual screen; they stay zero unless SetScreenSize
	 * falls back to the 800x480 envelope.
	 */
	public int mEnvelopeX = 0;
	public int mEnvelopeY = 0;
	/**
	 * Screen pixels per world unit, from height/480 or from the envelope fit.
	 */
	protected float mScaleFactor;
	protected float mGameTime;
	protected int mState;
	protected float defaultBitmapScale;
	protected float mTimeDelta;
	protected Paint mDebugPaint;
	public Random rand; 
	
	public LSGame() {
		
	}
	
	public void Init() {
		// Set bitmap options
		defaultBitmapOptions = new BitmapFactory.Options();
		defaultBitmapOptions.inDither = false;
		
		// Build.VERSION.SDK is a string, hence the parse; on newer levels inScaled is turned off
		// so decoding skips density scaling and only mScaleFactor resizes bitmaps.
		if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.CUPCAKE) {
			defaultBitmapOptions.inScaled = false;
		}	
		
		// Init random
		rand = new Random();
		
		// Set game time
		mGameTime = 0;
		
		// Init debug paint
		mDebugPaint = new Paint();
		mDebugPaint.setColor(Color.BLACK);
		mDebugPaint.setTextSize(20);					
	}
	
	public void SetResources(Resources resources) {
		mResources = resources;
	}	
	
	public void SetAssets(AssetManager assets) {
		mAssets = assets;
	}		
	
	public void SetContext(Context context) {
		mContext = context;
	}	
	
	public Context GetContext() {
		return mContext;
	}	
	
	public void SetApp(LSApp app) {
	    mApp = app;
	}   	
	
	public LSApp GetApp() {
		return mApp;
	}	
	
	public void SetScreenSize(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
		mScreenRatio = (float) width / height;
		mScaleFactor = mScreenHeight/480f;
		
		
		Log.i("LOSTBYETS", "Size: "+width+"x"+height);
		// Unknown ratio: emulate an 800x480 screen with an envelope
		if ((mScreenRatio != 1.6f) &&
		    (mScreenRatio != 0.625f) &&
		    (mScreenRatio != 1.7391304f) &&
		    (mScreenRatio != 0.6589786f) &&
		    (mScreenRatio != 1.7021277f) &&
		    (mScreenRatio != 0.64935064f) &&
		    (mScreenRatio != 1.7777778f) &&
		    (mScreenRatio != 0.5625f) &&
		    (mScreenRatio != 1.9047619f) &&
		    (mScreenRatio != 0.58441556f) &&
		    (mScreenRatio != 1.6611111f) &&
		    (mScreenRatio != 0.6020067f) &&
		    (mScreenRatio != 1.5572916f) &&
		    (mScreenRatio != 0.64214045f) &&
		    (mScreenRatio != 1.7066667f) &&
		    (mScreenRatio != 0.5859375f) &&
		    (mScreenRatio != 1.8550725f) &&
		    (mScreenRatio != 0.6147541f) &&
		    (mScreenRatio != 1.7777778f) &&
		    (mScreenRatio != 0.5625f) &&
		    (mScreenRatio != 1.7791667f) &&
		    (mScreenRatio != 0.5620609f) &&
		    (mScreenRatio != 1.6666666f) && // 5x3 <-
		    (mScreenRatio != 0.6f) && // 5x3 ->
		    (mScreenRatio != 1.5f) && // 3x2 <-
		    (mScreenRatio != 0.6666667f) && // 3x2 ->
		    (mScreenRatio != 0.75f) && // 3x4 ->
		    (mScreenRatio != 1.3333334f)) { // 3x4 <-
			
			// Reached when no listed ratio matched; float equality means a ratio even slightly off
			// a listed value lands here. The game then works on an 800x480 virtual screen with the
			// 5x3 ratio, so the X conversions apply the 5x3 offset of -27.
			mScreenRatio = 1.6666666f;
			mScreenWidth = 800;
			mScreenHeight = 480;			
			
			float currentRatio = (float) width / height;
			
				
			// Example 600x500: ratio 1.2 is narrower, so scale 600/800 = 0.75, height 360, leaving
			// 140 and a top margin of 70. Example 1000x500: ratio 2.0 is wider, so scale 500/480 ≈
			// 1.0417, width 833, leaving 167 and a left margin of 83.
			if (currentRatio < mScreenRatio) {
				// Too narrow		
				mScaleFactor = ((float) width)/800;
				int newHeight = (int) (mScreenHeight * mScaleFactor);
				
				int diff = height - newHeight;
				mEnvelopeY=diff/2;
			} else {
				// Too high
				mScaleFactor = ((float) height)/480;
				int newWidth = (int) (mScreenWidth * mScaleFactor);
				
				int diff = width - newWidth;
				mEnvelopeX=diff/2;
			}
			
		}
		
	}
	
	public int GetScreenWidth() {
		return mScreenWidth;
	}
	
	public int GetScreenHeight() {
		return mScreenHeight;
	}
	
	public Bitmap GetBitmap(int resid) {
		return GetBitmap(resid, true);
	}
		
	public Bitmap GetBitmap(int resid, boolean isScale) {
			Bitmap out;
			out= BitmapFactory.decodeResource(mResources, resid, defaultBitmapOptions);
			if (isScale) {
				if (mScaleFactor!=1) {
					// Example: a 100x50 image at scale 1.5 becomes 150x75; fractional pixels are
					// truncated.
					int newWidth = (int) (out.getWidth() *mScaleFactor);
					int newHeight = (int) (out.getHeight() *mScaleFactor);
					out = Bitmap.createScaledBitmap(out, newWidth, newHeight, true);
				}
			}
			return out;
	}	
	
	public Bitmap[] GetSpritesFromBitmap(int resid, int amount) {
		return GetSpritesFromBitmap(resid, amount, true);
	}
			
	public Bitmap[] GetSpritesFromBitmap(int resid, int amount, boolean isScale) {
		Bitmap[] out = new Bitmap[amount];
		Bitmap assetBitmap = BitmapFactory.decodeResource(mResources, resid, defaultBitmapOptions);
		
		// Split bitmap
		int fwSize = assetBitmap.getWidth()/amount;
		// Frames are cut left to right from a horizontal strip, each width/amount wide; width 130
		// and 4 frames give 32-pixel frames at 0, 32, 64 and 96, dropping the last 2 columns. An
		// amount of zero throws ArithmeticException at that division.
		for (int i=0;i<amount;i++) {
			out[i] = Bitmap.createBitmap(assetBitmap, fwSize*i, 0, fwSize, assetBitmap.getHeight());
			// Scale 
			if (isScale) {
				if (mScaleFactor!=1) {
					int newWidth = (int) (out[i].getWidth() *mScaleFactor);
					int newHeight = (int) (out[i].getHeight() *mScaleFactor);
					out[i] = Bitmap.createScaledBitmap(out[i], newWidth, newHeight, true);
				}
			}												
		}
		return out;
	}			
	
    public boolean OnKeyDown(int keyCode, KeyEvent msg) {
		return false;
	}
	
    public boolean OnKeyUp(int keyCode, KeyEvent msg) {
		return false;
	}		
    
    /**
     * The render thread calls this each frame with elapsed seconds capped near 0.067; the total
     * grows until ResetGameTime.
     */
    public void Tick(float timeDelta) {
    	mTimeDelta = timeDelta;
    	mGameTime+=timeDelta;
    }
    
    public float GetGameTime() {
    	return mGameTime;
    }
    
    public void ResetGameTime() {
    	mGameTime = 0;
    }
    

	/**
	 * Runs on the render thread after Tick while it holds the surface holder lock; the canvas is
	 * not cleared first, so an override should paint the whole frame.
	 */
	public void Render(Canvas canvas) {			
	}
	
	public void DebugRender(Canvas canvas) {			
	}
	
	/**
	 * LSApp registers this object as the view's touch listener; false from OnTouch leaves the
	 * event unconsumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return OnTouch(event);
    }		

	public boolean OnTouch(MotionEvent event) {
		return false;
	}
	
	/**
	 * Adds a per-ratio world offset before scaling and the left margin after; unlisted ratios get
	 * no offset. In the 1000x500 envelope case (offset -27, scale ≈ 1.0417, margin 83), world 100
	 * gives (100-27)*1.0417+83 ≈ 159.
	 */
	public int WorldToScreenCoordX(int coordX) {
		int tempCoordX = 0;
		if ((mScreenRatio == 1.7791667f) ||
		    (mScreenRatio == 0.5620609f)) {
			tempCoordX = 0;	
		} else if ((mScreenRatio == 1.6611111f) ||
		           (mScreenRatio == 0.6020067f)) {
			tempCoordX = -28;
		} else if ((mScreenRatio == 1.5572916f) ||
		           (mScreenRatio == 0.64214045f)) {
			tempCoordX = -50;			
		} else if ((mScreenRatio == 1.7391304f) ||
		           (mScreenRatio == 0.6589786f)) {
			tempCoordX = -10;			
		} else if ((mScreenRatio == 1.7021277f) ||
		           (mScreenRatio == 0.64935064f)) {
			tempCoordX = -17;
		} else if ((mScreenRatio == 1.6f) ||
		           (mScreenRatio == 0.625f)) {
			tempCoordX = -71;
		} else if ((mScreenRatio == 1.7066667f) ||
		           (mScreenRatio == 0.5859375f)) {
			tempCoordX = -17;
		} else if ((mScreenRatio == 1.8550725f) ||
		           (mScreenRatio == 0.6147541f)) {
			tempCoordX = -17;
		} else if ((mScreenRatio == 1.7777778f) ||
		           (mScreenRatio == 0.5625f)) {
			tempCoordX = 0;
		} else if ((mScreenRatio == 1.6666666f) || // 5x3 <-
				   (mScreenRatio == 0.6f)) { // 5x3 ->
			tempCoordX = -27;
		} else if ((mScreenRatio == 1.5f) || // 3x2 <-
		           (mScreenRatio == 0.6666667f)) { // 3x2 ->
			tempCoordX = -67;
		} else if ((mScreenRatio == 1.3333334f) || // 3x4 <-
		           (mScreenRatio == 0.75f)) { // 3x4 ->
			tempCoordX = -107;
		}
		return (int) ((coordX+tempCoordX)*mScaleFactor+mEnvelopeX);
	}	
	
	public int WorldToScreenCoordY(int coordY) {
		return (int) ((coordY)*mScaleFactor)+mEnvelopeY;
	}	
	
	/**
	 * Inverse of WorldToScreenCoordX; its offset table must match that one. Truncation can lose a
	 * unit: screen 159 gives (159-83)/1.0417+27 ≈ 99.96, cast to 99.
	 */
	public int ScreenToWorldCoordX(int coordX) {
		int tempCoordX = 0;
		if ((mScreenRatio == 1.7791667f) ||
			(mScreenRatio == 0.5620609f)) {
			tempCoordX = 0;
		} else if ((mScreenRatio == 1.6611111f) ||
				(mScreenRatio == 0.6020067f)) {
			tempCoordX = -28;
		} else if ((mScreenRatio == 1.5572916f) ||
				(mScreenRatio == 0.64214045f)) {
			tempCoordX = -50;
		} else if ((mScreenRatio == 1.7391304f) ||
				(mScreenRatio == 0.6589786f)) {
			tempCoordX = -10;
		} else if ((mScreenRatio == 1.7021277f) ||
				(mScreenRatio == 0.64935064f)) {
			tempCoordX = -17;
		} else if ((mScreenRatio == 1.6f) ||
				(mScreenRatio == 0.625f)) {
			tempCoordX = -71;
		} else if ((mScreenRatio == 1.7066667f) ||
				(mScreenRatio == 0.5859375f)) {
			tempCoordX = -17;
		} else if ((mScreenRatio == 1.8550725f) ||
				(mScreenRatio == 0.6147541f)) {
			tempCoordX = -17;
		} else if ((mScreenRatio == 1.7777778f) ||
				(mScreenRatio == 0.5625f)) {
			tempCoordX = 0;
		} else if ((mScreenRatio == 1.6666666f) || // 5x3 <-
				   (mScreenRatio == 0.6f)) { // 5x3 ->
			tempCoordX = -27;
		} else if ((mScreenRatio == 1.5f) || // 3x2 <-
				   (mScreenRatio == 0.6666667f)) { // 3x2 ->
			tempCoordX = -67;
		} else if ((mScreenRatio == 1.3333334f) || // 3x4 <-
		           (mScreenRatio == 0.75f)) { // 3x4 ->
			tempCoordX = -107;
		}		
		return (int) ((coordX - mEnvelopeX) / mScaleFactor - tempCoordX);
	}	
	
	public int ScreenToWorldCoordY(int coordY) {
		// Example: margin 70 and scale 0.75 map screen y 100 to (100-70)/0.75 = 40; touches in the
		// top margin give negative values.
		return (int) ((coordY- mEnvelopeY) / mScaleFactor);
	}		
	
	public Rect ScreenToWorldRect(Rect in) {
		return new Rect(ScreenToWorldCoordX(in.left),ScreenToWorldCoordY(in.top),
				        ScreenToWorldCoordX(in.right),ScreenToWorldCoordY(in.bottom));
	}	
	
	public Rect WorldToScreenRect(Rect in) {
		return new Rect(WorldToScreenCoordX(in.left),WorldToScreenCoordY(in.top),
		        WorldToScreenCoordX(in.right),WorldToScreenCoordY(in.bottom));		
	}
	
	public int getState() {
		return mState;
	}
	
	/**
	 * Hook called by LSApp.onPause after the render thread is paused and the wake lock released.
	 */
	public void Pause() {
		
	}
		

	public void saveCurrentGame() {
		
	}
	
	public void loadCurrentGame() {
		
	}
}
