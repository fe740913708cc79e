package ls.android.nopockaj;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import ls.android.lsengine2d.LSGame;

public class NoPockajEgg extends NoPockajGameObject
{
	// State 0 lies at the coop, state 5 at the end of the chute, next to the wolf
	private static final int LEFT_X = 70, STEP_X = 45, TOP_Y = 170, BOTTOM_Y = 280, STEP_Y = 15, EGG_WIDTH = 24;

	private Bitmap mBitmap;
	public int mType;
	protected int mState;
	public boolean deleteMe;

	public NoPockajEgg(LSGame game, int coop)
	{
		super(game);

		mBitmap = GetGame().GetBitmap(R.drawable.egg);
		mType = coop;
		SetState(0);
	}

	public int GetType()
	{
		return mType;
	}

	public int GetState()
	{
		return mState;
	}

	public void SetState(int state)
	{
		mState = state;

		// coops are numbered like the wolf's states; the right chutes mirror the left ones
		int x = LEFT_X + STEP_X * mState;
		if (mType == NoPockajVlk.VLK_STATE_TOP_RIGHT || mType == NoPockajVlk.VLK_STATE_BOTTOM_RIGHT)
			x = 854 - EGG_WIDTH - x;

		if (mType == NoPockajVlk.VLK_STATE_TOP_LEFT || mType == NoPockajVlk.VLK_STATE_TOP_RIGHT)
			SetPosition(x, TOP_Y + STEP_Y * mState);
		else
			SetPosition(x, BOTTOM_Y + STEP_Y * mState);
	}

	public void SetNextState()
	{
		SetState(mState + 1);
	}

	@Override
	public void Render(Canvas canvas)
	{
		canvas.drawBitmap(mBitmap, GetScreenX(), GetScreenY(), null);
	}
}
