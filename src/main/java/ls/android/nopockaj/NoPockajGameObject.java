/*
 * Narrows GetGame's return type so game objects reach NoPockajGame members without casting.
 */
package ls.android.nopockaj;

import ls.android.lsengine2d.LSGame;
import ls.android.lsengine2d.LSGameObject;

public class NoPockajGameObject extends LSGameObject {
	public NoPockajGameObject(LSGame game) {
        super(game);
    }
	
	@Override
	public NoPockajGame GetGame() {
    	return (NoPockajGame)super.GetGame();
    }
}
