package ls.android.lsengine2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Runs an LSGame on its own thread; the surface holder is the lock shared by frames, key handling
 * and save/restore.
 */
public class LSGameView extends SurfaceView implements SurfaceHolder.Callback {
	class LSGameThread extends Thread {
        /*
         * State-tracking constants
         */
        public static final int STATE_LOSE = 1;
        public static final int STATE_PAUSE = 2;
        public static final int STATE_READY = 3;
        public static final int STATE_RUNNING = 4;
        public static final int STATE_WIN = 5;
        
        private long mLastTime;
        private SurfaceHolder mSurfaceHolder;
        private int mMode;
        private boolean mRun = false;


        public LSGameThread(SurfaceHolder surfaceHolder, Context context) {
            // get handles to some important objects
            mSurfaceHolder = surfaceHolder;
            // This sets the enclosing view's mContext, read by SetGame and surfaceCreated, so the
            // view's constructor must build the thread first.
            mContext = context;

            mLastTime = System.currentTimeMillis();            
        }


        public void Pause() {
            synchronized (mSurfaceHolder) {
                if (mMode == STATE_RUNNING) SetState(STATE_PAUSE);
            }
        }
        
        public synchronized void RestoreState(Bundle savedState) {
            synchronized (mSurfaceHolder) {
                SetState(STATE_PAUSE);

                // Restore any game state            
                RestoreGameState(savedState);
            }
        }


        @Override
        public void run() {
            while (mRun) {
                Canvas c = null;
                try {
                    c = mSurfaceHolder.lockCanvas(null);
                    synchronized (mSurfaceHolder) {
                        long now = System.currentTimeMillis();

                        // After Unpause, mLastTime lies up to 100 ms ahead; those frames skip
                        // ticking, and the finally block still posts the locked canvas.
                        if (mLastTime > now) {
                            continue;
                        }                        
                        float timeDelta = ((float) (now - mLastTime)) / 1000.0f;
                        // Caps a step at about 1/15 s so a stall does not make the game jump.
                        if (timeDelta > 0.06666f) timeDelta = 0.06666f;
                        
                        // Update state
                        mGame.Tick(timeDelta);
                        
                     // Draw game board
	                    if (c != null) {
	                    	// Tick has already run even when lockCanvas returned null; only
	                    	// drawing is skipped.
	                    	mGame.Render(c);
	                    	mGame.DebugRender(c);
	                    }
                        
                        // The clock advances only after a completed frame.
                        mLastTime = now;
                    }
                } finally {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (c != null) {
                            mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            } 
        }

        /**
         * A null bundle is returned unchanged without saving.
         */
        public Bundle SaveState(Bundle map) {
            synchronized (mSurfaceHolder) {
                if (map != null) {
                    SaveGameState(map);
                }
            }
            return map;
        }
        
        public void SetRunning(boolean b) {
            mRun = b;
        }

        public void SetState(int mode) {
        	synchronized (mSurfaceHolder) {
        		SetState(mode, null);
        	}
        }

        public void SetState(int mode, CharSequence message) {
        }

        public void SetSurfaceSize(int width, int height) {
            synchronized (mSurfaceHolder) {
            }
        }
        
        public void Unpause() {
            // Move the real time clock up to now
            synchronized (mSurfaceHolder) {
                // Starting 100 ms ahead makes run() skip briefly, then measure the first step from
                // the resume instead of from the pause.
                mLastTime = System.currentTimeMillis() + 100;
            }
            SetState(STATE_RUNNING);
        }

        /**
         * Key handlers take the holder lock so input never interleaves with a Tick or Render.
         */
        boolean doKeyDown(int keyCode, KeyEvent msg) {
            synchronized (mSurfaceHolder) {
            	return mGame.OnKeyDown(keyCode, msg);
            }
        }
        
        boolean doKeyUp(int keyCode, KeyEvent msg) {
            synchronized (mSurfaceHolder) {
            	return mGame.OnKeyUp(keyCode, msg);
            }
        }        
    }
   protected Context mContext;
   protected LSGame mGame;
   private LSGameThread thread;

   public void SetGame(LSGame game) {
	   mGame = game;
	   mGame.SetResources(mContext.getResources());
	   mGame.SetAssets(mContext.getAssets());	   
	   mGame.SetContext(mContext);
   }
   
   

   public LSGameView(Context context, AttributeSet attrs) {
	   super(context, attrs);


       // register our interest in hearing about changes to our surface
       SurfaceHolder holder = getHolder();
       holder.addCallback(this);

       // create thread only; it's started in surfaceCreated()
       thread = new LSGameThread(holder, context);

       setFocusable(true); 
   }
   
   public LSGameThread getThread() {
	   return thread;
   }
   
   public Context GetContext() {
	   return mContext;
   }
   
   // HANDLE KEYBOARD
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent msg) {
	   Log.w("NoPockaj", "KeyPress: "+ keyCode);
	   return thread.doKeyDown(keyCode, msg);
   }
   
   @Override
   protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
       Log.w("NoPockaj", "ChangingFocus");   
       super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
   }

      
   @Override
   public boolean onKeyUp(int keyCode, KeyEvent msg) {
       return thread.doKeyUp(keyCode, msg);
   }   


   /**
    * Standard window-focus override. Notice focus lost so we can pause on focus
    * lost. e.g. user switches to take a call.
    */
   @Override
   public void onWindowFocusChanged(boolean hasWindowFocus) {
       // Losing focus pauses; regaining it does not unpause here.
       if (!hasWindowFocus)
           thread.Pause();
   }

   /**
    * Callback invoked when the Surface format or size has changed.
    */
   public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
	   thread.SetSurfaceSize(width, height);
   }

   /**
    * Callback invoked when the Surface has been created and is ready to be
    * used.
    */
   public void surfaceCreated(SurfaceHolder holder) {
	   // start the thread here so that we don't busy-wait in run()
       // waiting for the surface to be created
       if (thread.getState() == Thread.State.TERMINATED) {
           // A Thread can be started only once, so a fresh one replaces a thread ended by
           // surfaceDestroyed.
           thread = new LSGameThread(holder, this.mContext);
           thread.SetRunning(true);
    	   thread.start();
       } else {
    	   // First surface creation starts the thread built in the constructor.
    	   thread.SetRunning(true);
    	   thread.start();
       }
   }

   /**
    * Callback invoked when the Surface has been destroyed and must no longer be
    * touched. WARNING: after this method returns, the Surface/Canvas must never
    * be touched again!
    */
   public void surfaceDestroyed(SurfaceHolder holder) {
       // we have to tell thread to shut down & wait for it to finish, or else
       // it might touch the Surface after we return and explode
   	   boolean retry = true;
   	   // run() exits after its current frame; join is retried until it does, ignoring interrupts.
   	   thread.SetRunning(false);
       while (retry) {
           try {
        	   thread.join();
               retry = false;
            } catch (InterruptedException e) {
            }
        }
   }
   
   // Place to add game specific stuff
   public void RestoreGameState(final Bundle savedState) {
	   
   }
   
   public void SaveGameState(final Bundle map) {
	   
   }   
}
