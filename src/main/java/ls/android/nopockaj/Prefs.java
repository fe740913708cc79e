/*
 * Reads and writes the app's settings and game data in the default SharedPreferences. Each getter
 * reads one key and falls back to a default, and each save method opens an editor, writes its
 * values and commits synchronously. Keys come from string resources, except the current game,
 * which is stored as one JSON string under a literal key. getFirstRun both reads its flag and
 * clears it.
 */
package ls.android.nopockaj;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class Prefs {

	public static SharedPreferences get(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}
	
	public static boolean getFirstRun(Context ctx) {
		SharedPreferences p = get(ctx);
		// A missing key means the app has never run, so the default is true.
		boolean v = p.getBoolean(ctx.getString(R.string.pref_FirstRun), true);
		// The flag is cleared in the same call, so a second call returns false; callers should
		// read it once and keep the result.
		if(v) {
			// set not first run
			Editor e = p.edit();
			e.putBoolean(ctx.getString(R.string.pref_FirstRun), false);
			e.commit();
		}
		return v;
	}
	
	public static String getUserName(Context ctx) {
		SharedPreferences p = get(ctx);
		// Returns an empty string when no name has been saved.
		return p.getString(ctx.getString(R.string.pref_UserName), "");
	}
	
	public static void saveUserName(Context ctx, String name) {
		SharedPreferences p = get(ctx);
		Editor e = p.edit();
		e.putString(ctx.getString(R.string.pref_UserName), name);
		e.commit();
	}
	
	public static String getUserId(Context ctx) {
		SharedPreferences p = get(ctx);
		return p.getString(ctx.getString(R.string.pref_UserId), "");
	}
	
	public static void saveUserId(Context ctx, String uuid) {
		SharedPreferences p = get(ctx);
		Editor e = p.edit();
		e.putString(ctx.getString(R.string.pref_UserId), uuid);
		e.commit();
	}
	
	public static GameInfo getMaxGameInfo(Context ctx) {
		SharedPreferences p = get(ctx);
		GameInfo g = new GameInfo();
		// With nothing stored, every field reads as zero, giving an all-zero record with score 0.
		g.dateStart = p.getLong(ctx.getString(R.string.pref_GameStart),0);
		g.dateEnd = p.getLong(ctx.getString(R.string.pref_GameEnd),0);
		g.score = p.getInt(ctx.getString(R.string.pref_GameScore),0);
		return g;
	}
	
	public static void saveMaxGameInfo(Context ctx, GameInfo game) {
		SharedPreferences p = get(ctx);
		Editor e = p.edit();
		e.putLong(ctx.getString(R.string.pref_GameStart), game.dateStart);
		e.putLong(ctx.getString(R.string.pref_GameEnd), game.dateEnd);
		e.putInt(ctx.getString(R.string.pref_GameScore), game.score);
		e.commit();
	}
	
	public static void saveCurrentGame(Context ctx, NoPockajGame g) {
		SharedPreferences p = get(ctx);
		Editor e = p.edit();
		
		// Builds the whole game snapshot in memory first, then writes it as a single string.
		JSONObject o = new JSONObject();
		try {
			o.put("lives", g.mLives.getCount());
			o.put("stage", g.mStage);
			o.put("prevState", g.mPrevState);
			o.put("mGameStepLength", g.mGameStepLength);
			
			JSONArray a = new JSONArray();
			for(int i=0; i<g.mCoops.length; i++) {
				a.put(g.mCoops[i]);
			}
			o.put("coops", a);
			
			a = new JSONArray();
			for(int i=0; i<g.mCoopsUpdatesCounter.length; i++) {
				a.put(g.mCoopsUpdatesCounter[i]);
			}
			o.put("coopsUpdatesCounter", a);
			o.put("nextCoop", g.mNextEggAtCoop);
			o.put("nextCoopUpdate", g.mNextCoopUpdate);
			
			a = new JSONArray();
			// Eggs are stored in list order, each as an object holding its state and type.
			for(NoPockajEgg egg: g.mEggs) {
				JSONObject jEgg = new JSONObject();
				jEgg.put("state", egg.GetState());
				jEgg.put("type", egg.mType);
				a.put(jEgg);
			}
			o.put("eggs", a);
			
			o.put("concurentEggs", g.mConcurentEggs);
			o.put("score", g.mScore);
			o.put("mBrokenEggs_status", g.mBrokenEggs.getStatus());
			o.put("zajacHidden", g.mZajac.IsHidden());
			o.put("zajacTimer", g.mZajac.mTimer);
		} catch(Exception ex) {}
		
		// Each save replaces the previous snapshot under this fixed key.
		e.putString("savedGame", o.toString());
		e.commit();
	}
	
	public static boolean getShowIntro(Context ctx) {
		SharedPreferences p = get(ctx);
		// The intro is shown unless it has been turned off.
		return p.getBoolean(ctx.getString(R.string.pref_showIntro), true);
	}
	
	public static void saveShowIntro(Context ctx, boolean v) {
		SharedPreferences p = get(ctx);
		Editor e = p.edit();
		e.putBoolean(ctx.getString(R.string.pref_showIntro), v);
		e.commit();
	}
}
