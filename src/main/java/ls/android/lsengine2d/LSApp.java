/*
 * Hosts the engine as an Android activity. onCreate hides the title bar, optionally goes
 * fullscreen, hands the display size to the game, and links the game to its surface view as both
 * game and touch listener. It then initialises the game and the view's render thread. Lifecycle
 * callbacks hold a screen wake lock while in the foreground, pause the thread and game, and save
 * thread state, while key and menu events go to overridable capitalised hooks.
 */
package ls.android.lsengine2d;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

public class LSApp extends Activity {
	/**
	 * Nothing in this class assigns mGame or mGameView, so they must be set before onCreate uses
	 * them (an overridden PreInit runs early enough), or a NullPointerException follows.
	 */
	protected LSGame mGame;
	protected LSGameView mGameView;
	protected LSGameView.LSGameThread mGameThread;
    protected boolean mIsFullscreen = true;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	super.onCreateOptionsMenu(menu);
    	// Returning true keeps the menu shown; subclasses add items in OnCreateOptionsMenu.
    	this.OnCreateOptionsMenu(menu);
    	return true;
    }    

    public void OnCreateOptionsMenu(Menu menu) {
    }
    
    @Override 
    public boolean onOptionsItemSelected (MenuItem item) {
    	return this.OnOptionsItemSelected(item);
    }
    
    public boolean OnOptionsItemSelected(MenuItem item) { 
    	return false;
    }        
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Runs before the fullscreen check so an override can change mIsFullscreen; the base
        // version forces it to true.
        PreInit();
        
        if (mIsFullscreen) {
	        //Set full screen
	        getWindow().addFlags( LayoutParams.FLAG_FULLSCREEN);
	        //Drop the forced non-fullscreen flag
	        getWindow().clearFlags(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
        }        
        
        //Init Game class with resolution
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mGame.SetScreenSize(metrics.widthPixels, metrics.heightPixels);
        
        // Gives the game its resources, assets and context, which GetBitmap needs together with
        // the decode options built in Init.
        mGameView.SetGame(mGame);

        mGameView.setOnTouchListener(mGame);
        
        // Init game
        mGame.Init();
        

        mGameThread = mGameView.getThread();

        // A null bundle means a fresh start; otherwise the thread pauses and restores through the
        // view's RestoreGameState hook.
        if (savedInstanceState == null) {
            // we were just launched: set up a new game
            mGameThread.SetState(LSGameView.LSGameThread.STATE_READY);
            Log.w(this.getClass().getName(), "SIS is null");

        } else {
            // we are being restored: resume a previous game
            mGameThread.RestoreState(savedInstanceState);
            Log.w(this.getClass().getName(), "SIS is nonnull");

        }

        // set up a wake lock; it is acquired in onResume and released in onPause
        if (wl==null) {
            PowerManager p = (PowerManager) mGameView.GetContext().getSystemService(Context.POWER_SERVICE);
            wl = p.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "LSEngine");
        }        
    }

    private WakeLock wl;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	// The game sees keys first; unhandled ones fall to default activity handling.
    	if (mGame.OnKeyDown(keyCode, msg))
    		return true;
    	else	
    		return super.onKeyDown(keyCode, msg);
    }

    
    
    public void PreInit() {
    	mIsFullscreen = true;
    }
    
    
    
    public LSGame getGame()  {
		return mGame;
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    // Pause the game along with the activity
	    mGameView.getThread().Pause();
	    // Balances the acquire in onResume, so the lock is held only while the activity is
	    // resumed.
	    wl.release();
	    mGame.Pause();
	    Log.w("LSApp", "OnPause");
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        wl.acquire();
    }	

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // just have the View's thread save its state into our Bundle
        super.onSaveInstanceState(outState);
        // SaveState skips a null bundle and passes the rest to the view's SaveGameState hook.
        mGameThread.SaveState(outState);
        Log.w(this.getClass().getName(), "SIS called");
    }    	
}
