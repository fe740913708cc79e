/*
 * Plays NoPockajGame through its rules by touching control areas and ticking one step at a time:
 * starting, moving the wolf, eggs stepping down and being caught, misses costing lives with the
 * hare halving the cost, game over with a kept best score, and stages that add eggs and speed.
 * Each test begins with a normal game started in startNormalGame.
 */
package ls.android.nopockaj;

import static ls.android.nopockaj.NoPockajAppTest.touch;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land")
public class NoPockajGameTest {
	// a world point inside each control area, by the wolf's state it gives
	private static final int[][] CONTROL = { {100, 400}, {100, 300}, {750, 300}, {750, 400} };

	private NoPockajApp app;
	private NoPockajGame game;

	@Before
	public void startNormalGame() {
		app = NoPockajAppTest.launch();
		game = NoPockajAppTest.game(app);
		touch(app, 700, 50);
	}

	private void step() {
		// A tick slightly longer than the step length makes every call pass at least one full
		// step.
		game.Tick(game.mGameStepLength + 0.01f);
	}

	private void moveWolf(int place) {
		touch(app, CONTROL[place][0], CONTROL[place][1]);
	}

	private NoPockajEgg firstEgg() {
		while (game.mEggs.isEmpty())
			step();
		return game.mEggs.get(0);
	}

	private void catchEgg() {
		moveWolf(firstEgg().GetType());
		int score = game.mScore;
		while (game.mScore == score)
			step();
	}

	private void missEgg(boolean hareShows) {
		// Indexes 0 and 1 are left areas and 2 and 3 right ones, so adding 2 mod 4 always puts the
		// wolf on the other side and the egg is missed.
		moveWolf((firstEgg().GetType() + 2) % 4);
		while (game.getState() == NoPockajGame.STATE_RUNNING) {
			// The hare's visibility is forced and its timer reset before every step, so it cannot
			// change on its own before the miss.
			game.mZajac.SetHidden(!hareShows);
			game.mZajac.mTimer = 0;
			step();
		}
	}

	@Test
	public void normalAndFastGamesStartFromTheirAreas() {
		assertEquals(NoPockajGame.STATE_RUNNING, game.getState());
		assertEquals(NoPockajGame.STEP_NORMAL, game.mGameStepLength, 0);
		// A tap at (700, 120) switches a running game to the fast step length.
		touch(app, 700, 120);
		assertEquals(NoPockajGame.STATE_RUNNING, game.getState());
		assertEquals(NoPockajGame.STEP_FAST, game.mGameStepLength, 0);
	}

	@Test
	public void eachControlAreaMovesTheWolfToCatchAtItsCoop() {
		for (int coop = 0; coop < 4; coop++) {
			moveWolf(coop);
			NoPockajEgg egg = new NoPockajEgg(game, coop);
			egg.SetState(4);
			game.mEggs.clear();
			game.mEggs.add(egg);
			game.mCoops[coop] = 1;
			game.mNextCoopUpdate = coop;
			// Each egg starts at state 4, one step from the wolf, as the only egg; one step must
			// add exactly one point, so the score reaches coop + 1.
			step();
			assertEquals(coop + 1, game.mScore);
		}
	}

	@Test
	public void eggStepsDownItsChuteAndIsCaughtAtTheWolf() {
		NoPockajEgg egg = firstEgg();
		moveWolf(egg.GetType());
		int state = egg.GetState(), x = egg.GetX();
		while (game.mScore == 0) {
			step();
			if (game.mScore == 0) {
				assertEquals(++state, egg.GetState());
				// Left chutes (types 0 and 1) move right and right chutes move left at each step.
				assertTrue(egg.GetType() < 2 ? egg.GetX() > x : egg.GetX() < x);
				x = egg.GetX();
			}
		}
		// The egg is caught after state 4 and removed, with no life lost.
		assertEquals(4, state);
		assertFalse(game.mEggs.contains(egg));
		assertEquals(0, game.mLives.getCount());
	}

	@Test
	public void missedEggCostsALifeOrHalfWhileTheHareShows() {
		missEgg(false);
		assertEquals(NoPockajGame.STATE_DEATH_ANIM, game.getState());
		assertEquals(2, game.mLives.getCount());
		assertTrue(game.mEggs.isEmpty());
		assertNotEquals(0, game.mBrokenEggs.getStatus());
		// 2.1 s passes the broken egg's 2 s display, which clears it and resumes play.
		game.Tick(2.1f);
		assertEquals(NoPockajGame.STATE_RUNNING, game.getState());
		assertEquals(0, game.mBrokenEggs.getStatus());

		missEgg(true);
		// With the hare showing a miss adds one instead of two, so the count goes from 2 to 3.
		assertEquals(3, game.mLives.getCount());
		assertEquals(3, game.mLives.GetRemainingLivesCount());
	}

	@Test
	public void lastLifeEndsTheGameAndKeepsOnlyABetterBest() {
		// A full miss adds two, so from 4 it ends the game and stores this score as best.
		game.mLives.setCount(4);
		game.mScore = 3;
		missEgg(false);
		assertEquals(NoPockajGame.STATE_GAME_OVER, game.getState());
		GameInfo best = Prefs.getMaxGameInfo(app);
		assertEquals(3, best.score);
		assertTrue(best.dateStart > 0 && best.dateEnd >= best.dateStart);

		// A new game ending with the lower score 2 leaves the stored best at 3.
		touch(app, 700, 50);
		game.mLives.setCount(4);
		game.mScore = 2;
		missEgg(false);
		assertEquals(NoPockajGame.STATE_GAME_OVER, game.getState());
		assertEquals(3, Prefs.getMaxGameInfo(app).score);
	}

	@Test
	public void stagesAddEggsAndSpeedAndLivesComeBackAt200() {
		// Each score is one below a stage boundary; a catch reaches it, where the expected egg
		// count and step length (e.g. 15 gives 3 eggs and 0.94 s) must apply.
		int[] scores = {4, 14, 24, 39};
		int[] eggs = {2, 3, 4, 5};
		float[] steps = {1.0f, 0.94f, 0.88f, 0.83f};
		for (int i = 0; i < scores.length; i++) {
			game.mScore = scores[i];
			catchEgg();
			assertEquals(eggs[i], game.mConcurentEggs);
			assertEquals(steps[i], game.mGameStepLength, 0.001f);
		}

		// Losing a full life then reaching a score of 200 must restore every lost life, bringing
		// the count back to 0.
		game.mLives.LifeLost(false);
		game.mScore = 199;
		catchEgg();
		assertEquals(0, game.mLives.getCount());
	}
}
