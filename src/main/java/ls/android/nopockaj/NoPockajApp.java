/*
 * Android activity for the game: PreInit builds the layout, game view and game and wires the intro
 * popup's close button; the menu starts a normal or fast game or toggles sound; onPause keeps a
 * paused game or clears the saved one.
 */
package ls.android.nopockaj;

import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import ls.android.lsengine2d.LSApp;

public class NoPockajApp extends LSApp
{
	public static void logv(String msg)
	{
		Log.v("NoPockaj", msg);
	}

	@Override
	public void PreInit()
	{
		super.PreInit();

		// The layout must be set before findViewById, otherwise these lookups return null.
		setContentView(R.layout.main);
		mGameView = (NoPockajView)findViewById(R.id.game_view);
		mGame = new NoPockajGame();
		mGame.SetApp(this);

		findViewById(R.id.btnPopupClose).setOnClickListener(v -> {
			findViewById(R.id.frameIntro).setVisibility(View.GONE);
			// Only a checked box turns the intro off for later launches; without it the popup is
			// just hidden.
			if (((CheckBox)findViewById(R.id.checkBox1)).isChecked())
				Prefs.saveShowIntro(this, false);
		});
	}

	@Override
	public void OnCreateOptionsMenu(Menu menu)
	{
		// Each item's id is the same string resource that labels it, which the switch in
		// OnOptionsItemSelected matches on.
		menu.add(Menu.NONE, R.string.menu_start_normal, Menu.NONE, R.string.menu_start_normal);
		menu.add(Menu.NONE, R.string.menu_start_fast, Menu.NONE, R.string.menu_start_fast);
		menu.add(Menu.NONE, R.string.menu_sound, Menu.NONE, R.string.menu_sound)
			.setCheckable(true).setChecked(((NoPockajGame)mGame).SoundEnabled());
	}

	@Override
	public boolean OnOptionsItemSelected(MenuItem item)
	{
		NoPockajGame game = (NoPockajGame)mGame;
		switch (item.getItemId()) {
			case R.string.menu_start_normal:
				game.StartNormal();
				return true;
			case R.string.menu_start_fast:
				game.StartFast();
				return true;
			case R.string.menu_sound:
				game.ToggleSound();
				// Reads the setting back after toggling so the checkmark matches the game's actual
				// state.
				item.setChecked(game.SoundEnabled());
				return true;
		}
		return false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// LSApp.onPause has paused a game in progress: keep it for the next launch
		if (mGame.getState() == NoPockajGame.STATE_PAUSED)
			mGame.saveCurrentGame();
		else
			Prefs.get(this).edit().putString("savedGame", "").commit();
	}
}
