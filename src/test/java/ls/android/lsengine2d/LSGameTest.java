/*
 * Checks LSGame's mapping between the 854×480 world and screens of several sizes, and that
 * LSGameView runs a game loop thread and passes keys to the game. Mapping tests build bare games
 * with only a screen size; the loop test launches the real activity.
 */
package ls.android.lsengine2d;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import ls.android.nopockaj.NoPockajApp;
import ls.android.nopockaj.NoPockajGame;
import ls.android.nopockaj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land")
public class LSGameTest {

	private static LSGame screen(int width, int height) {
		LSGame game = new LSGame();
		game.SetScreenSize(width, height);
		return game;
	}

	/**
	 * The tolerance of 1 absorbs integer rounding in each direction of the mapping.
	 */
	private static void assertRoundTrip(LSGame game, int x, int y) {
		assertEquals(x, game.ScreenToWorldCoordX(game.WorldToScreenCoordX(x)), 1);
		assertEquals(y, game.ScreenToWorldCoordY(game.WorldToScreenCoordY(y)), 1);
	}

	@Test
	public void worldAndScreenMapBothWaysOnEveryKindOfScreen() {
		// a listed ratio, the two ratios with their own offsets, and two enveloped screens
		int[][] screens = { {800, 480}, {1196, 768}, {800, 460}, {960, 480}, {1280, 1024} };
		for (int[] s : screens) {
			LSGame game = screen(s[0], s[1]);
			assertRoundTrip(game, 100, 50);
			assertRoundTrip(game, 700, 400);
		}

		LSGame wide = screen(960, 480);
		// On a screen wider than the world's ratio the world is centred: the left margin equals
		// the right one.
		assertEquals(80, wide.mEnvelopeX);
		int left = wide.WorldToScreenCoordX(0), right = wide.WorldToScreenCoordX(854);
		assertTrue(left > 0 && right < 960);
		assertEquals(left, 960 - right);

		LSGame high = screen(1280, 1024);
		// On a taller screen world y 0 and 480 land exactly 128 pixels in from the top and bottom
		// edges.
		assertEquals(128, high.mEnvelopeY);
		assertEquals(128, high.WorldToScreenCoordY(0));
		assertEquals(1024 - 128, high.WorldToScreenCoordY(480));
	}

	@Test
	public void surfaceRunsTheGameLoopAndKeysReachTheGame() throws Exception {
		NoPockajApp app = Robolectric.buildActivity(NoPockajApp.class).setup().get();
		LSGameView view = (LSGameView) app.findViewById(R.id.game_view);
		NoPockajGame game = (NoPockajGame) app.getGame();
		LSGameView.LSGameThread thread = view.getThread();

		thread.Unpause();	// the clock set 100 ms ahead: the loop waits for it, then ticks
		view.surfaceCreated(view.getHolder());
		// Polls up to 200 × 10 ms for the loop to advance game time.
		for (int i = 0; i < 200 && game.GetGameTime() == 0; i++)
			Thread.sleep(10);
		assertTrue(game.GetGameTime() > 0);
		// isAlive is checked right after, so surfaceDestroyed must wait for the thread to end
		// before returning.
		view.surfaceDestroyed(view.getHolder());
		assertFalse(thread.isAlive());

		// A game is started first so the MENU key has something to pause.
		game.StartNormal();
		view.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(NoPockajGame.STATE_PAUSED, game.getState());
	}
}
