/*
 * Keeps a picture of the device's connectivity: the constructor takes a snapshot of the active
 * network, and onReceive updates it from CONNECTIVITY_ACTION broadcasts. Each Wi-Fi or mobile
 * change is also sent on through the BroadcastManager singleton as one of the CM_* codes. The
 * query methods combine the two flags.
 */
package lb.android.shared.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import lb.android.shared.utils.BroadcastManager;

public class ConnectionMonitor extends BroadcastReceiver {
	/**
	 * These codes are sent through BroadcastManager.sendBroadcast with a null payload.
	 */
	public static final int CM_WIFI_CONNECTED = 7001;
	public static final int CM_3G_CONNECTED = 7002;
	public static final int CM_WIFI_DISCONNECTED = 7003;
	public static final int CM_3G_DISCONNECTED = 7004;
	
	private BroadcastManager bm;
	/**
	 * This flag only means something when connected is true, and the query methods always check
	 * both.
	 */
	private boolean connectedWithWifi;
	private boolean connected;
	
	/**
	 * This sets the starting state so the query methods give real answers before any broadcast
	 * arrives.
	 */
	public ConnectionMonitor(Context context) {
		this.bm = BroadcastManager.getInstance();
		ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			this.connected = true;
			this.connectedWithWifi = (ni.getType() == ConnectivityManager.TYPE_WIFI);
		} else {
			this.connectedWithWifi = false;
			this.connected = false;
		}
	}
		
	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with other actions are ignored.
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			NetworkInfo aNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (aNetworkInfo.isConnected()) {
				// A mobile connection sends its code but leaves connectedWithWifi as it was.
				// Network types other than mobile and Wi-Fi send no code but still set connected.
				if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					this.bm.sendBroadcast(CM_3G_CONNECTED, null);
				} else if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					this.bm.sendBroadcast(CM_WIFI_CONNECTED, null);
					this.connectedWithWifi = true;
				}
				this.connected = true;
			} else {
				if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					this.bm.sendBroadcast(CM_3G_DISCONNECTED, null);
				} else if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					this.bm.sendBroadcast(CM_WIFI_DISCONNECTED, null);
					this.connectedWithWifi = false;
				}
				// After a disconnect, connected stays true when the system reports that another
				// network remains. Example: Wi-Fi drops while mobile is up, so noConnectivity is
				// false, connected stays true, connectedWithWifi becomes false, and
				// connectedBy3g() returns true.
				this.connected = !noConnectivity;
			}
		}
	}
	
	public boolean connectedByWifi() {		
		return this.connected && this.connectedWithWifi;
	}
	
	public boolean connectedBy3g() {
		// This is true for any connected state that is not Wi-Fi, not only mobile.
		return this.connected && !this.connectedWithWifi;
	}
	
	public boolean isConnected() {
		return this.connected;
	}

}
