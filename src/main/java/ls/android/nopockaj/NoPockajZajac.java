/*
 * Shows or hides a sprite at fixed world position 267,126 by toggling its visibility whenever an
 * accumulated timer passes 5. NoPockajGame passes its visibility to LifeLost and stores mTimer in
 * saved games.
 */
package ls.android.nopockaj;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import ls.android.lsengine2d.LSGame;

public class NoPockajZajac extends NoPockajGameObject
{	
	private Bitmap mBitmap;
	/**
	 * Public so loadCurrentGame can restore it.
	 */
	public float mTimer;
	
	public NoPockajZajac(LSGame game)
	{
		super(game);
        
        mBitmap = GetGame().GetBitmap(R.drawable.zajac);
        
        SetHidden(true);
        mTimer = 0;
	}

	@Override
    public void Render(Canvas canvas)
    {
    	if (IsHidden())
    		return;
    	
        canvas.drawBitmap(mBitmap, GetGame().WorldToScreenCoordX(267), GetGame().WorldToScreenCoordY(126), null);
    }
	
	@Override
    public void Tick(float timeDelta) {
		mTimer += timeDelta;
		// Restarts at 0 rather than carrying over the surplus.
		if (mTimer > 5)
		{
			mTimer = 0;
			SetHidden(!IsHidden());
		}
	}
	
	public void Reset()
	{
		mTimer = 0;
		SetHidden(true);
	}
}
