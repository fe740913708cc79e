/*
 * Launches NoPockajApp under Robolectric on an 854×480 landscape screen and checks what the player
 * sees and does: the intro popup, first-run flag, options menu, pausing and resuming by tap, key
 * and lifecycle, and saving a game across activity recreation. launch, game and touch are reused
 * by NoPockajGameTest. Preferences persist between launches within one test, which the intro and
 * save tests rely on.
 */
package ls.android.nopockaj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land")
public class NoPockajAppTest {

	/**
	 * Each call creates a new activity with its own game.
	 */
	static NoPockajApp launch() {
		return Robolectric.buildActivity(NoPockajApp.class).setup().get();
	}

	static NoPockajGame game(NoPockajApp app) {
		return (NoPockajGame) app.getGame();
	}

	// touches the screen where the world point (x, y) is drawn
	static void touch(NoPockajApp app, int x, int y) {
		NoPockajGame g = game(app);
		// World coordinates are converted to screen ones, so the targets match whatever scale the
		// game chose.
		app.findViewById(R.id.game_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				g.WorldToScreenCoordX(x), g.WorldToScreenCoordY(y), 0));
	}

	@Test
	public void launchShowsTheGameWaitingAndTheIntro() {
		NoPockajApp app = launch();
		Bitmap screen = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);

		assertTrue(app.findViewById(R.id.game_view) instanceof NoPockajView);
		assertEquals(NoPockajGame.STATE_PRE_START, game(app).getState());
		assertEquals(View.VISIBLE, app.findViewById(R.id.frameIntro).getVisibility());
		game(app).Render(new Canvas(screen));
		// Rendering in the pre-start state paints the opaque colour 0xFFEEEEDD at a corner of a
		// world-sized bitmap.
		assertEquals(0xFFEEEEDD, screen.getPixel(10, 10));
	}

	@Test
	public void introNeverAgainKeepsItHidden() {
		NoPockajApp app = launch();
		// Closing without the checkbox hides the intro only for this launch; the next launch shows
		// it again.
		app.findViewById(R.id.btnPopupClose).performClick();
		assertEquals(View.GONE, app.findViewById(R.id.frameIntro).getVisibility());
		assertEquals(View.VISIBLE, launch().findViewById(R.id.frameIntro).getVisibility());

		app = launch();
		((CheckBox) app.findViewById(R.id.checkBox1)).setChecked(true);
		app.findViewById(R.id.btnPopupClose).performClick();
		assertEquals(View.GONE, launch().findViewById(R.id.frameIntro).getVisibility());
	}

	@Test
	public void firstRunIsReportedOnce() {
		NoPockajApp app = launch();
		// Reading the flag consumes it: true on the first call, false after.
		assertTrue(Prefs.getFirstRun(app));
		assertFalse(Prefs.getFirstRun(app));
	}

	@Test
	public void menuStartsGamesAndTogglesSound() throws Exception {
		NoPockajApp app = launch();
		NoPockajGame game = game(app);
		Menu menu = new RoboMenu(app);
		// Menu items are found by string resource ids used as item ids.
		app.onCreateOptionsMenu(menu);

		app.onOptionsItemSelected(menu.findItem(R.string.menu_start_fast));
		assertEquals(NoPockajGame.STATE_RUNNING, game.getState());
		assertEquals(NoPockajGame.STEP_FAST, game.mGameStepLength, 0);
		app.onOptionsItemSelected(menu.findItem(R.string.menu_start_normal));
		assertEquals(NoPockajGame.STEP_NORMAL, game.mGameStepLength, 0);

		MenuItem sound = menu.findItem(R.string.menu_sound);
		// Sound starts enabled; selecting the item toggles both its check mark and the game.
		assertTrue(sound.isChecked());
		app.onOptionsItemSelected(sound);
		assertFalse(sound.isChecked());
		assertFalse(game.SoundEnabled());

		// The SoundPool is private, so reflection reaches it and Robolectric's shadow records each
		// playback.
		Field f = NoPockajGame.class.getDeclaredField("mSound");
		f.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) f.get(game));
		// One tick of 1.1 s lets an egg appear and play its move sound; the sound is picked by
		// adding the egg's type to egg_move1 and must have played at volume 0.
		game.Tick(1.1f);
		assertFalse(game.mEggs.isEmpty());
		assertEquals(0f, pool.getResourcePlaybacks(R.raw.egg_move1 + game.mEggs.get(0).GetType()).get(0).leftVolume, 0);
	}

	@Test
	public void pauseByTapMenuKeyAndLeavingThenTapResumes() {
		ActivityController<NoPockajApp> controller = Robolectric.buildActivity(NoPockajApp.class).setup();
		NoPockajApp app = controller.get();
		NoPockajGame game = game(app);
		// A tap at (700, 50) starts a normal game.
		touch(app, 700, 50);

		// A tap at the centre pauses a running game; a second tap resumes it.
		touch(app, 427, 240);
		assertEquals(NoPockajGame.STATE_PAUSED, game.getState());
		touch(app, 427, 240);
		assertEquals(NoPockajGame.STATE_RUNNING, game.getState());

		app.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(NoPockajGame.STATE_PAUSED, game.getState());
		// While paused, a tap anywhere, here a corner, resumes.
		touch(app, 10, 10);
		assertEquals(NoPockajGame.STATE_RUNNING, game.getState());

		// Leaving the activity pauses the game, and it stays paused after resume until tapped.
		controller.pause();
		assertEquals(NoPockajGame.STATE_PAUSED, game.getState());
		controller.resume();
		touch(app, 10, 10);
		assertEquals(NoPockajGame.STATE_RUNNING, game.getState());
	}

	@Test
	public void gameInProgressComesBackPausedAndFinishedOneDoesNot() {
		ActivityController<NoPockajApp> controller = Robolectric.buildActivity(NoPockajApp.class).setup();
		NoPockajGame game = game(controller.get());
		touch(controller.get(), 700, 50);
		// Ticks until the first egg is partway down its chute, so a moving egg is part of the
		// saved state.
		while (game.mEggs.isEmpty() || game.mEggs.get(0).GetState() < 2)
			game.Tick(1.1f);
		// LifeLost(true) adds one to the count, as the restored count of 1 below shows.
		game.mLives.LifeLost(true);
		game.mScore = 17;
		game.mGameStepLength = 0.94f;
		NoPockajEgg egg = game.mEggs.get(0);
		// Full teardown saves the game; the next launch must restore it paused with every changed
		// field.
		controller.pause().stop().destroy();

		controller = Robolectric.buildActivity(NoPockajApp.class).setup();
		NoPockajGame loaded = game(controller.get());
		assertEquals(NoPockajGame.STATE_PAUSED, loaded.getState());
		assertEquals(17, loaded.mScore);
		assertEquals(1, loaded.mLives.getCount());
		assertEquals(0.94f, loaded.mGameStepLength, 0.0001f);
		assertEquals(1, loaded.mEggs.size());
		assertEquals(egg.GetType(), loaded.mEggs.get(0).GetType());
		assertEquals(egg.GetState(), loaded.mEggs.get(0).GetState());
		touch(controller.get(), 10, 10);
		assertEquals(NoPockajGame.STATE_RUNNING, loaded.getState());

		// With the count at 5 the next miss ends the game; a finished game is not restored and the
		// next launch waits in pre-start.
		loaded.mLives.setCount(5);
		while (loaded.getState() != NoPockajGame.STATE_GAME_OVER)
			loaded.Tick(1.1f);
		controller.pause().stop().destroy();
		assertEquals(NoPockajGame.STATE_PRE_START, game(launch()).getState());
	}
}
