package ls.android.nopockaj;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import ls.android.lsengine2d.LSGame;

public class NoPockajBrokenEgg extends NoPockajGameObject
{
	// status: no broken egg, or one on the left or the right side
	private static final int STATUS_NONE = 0, STATUS_LEFT = 1, STATUS_RIGHT = 2;
	private static final float DEATH_ANIM_LENGTH = 2.0f;

	private Bitmap mBitmap;
	private int mStatus;
	private float mTimer;

	public NoPockajBrokenEgg(LSGame game)
	{
		super(game);

		mBitmap = GetGame().GetBitmap(R.drawable.egg_dropped);
		Clear();
	}

	public void AddEgg(boolean left)
	{
		setStatus(left ? STATUS_LEFT : STATUS_RIGHT);
	}

	public void Clear()
	{
		setStatus(STATUS_NONE);
	}

	public int getStatus()
	{
		return mStatus;
	}

	public void setStatus(int status)
	{
		mStatus = status;
		mTimer = 0;
	}

	@Override
	public void Tick(float timeDelta)
	{
		// the broken egg lies there for a while, then play goes on
		mTimer += timeDelta;
		if (mTimer > DEATH_ANIM_LENGTH) {
			Clear();
			GetGame().DeathAnimFinished();
		}
	}

	@Override
	public void Render(Canvas canvas)
	{
		if (mStatus == STATUS_NONE)
			return;

		int left = (mStatus == STATUS_LEFT) ? 240 : 574;
		canvas.drawBitmap(mBitmap, GetGame().WorldToScreenCoordX(left), GetGame().WorldToScreenCoordY(430), null);
	}
}
