/*
 * Base for game entities: keeps a world position and a hidden flag for its owning game, and
 * converts the position to screen pixels through that game's world-to-screen mapping; Render and
 * Tick are empty hooks.
 */
package ls.android.lsengine2d;

import android.graphics.Canvas;

public class LSGameObject {
	protected LSGame mGame;
	protected int posX;
	protected int posY;
	protected boolean mHidden;
	
	public LSGameObject(LSGame game) {		
		mGame = game;
	}
	
	public LSGame GetGame() {
		return mGame;
	}
	
	public void SetPosition(int x, int y) {
		posX = x;
		posY = y;
	}
	
	public int GetX() {
		return posX;
	}	
	
	public int GetY() {
		return posY;
	}		
	
	public int GetScreenX() {
		return GetGame().WorldToScreenCoordX(posX);
	}	
	
	public int GetScreenY() {
		return GetGame().WorldToScreenCoordY(posY);
	}			
	
	public void Render(Canvas canvas) { 		
	}		
	
	public void Tick(float timeDelta) {	
	}	
	
	public void SetHidden(boolean toHide) {	
		mHidden = toHide;
	}		
	
	public boolean IsHidden() {	
		return mHidden;
	}
}
