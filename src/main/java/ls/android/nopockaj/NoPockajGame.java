/*
 * Runs an egg-catching game on the LSGame engine: Init loads bitmaps, sounds and stored data,
 * SetScreenSize builds the touch areas, and the engine's Tick and Render calls drive play. Eggs
 * belong to four coops, and on each step Tick may spawn an egg and then advances the eggs of one
 * coop in round-robin order. An egg at the end of its coop scores through EggCaught when
 * NoPockajVlk's state equals the egg's coop, or costs a life at state 5. mState leaves
 * STATE_PRE_START through StartNormal or StartFast, turns to STATE_DEATH_ANIM or STATE_GAME_OVER
 * on a lost egg, and Pause sets STATE_PAUSED until the next tap.
 */
package ls.android.nopockaj;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;

import ls.android.lsengine2d.LSGame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoPockajGame extends LSGame
{
    private final static int SCORE_TEXT_LEFT = 480, SCORE_TEXT_TOP = 160;
	/**
	 * Base interval between egg steps; Tick multiplies mGameStepLength by mGameStepModifier, so a
	 * fast game starts at 0.6 instead of 1.0.
	 */
	public static final float STEP_NORMAL = 1.0f, STEP_FAST = 0.6f;

    public static final int
        STATE_PRE_START = 0,
        STATE_RUNNING = 1,
        STATE_DEATH_ANIM = 2,
        STATE_PAUSED = 3,
        STATE_GAME_OVER = 4
    ;

	public GameInfo maxGameInfo;
    public GameInfo gameInfo;

	private Bitmap mBackgroundImage;
	public ArrayList<NoPockajEgg> mEggs;
	public NoPockajBrokenEgg mBrokenEggs;
	private NoPockajVlk mVlk;
	public NoPockajLives mLives;
	public NoPockajZajac mZajac;

    /**
     * Difficulty stage read by EggCaught, from 0 up to 4; stage 4 keeps speeding up with no
     * further stage.
     */
    public int mStage;
    /**
     * Maximum eggs on screen at once; Tick spawns only while mEggs.size() is below it.
     */
    public int mConcurentEggs;
    public float mGameStepLength, mGameStepModifier = STEP_NORMAL;
	public int mScore;
    /**
     * State that a tap restores after a pause; Pause only ever stores STATE_RUNNING or
     * STATE_DEATH_ANIM here.
     */
    public int mPrevState;
	public int mNextEggAtCoop;
    /**
     * Coop whose eggs Tick advances on the next step, or -1 when every coop is empty.
     */
    public int mNextCoopUpdate;
    /**
     * Live egg count per coop, raised on spawn and lowered on catch; the round-robin in Tick skips
     * coops at 0.
     */
    public int[] mCoops;
    /**
     * Per coop, reset to 0 on a spawn and raised by 1 each time the coop is advanced; a coop
     * reading exactly 1 gets no new egg.
     */
    public float[] mCoopsUpdatesCounter;
    private float mCoopTimer;
	
	private Rect mNewNormalGameArea, mNewFastGameArea, mPauseArea;
	
	private Rect
        mTopLeftControlArea,
        mBottomLeftControlArea,
        mTopRightControlArea,
        mBottomRightControlArea;

	private Paint mScorePaint, mPauseTextPaint;
	
	private int
        mSoundEggCatch,
        mSoundEggDrop,
        mSoundGameOver
    ;

    private int[] mSoundEggMoves;
	
	private SoundPool mSound;
	private float mSoundVolume;
	
	public FrameLayout maxScoreFrame;
	
    @Override
    public void Init()
    {
    	super.Init();

    	mBackgroundImage = GetBitmap(R.drawable.background);

    	mVlk = new NoPockajVlk(this);
    	// Stays hidden until NewGame shows it, so no catcher is drawn before the first game.
    	mVlk.SetHidden(true);
    	    	
    	mEggs = new ArrayList<NoPockajEgg>();
    	mBrokenEggs = new NoPockajBrokenEgg(this);
    	
    	mScorePaint = new Paint();
    	mScorePaint.setColor(Color.BLACK);
    	mScorePaint.setTypeface(Typeface.createFromAsset(mAssets, "Fonts/DS-DIGIB.TTF"));
    	mScorePaint.setTextSize(40*mScaleFactor);

        // Copies font and size from mScorePaint, so it must follow the setup above.
        mPauseTextPaint = new Paint(mScorePaint);
        mPauseTextPaint.setTextAlign(Paint.Align.CENTER);

    	mLives = new NoPockajLives(this);
    	mZajac = new NoPockajZajac(this);

    	mState = STATE_PRE_START;

        mCoops = new int[4];
        mCoopsUpdatesCounter = new float[4];

        mSoundVolume = 0.8f;
    	// One stream only: catch, drop and game-over play at priority 2 and so win over the
    	// priority-1 egg-move sounds.
    	mSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mSoundEggCatch = mSound.load(mContext, R.raw.egg_catch, 1);
        mSoundEggDrop = mSound.load(mContext, R.raw.egg_drop, 1);
        mSoundGameOver = mSound.load(mContext, R.raw.game_over, 1);

        // Indexed by egg type, which equals the coop index, giving each coop its own move sound.
        mSoundEggMoves = new int[4];
        mSoundEggMoves[0] = mSound.load(mContext, R.raw.egg_move1, 1);
        mSoundEggMoves[1] = mSound.load(mContext, R.raw.egg_move2, 1);
        mSoundEggMoves[2] = mSound.load(mContext, R.raw.egg_move3, 1);
        mSoundEggMoves[3] = mSound.load(mContext, R.raw.egg_move4, 1);

        maxGameInfo = Prefs.getMaxGameInfo(mContext);
        maxScoreFrame = (FrameLayout)mApp.findViewById(R.id.frame);

        if (Prefs.getShowIntro(mContext)) {
        	showIntroPopup();
        }

        // Runs last because a saved game calls StartNormal or StartFast, which need the eggs list,
        // lives, NoPockajZajac and coop arrays created above.
        loadCurrentGame();
    }
    
    @Override
    public void SetScreenSize(int screenWidth, int screenHeight)
    {
    	super.SetScreenSize(screenWidth, screenHeight);

        // All rectangles are in world coordinates, the space OnTouch converts touches into.
        mTopLeftControlArea = new Rect(0, 250, 0+227, 250+112);
        mBottomLeftControlArea = new Rect(0, 362, 0+227, 362+118);
        mTopRightControlArea = new Rect(627, 250, 627+227, 250+112);
        mBottomRightControlArea = new Rect(627, 362, 627+227, 362+118);
        mNewNormalGameArea = new Rect(657, 0, 800, 96);
        mNewFastGameArea = new Rect(657, 96, 800, 160);
        // Overlaps the left and right control areas slightly; OnTouch tests controls first, so
        // while running those win.
        mPauseArea = new Rect(220, 50, 644, 430);
    }
    
    @Override
    public void Render(Canvas canvas)
    {
    	canvas.drawBitmap(mBackgroundImage, WorldToScreenCoordX(0), WorldToScreenCoordY(0), null);

        // A paused game shows only the background and pause text, hiding eggs and score.
        if (mState == STATE_PAUSED) {
            canvas.drawText("Paused", WorldToScreenCoordX(427), WorldToScreenCoordY(180), mPauseTextPaint);
            canvas.drawText("Tap anywhere", WorldToScreenCoordX(427), WorldToScreenCoordY(240), mPauseTextPaint);
            canvas.drawText("to continue", WorldToScreenCoordX(427), WorldToScreenCoordY(280), mPauseTextPaint);
        }
        else {
            for(NoPockajEgg egg: mEggs)
                egg.Render(canvas);

            mVlk.Render(canvas);
            mLives.Render(canvas);
            mBrokenEggs.Render(canvas);
            mZajac.Render(canvas);

            canvas.drawText(String.valueOf(mScore), WorldToScreenCoordX(SCORE_TEXT_LEFT), WorldToScreenCoordY(SCORE_TEXT_TOP), mScorePaint);
        }
    }

    @Override
    public void Tick(float timeDelta)
    {
    	super.Tick(timeDelta);

        if (mState == STATE_RUNNING) {
            // Time builds up until it passes the effective step; the timer then resets to 0, so
            // any surplus is dropped.
            mCoopTimer += timeDelta;
            // Captures the coop due this step before mNextCoopUpdate advances below.
            int updateCoopIndex = mNextCoopUpdate;
            if (mCoopTimer > mGameStepLength * mGameStepModifier) {
                if (mEggs.size() < mConcurentEggs && mCoopsUpdatesCounter[mNextEggAtCoop] != 1) {
                    NoPockajEgg egg = new NoPockajEgg(this, mNextEggAtCoop);
                    mEggs.add(egg);

                    mSound.play(mSoundEggMoves[egg.GetType()], mSoundVolume, mSoundVolume, 1, 0, 1.0f);
                    mCoopsUpdatesCounter[mNextEggAtCoop] = 0;
                    mCoops[mNextEggAtCoop]++;
                    // A coop that just went from empty to one egg is advanced this very step and
                    // becomes the round-robin position.
                    if (mCoops[mNextEggAtCoop] == 1)
                        updateCoopIndex = mNextCoopUpdate = mNextEggAtCoop;

                    mNextEggAtCoop = rand.nextInt(4);
                }

                // advance to the next non-empty coop, wrapping around once
                mNextCoopUpdate++;

                // Example: coops {0,2,0,1} and mNextCoopUpdate 1 give 2, empty, then 3, which
                // stops; next step 4 wraps, skips empty coop 0 and stops at 1.
                while (mNextCoopUpdate < 4 && mCoops[mNextCoopUpdate] == 0)
                    mNextCoopUpdate++;
                if (mNextCoopUpdate == 4) {
                    // Setting -1 and incrementing restarts the scan at 0; a second scan that finds
                    // nothing leaves -1.
                    mNextCoopUpdate = -1;
                    mNextCoopUpdate++;
                    while (mNextCoopUpdate < 4 && mCoops[mNextCoopUpdate] == 0)
                        mNextCoopUpdate++;
                    if (mNextCoopUpdate == 4)
                        mNextCoopUpdate = -1;
                }

                mCoopTimer = 0;
            } else {
                // No step this tick, so no coop is advanced, though every egg still gets its Tick.
                updateCoopIndex = -1;
            }

            if (updateCoopIndex < -1 || updateCoopIndex > 3) {
                int i = 10;
                i++;
            }

            // A coop that spawned and was advanced in the same step now reads 1, blocking another
            // spawn there until it is advanced again.
            if (updateCoopIndex != -1)
                mCoopsUpdatesCounter[updateCoopIndex] += 1;

            for (NoPockajEgg egg: mEggs) {
                if (egg.GetType() == updateCoopIndex) {
                    // Eggs at state 4 or more are at the end of their coop and must be checked for
                    // a catch before moving.
                    if (egg.GetState() >= 4) {
                        // A caught egg skips SetNextState and its Tick through continue; deleteMe
                        // removes it after the loop.
                        if (mVlk.GetState() == egg.GetType()) {
                            EggCaught(egg);
                            egg.deleteMe = true;
                            continue;
                        } else if (egg.GetState() == 5) {
                            mLives.LifeLost(!mZajac.IsHidden());
                            mEggs.clear();

                            for (int i = 0; i < 4; i++) {
                                mCoops[i] = 0;
                                mCoopsUpdatesCounter[i] = 0;
                            }

                            // True for types 0 and 1, the coops of the two left-side NoPockajVlk
                            // states.
                            mBrokenEggs.AddEgg(egg.GetType() == 0 || egg.GetType() == 1);
                            if (mLives.GetRemainingLivesCount() == 0) {
                                mState = STATE_GAME_OVER;

                                onGameOver();
                            } else {
                                mState = STATE_DEATH_ANIM;
                                mSound.play(mSoundEggDrop, mSoundVolume, mSoundVolume, 2, 0, 1.0f);
                            }

                            // The list was cleared inside the for-each, so iteration must stop;
                            // another next() would throw ConcurrentModificationException.
                            break;
                        }
                    }

                    // An egg not at the end, or at state 4 but missed, moves one state with its
                    // coop's sound.
                    egg.SetNextState();
                    mSound.play(mSoundEggMoves[egg.GetType()], mSoundVolume, mSoundVolume, 1, 0, 1.0f);
                }

                egg.Tick(timeDelta);
            }

            // Removal uses an explicit iterator after the loop because removing during the
            // for-each would throw.
            for (Iterator<NoPockajEgg> i = mEggs.iterator(); i.hasNext();)
                if (i.next().deleteMe)
                    i.remove();

            mZajac.Tick(timeDelta);
        }
        
        // The broken-egg animation runs only in STATE_DEATH_ANIM, while lives tick in both that
        // state and STATE_RUNNING.
        if (mState == STATE_DEATH_ANIM)
        	mBrokenEggs.Tick(timeDelta);
        
        if(mState == STATE_DEATH_ANIM || mState == STATE_RUNNING)
            mLives.Tick(timeDelta);        
    }

    private void EggCaught(NoPockajEgg egg)
    {
        mScore++;

        // Reaching a score of 200 or 500 restores lives through Reset.
        if (mScore == 200 || mScore == 500)
            mLives.Reset();

        // Keeps the coop's count equal to its live eggs so the round-robin can skip it once empty.
        mCoops[egg.GetType()]--;

        // Trace from a normal start (step 1.0, one egg): score 5 gives two eggs; 15 three eggs and
        // step 0.94; 25 four eggs and 0.88; 40 five eggs and 0.83.
        switch (mStage)
        {
            case 0:
                if (mScore == 5) {
                    mConcurentEggs++;
                    mStage++;
                }
                break;
            case 1:
                if (mScore == 15) {
                    mConcurentEggs++;
                    mGameStepLength -= 0.06f;

                    mStage++;
                }
                break;
            case 2:
                if (mScore == 25) {
                    mConcurentEggs++;
                    mGameStepLength -= 0.06f;

                    mStage++;
                }
                break;
            case 3:
                if (mScore == 40) {
                    mGameStepLength -= 0.05f;

                    mStage++;
                    mConcurentEggs++;
                }
                break;
            case 4:
                // Continuing the trace: scores 80 and 120 subtract 0.04 (0.79, 0.75), then 160,
                // 200 and on subtract 0.02 each.
                if (mScore % 40 == 0) {
                    if (mScore > 120)
                        mGameStepLength -= 0.02f;
                    else
                        mGameStepLength -= 0.04f;
                }
                break;
        }

        mSound.play(mSoundEggCatch, mSoundVolume, mSoundVolume, 2, 0, 1.0f);
    }

    /**
     * The board was emptied when the life was lost, so play resumes with no eggs.
     */
    public void DeathAnimFinished()
    {
    	mState = NoPockajGame.STATE_RUNNING;
    }

    /**
     * The step length is set before NewGame, which resets everything else but leaves step length
     * and egg limit alone.
     */
    public void StartNormal()
    {
    	mConcurentEggs = 1;
    	mGameStepLength = STEP_NORMAL;
    	
    	NewGame();
    	
    	mState = NoPockajGame.STATE_RUNNING;
    }

    public void StartFast()
    {
    	mGameStepLength = STEP_FAST;
    	mConcurentEggs = 1;
    	    	
    	NewGame();
    	
    	mState = NoPockajGame.STATE_RUNNING;
    }
    
    /**
     * Leaves mState to its callers; mNextCoopUpdate is not reset, but the first spawn into an
     * empty coop overrides it.
     */
    private void NewGame()
    {
    	mEggs.clear();
    	mBrokenEggs.Clear();
    	mVlk.SetHidden(false);
    	mZajac.Reset();
    	mLives.Reset();
    	
    	mScore = 0;
    	mStage = 0;
    	
        for (int i = 0; i < 4; i++) {
            mCoopsUpdatesCounter[i] = 0;
            mCoops[i] = 0;
        }
    	
    	mNextEggAtCoop = rand.nextInt(4);

        gameInfo = new GameInfo();
        // Seconds since the epoch; onGameOver records dateEnd the same way.
        gameInfo.dateStart = System.currentTimeMillis() / 1000;
    }

    @Override
    public void Pause()
    {
        // Only a live game pauses, so mPrevState never holds STATE_PAUSED.
        if (mState == STATE_RUNNING || mState == STATE_DEATH_ANIM) {
            mPrevState = mState;
            mState = STATE_PAUSED;
        }
    }

    @Override
    public void saveCurrentGame()
    {
        Prefs.saveCurrentGame(mContext, this);
    }

    @Override
    public void loadCurrentGame()
    {
        SharedPreferences pref = Prefs.get(mContext);
        // An empty string means no saved game, and nothing is loaded.
        String s = pref.getString("savedGame", "");
        SharedPreferences.Editor ed = pref.edit();

        if (!s.equals("")) {
            try {
                JSONObject obj = new JSONObject(s);

                // getInt truncates, so a stored value of 1.0 selects StartNormal and anything
                // below it StartFast; either call resets the board, and the exact float is reread
                // just below.
                mGameStepLength = obj.getInt("mGameStepLength");
                if (mGameStepLength == STEP_NORMAL)
                    StartNormal();
                else
                    StartFast();
                mGameStepLength = (float)obj.getDouble("mGameStepLength");

                mLives.setCount( obj.getInt("lives") );
                mStage = obj.getInt("stage");
                mPrevState = obj.getInt("prevState");
                mNextEggAtCoop = obj.getInt("nextCoop");
                mNextCoopUpdate = obj.getInt("nextCoopUpdate");

                // Restores the coop arrays element by element in saved order.
                JSONArray arr = obj.getJSONArray("coops");
                int k;
                if (arr.length() > 0) {
                    for (k = 0; k < arr.length(); k++)
                        mCoops[k] = arr.getInt(k);
                }

                arr = obj.getJSONArray("coopsUpdatesCounter");
                if (arr.length() > 0) {
                    for (k = 0; k < arr.length(); k++)
                        mCoopsUpdatesCounter[k] = (float)arr.getDouble(k);
                }

                arr = obj.getJSONArray("eggs");
                if (arr.length() > 0) {
                    for (k = 0; k < arr.length(); k++) {
                        JSONObject eggObj = arr.getJSONObject(k);
                        // Eggs are rebuilt from their coop type and saved state.
                        NoPockajEgg egg = new NoPockajEgg(this, eggObj.getInt("type"));
                        egg.SetState( eggObj.getInt("state") );
                        mEggs.add(egg);
                    }
                }

                mConcurentEggs = obj.getInt("concurentEggs");
                mScore = obj.getInt("score");
                mBrokenEggs.setStatus(obj.getInt("mBrokenEggs_status"));
                mZajac.SetHidden(obj.getBoolean("zajacHidden"));
                mZajac.mTimer = (float)obj.getDouble("zajacTimer");

                // The save is cleared only after a full parse; a JSONException skips this, keeping
                // the string and whatever fields were already set.
                ed.putString("savedGame", "");
                ed.commit();

                // A loaded game waits paused, and the first tap restores mPrevState.
                mState = STATE_PAUSED;

                NoPockajApp.logv("game loaded");
            } catch (JSONException e) {

            }
        }
    }

    @Override
    public boolean OnTouch(MotionEvent event)
    {
    	if (event.getAction() == MotionEvent.ACTION_DOWN)
    	{
            // A tap while paused only resumes and is consumed, so it cannot also move the catcher
            // or start a game.
            if (mState == STATE_PAUSED) {
                mState = mPrevState;
                return true;
            }

            int x = ScreenToWorldCoordX((int) event.getX());
    		int y = ScreenToWorldCoordY((int) event.getY());

            // Control areas work only while running; each moves NoPockajVlk to the coop index of
            // that corner.
            if (mState == STATE_RUNNING) {
                if (mTopLeftControlArea.contains(x, y)) {
                    mVlk.SetState(NoPockajVlk.VLK_STATE_TOP_LEFT);
                    return true;
                }
                if (mTopRightControlArea.contains(x, y)) {
                    mVlk.SetState(NoPockajVlk.VLK_STATE_TOP_RIGHT);
                    return true;
                }
                if (mBottomLeftControlArea.contains(x, y)) {
                    mVlk.SetState(NoPockajVlk.VLK_STATE_BOTTOM_LEFT);
                    return true;
                }
                if (mBottomRightControlArea.contains(x, y)) {
                    mVlk.SetState(NoPockajVlk.VLK_STATE_BOTTOM_RIGHT);
                    return true;
                }
            }

            // The new-game areas work in every other state, including game over and the death
            // animation, restarting at once.
            if (mNewNormalGameArea.contains(x, y)) {
                StartNormal();
                return true;
            }
            if (mNewFastGameArea.contains(x, y)) {
                StartFast();
                return true;
            }
            // Pausing still returns false, leaving the event unconsumed.
            if (mPauseArea.contains(x, y)) {
                Pause();
            }
    	}
    	
        return false;
    }
    
    public void ToggleSound()
    {
    	// Volume flips between 0.8 and 0; SoundEnabled reads the same field.
    	if (mSoundVolume == 0) {
    		mSoundVolume = 0.8f;
    	}
    	else {
    		mSoundVolume = 0;
    	}
    }

    public boolean SoundEnabled()
    {
    	return mSoundVolume != 0;
    }

    @Override
    public NoPockajApp GetApp()
    {
        return (NoPockajApp)mApp;
    }

    @Override
    public boolean OnKeyDown (int keyCode, KeyEvent msg)
    {
        // Menu key pauses; returning false leaves the key event to other handlers.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            Pause();
        return false;
    }

    public void onGameOver()
    {
        mSound.play(mSoundGameOver, mSoundVolume, mSoundVolume, 2, 0, 1.0f);

        gameInfo.dateEnd = System.currentTimeMillis() / 1000;
        gameInfo.score = mScore;

        // The best game is replaced only on a strictly higher score, so a tie keeps the earlier
        // record.
        if (maxGameInfo.score < gameInfo.score) {
            maxGameInfo = gameInfo;

            Prefs.saveMaxGameInfo(mContext, maxGameInfo);
        }
    }

    private void showMaxScoreWindow()
    {
        String userId = Prefs.getUserId(mContext);
        String userName = Prefs.getUserName(mContext);

        // With no stored user id, the nickname field and its label are hidden and the pay, close
        // and send controls are shown.
        if (userId.equals("")) {
            maxScoreFrame.findViewById(R.id.editNickname).setVisibility(View.GONE);
            maxScoreFrame.findViewById(R.id.textView2).setVisibility(View.GONE);
            maxScoreFrame.findViewById(R.id.paymentText).setVisibility(View.VISIBLE);
            maxScoreFrame.findViewById(R.id.btnPay).setVisibility(View.VISIBLE);
            maxScoreFrame.findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
            maxScoreFrame.findViewById(R.id.btnSend).setVisibility(View.VISIBLE);
        }

        EditText nick = (EditText)maxScoreFrame.findViewById(R.id.editNickname);
        nick.setText(userName);
    }

    private void showIntroPopup()
    {
        // Called from Init when the intro preference is set.
        mApp.findViewById(R.id.frameIntro).setVisibility(View.VISIBLE);
    }
}
