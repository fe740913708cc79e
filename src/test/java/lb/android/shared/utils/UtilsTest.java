/*
 * Checks three shared utilities under Robolectric: delivery by the BroadcastManager singleton,
 * ConnectionMonitor's reaction to system connectivity intents, and CachedImageLoader fetching from
 * a loopback server, then serving from its caches once that server is gone. Broadcasts sent
 * through a context are only delivered when the test idles the main looper, so every send is
 * followed by an idle before assertions.
 */
package lb.android.shared.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lb.android.shared.network.ConnectionMonitor;
import lb.android.shared.network.LoopbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * Records every broadcast in arrival order, with ids and payloads in parallel lists so index i
	 * of each belongs to the same call.
	 */
	static class Received implements BroadcastManager.BroadcastListener {
		final List<Integer> ids = new ArrayList<Integer>();
		final List<Object> data = new ArrayList<Object>();

		public void handleBroadcast(int broadcastId, Object data) {
			ids.add(broadcastId);
			this.data.add(data);
		}
	}

	@Test
	public void broadcastsReachOnlyRegisteredListeners() {
		BroadcastManager bm = BroadcastManager.getInstance();
		Received kept = new Received(), dropped = new Received();
		bm.registerToBroadcast(501, kept);
		// Registering the same listener twice must still deliver once: the assertion below expects
		// a single 501 entry.
		bm.registerToBroadcast(501, kept);
		bm.registerToBroadcast(501, dropped);
		bm.unregisterFromBroadcast(501, dropped);

		bm.sendBroadcast(501, "hello");
		// A different id must not reach a listener registered only for 501.
		bm.sendBroadcast(502, "other");
		assertEquals(List.of(501), kept.ids);
		assertEquals(List.of("hello"), kept.data);
		assertTrue(dropped.ids.isEmpty());
		// The manager is a singleton that outlives this test, so the listener is removed and
		// receives nothing sent by later tests.
		bm.unregisterFromBroadcast(501, kept);
	}

	/**
	 * Builds the intent the system sends on a network change; EXTRA_NO_CONNECTIVITY is the inverse
	 * of connected unless a caller overrides it.
	 */
	private static Intent connectivity(boolean connected, int type) {
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
		return new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
	}

	@Test
	public void connectionMonitorFollowsConnectivityBroadcasts() {
		Context context = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectionMonitor monitor = new ConnectionMonitor(context);
		context.registerReceiver(monitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		Received received = new Received();
		BroadcastManager.getInstance().registerToBroadcast(ConnectionMonitor.CM_WIFI_DISCONNECTED, received);
		BroadcastManager.getInstance().registerToBroadcast(ConnectionMonitor.CM_3G_CONNECTED, received);

		context.sendBroadcast(connectivity(false, ConnectivityManager.TYPE_WIFI));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(monitor.isConnected());

		context.sendBroadcast(connectivity(true, ConnectivityManager.TYPE_MOBILE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(monitor.connectedBy3g());
		assertFalse(monitor.connectedByWifi());
		// Both events must arrive, in this order, and no other registered id is recorded.
		assertEquals(List.of(ConnectionMonitor.CM_WIFI_DISCONNECTED, ConnectionMonitor.CM_3G_CONNECTED), received.ids);

		// wifi goes down while mobile data stays up
		context.sendBroadcast(connectivity(true, ConnectivityManager.TYPE_WIFI));
		// Wifi drops but EXTRA_NO_CONNECTIVITY is overridden to false, meaning another network is
		// still up, so the monitor must keep mobile data connected.
		context.sendBroadcast(connectivity(false, ConnectivityManager.TYPE_WIFI)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(monitor.connectedByWifi());
		assertTrue(monitor.connectedBy3g());
		assertEquals(ConnectionMonitor.CM_WIFI_DISCONNECTED, (int) received.ids.get(received.ids.size() - 1));
	}

	/**
	 * Gives null while the view shows no bitmap; the wait loop also checks the width, so a
	 * placeholder bitmap is not taken for the download.
	 */
	private static Bitmap shown(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void imageLoaderDownloadsThenServesFromItsDiskCache() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 7×5 image makes the decoded result easy to tell apart from the placeholder.
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		LoopbackServer server = new LoopbackServer(png.toByteArray());
		String url = server.url("/img/wolf.png");
		int backup = android.R.drawable.ic_delete;

		CachedImageLoader loader = new CachedImageLoader(activity, "NoPockaj", "images");
		ImageView view = new ImageView(activity);
		view.setTag(url);
		CountDownLatch loaded = new CountDownLatch(1);
		loader.DisplayImage(url, view, false, backup, img -> loaded.countDown());
		// The placeholder is set within DisplayImage, before any download finishes.
		assertEquals(backup, shadowOf(view.getDrawable()).getCreatedFromResId());
		assertTrue(loaded.await(10, TimeUnit.SECONDS));
		// The callback can fire before the bitmap reaches the view on the main thread, so this
		// polls up to 200 × 10 ms = 2 s, idling the looper each time.
		for (int i = 0; i < 200 && (shown(view) == null || shown(view).getWidth() != 7); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(5, shown(view).getHeight());
		assertEquals(7, shown(view).getWidth());
		loader.stopThread();
		server.server.stop(0);

		// With the server stopped, a 7-pixel-wide image can only come from a cache; the assertion
		// follows with no wait, so the cached image must be shown within the call.
		CachedImageLoader offline = new CachedImageLoader(activity, "NoPockaj", "images");
		ImageView again = new ImageView(activity);
		offline.DisplayImage(url, again, true, backup, null);
		assertEquals(7, shown(again).getWidth());

		// the memory cache's bitmap reclaimed by the garbage collector: read from disk again
		Field cache = CachedImageLoader.class.getDeclaredField("cache");
		// The private cache maps each URL to a SoftReference; clearing them all imitates the
		// garbage collector reclaiming the bitmaps.
		cache.setAccessible(true);
		for (SoftReference<?> ref : ((Map<String, SoftReference<?>>) cache.get(offline)).values())
			ref.clear();
		ImageView reloaded = new ImageView(activity);
		offline.DisplayImage(url, reloaded, true, backup, null);
		assertEquals(7, shown(reloaded).getWidth());

		// Once the caches are cleared and the server is down, only the placeholder can be shown.
		offline.clearCache();
		offline.DisplayImage(url, again, true, backup, null);
		assertEquals(backup, shadowOf(again.getDrawable()).getCreatedFromResId());
	}
}
