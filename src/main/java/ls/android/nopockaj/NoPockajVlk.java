/*
 * Draws the player's catcher in one of four poses and reports the pose as a coop index. Tick in
 * NoPockajGame compares GetState with an egg's type to decide a catch, and OnTouch calls SetState.
 */
package ls.android.nopockaj;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import ls.android.lsengine2d.LSGame;

public class NoPockajVlk extends NoPockajGameObject
{
	/**
	 * These values equal the coop indices used as egg types, so a state matches the coop it
	 * catches from.
	 */
	public static int VLK_STATE_TOP_LEFT = 1;
	public static int VLK_STATE_BOTTOM_LEFT = 0;
	public static int VLK_STATE_TOP_RIGHT = 2;
	public static int VLK_STATE_BOTTOM_RIGHT = 3;
	
	private Bitmap mBitmap1;
	private Bitmap mBitmap2;
	private Bitmap mCurrentBitmap;
	
	protected int mState;

	public NoPockajVlk(LSGame game)
	{
        super(game);
        
        mBitmap1 = GetGame().GetBitmap(R.drawable.vlk1);
        mBitmap2 = GetGame().GetBitmap(R.drawable.vlk2);
        
        SetState(VLK_STATE_TOP_LEFT);
    }
	
	public void SetState(int state)
	{
		mState = state;
		
		// Bottom states use the second bitmap and top states the first.
		if (mState == VLK_STATE_BOTTOM_LEFT || mState == VLK_STATE_BOTTOM_RIGHT)
			mCurrentBitmap = mBitmap2;
		else
			mCurrentBitmap = mBitmap1;

        // Left states sit at world x 327 and right states at x 535, both at y 235.
        if (mState == VLK_STATE_BOTTOM_LEFT || mState == VLK_STATE_TOP_LEFT)
            SetPosition(327, 235);
        else
            SetPosition(535, 235);
	}
	
	public int GetState()
	{
		return mState;
	}
	
	@Override
    public void Render(Canvas canvas)
    {
		// Draw bitmap, mirrored for the right-side states
		
		if (IsHidden())
			return;
		
		// preScale after setTranslate flips the bitmap about its own left edge, so a mirrored
		// image extends leftward from the screen position.
		Matrix matrix = new Matrix();
		matrix.setTranslate(GetScreenX(), GetScreenY());
		
		if (mState == VLK_STATE_BOTTOM_RIGHT || mState == VLK_STATE_TOP_RIGHT) {
			matrix.preScale(-1, 1);
		}

		canvas.drawBitmap(mCurrentBitmap, matrix, null);
    }
}
