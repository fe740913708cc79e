/*
 * Counts lost lives in half-life units, capped at 6, and draws them as a row of icons growing
 * leftward; Tick flips a flag every half second so an unpaired half-life icon blinks.
 */
package ls.android.nopockaj;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import ls.android.lsengine2d.LSGame;
import ls.android.lsengine2d.LSGameObject;

public class NoPockajLives extends LSGameObject {
	private Bitmap mBitmap;
    private boolean mHalfLifeVisible;
    private int mLivesCount;
    private float mTimer;
	
	public NoPockajLives(LSGame game)
	{
        super(game);
        
        mBitmap = GetGame().GetBitmap(R.drawable.life);
        mLivesCount = 0;
        mTimer = 0;
    }


    public void Reset()
    {
    	mLivesCount = 0;
    }

    public void setCount(int cnt)
    {
        mLivesCount = cnt;
    }

    public int getCount()
    {
        return mLivesCount;
    }

    public void LifeLost(boolean halfLife)
    {
        // A half loss adds 1 and a full loss adds 2; count 5 plus a full loss gives 7, clamped to
        // 6.
        mLivesCount += (halfLife ? 1 : 2);
        if (mLivesCount > 6)
        	mLivesCount = 6;

        // Restarting the blink shows a new half-life icon at once.
        mTimer = 0;
        mHalfLifeVisible = true;
    }
    
    public int GetRemainingLivesCount()
    {
    	// Count 2 leaves 4 half-lives.
    	return 6 - mLivesCount;
    }
    
    @Override
    public void Tick(float timeDelta)
    {
    	mTimer += timeDelta;
    	// The leftover time past half a second is discarded.
    	if (mTimer > 0.5)
    	{
    		mTimer = 0;
    		mHalfLifeVisible = !mHalfLifeVisible;
    	}
    }

    @Override
    public void Render(Canvas canvas)
    {
        int left = 506;
        int top = 194;
        int lifeIncrement = 30;
        
        // each icon stands for two lost lives; an odd remainder blinks
        for (int i = 0; i < mLivesCount; i += 2)
        {
        	// With count 3, the icon for i=0 is always drawn at x 506, and the icon for i=2 is
        	// drawn at 476 only while the flag is set.
        	if (mLivesCount - i > 1 || mHalfLifeVisible)
        		canvas.drawBitmap(mBitmap, GetGame().WorldToScreenCoordX(left - i/2*lifeIncrement), GetGame().WorldToScreenCoordY(top), null);
        }
    }    
}
