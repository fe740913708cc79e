/*
 * Keeps one shared registry mapping integer broadcast ids to listener lists. Registering adds a
 * listener at most once per id, unregistering removes it by identity, and sending calls each
 * listener of that id in registration order on the caller's thread with the same data object.
 */
package lb.android.shared.utils;

import java.util.ArrayList;
import java.util.TreeMap;

public class BroadcastManager {
	private static final BroadcastManager instance = new BroadcastManager();
	
	
	
	
	private TreeMap<Integer,ArrayList<BroadcastListener>> listeners = new TreeMap<Integer, ArrayList<BroadcastListener>>();
	private BroadcastManager(){
	}
	
	
	
	public interface BroadcastListener{
		void handleBroadcast(int broadcastId,Object data);
	}
	
	public static BroadcastManager getInstance(){
		return instance;
	}
	
	
	public void registerToBroadcast(int broadcastId,BroadcastListener act){
		
		ArrayList<BroadcastListener> el = listeners.get(broadcastId);
		if(el==null){
			listeners.put(broadcastId, new ArrayList<BroadcastListener>());
			el = listeners.get(broadcastId);
		}
		// Duplicates are judged by reference, so an equal but distinct listener object is still
		// added.
		for(BroadcastListener item:el){
			if(item == act) return;
		}
		
		el.add(act);
		
		
	}
	
	public void unregisterFromBroadcast(int broadcastId,BroadcastListener act){
		ArrayList<BroadcastListener> el = listeners.get(broadcastId);
		if(el!=null){
			int cnt = el.size();
			for(int i=0;i<cnt;i++){
				if(el.get(i)==act){
					el.remove(i);
					return;
				}
			}
		}
	}
	
	
	public void sendBroadcast(int broadcastId,Object data){
		ArrayList<BroadcastListener> el = listeners.get(broadcastId);
		// An id that was never registered has no list, so nothing is called.
		if(el!=null){
			for(BroadcastListener item:el){
				item.handleBroadcast(broadcastId, data);
			}
		}
	}
	
}
