/*
 * Shows images in ImageViews by looking them up first in an in-memory map of soft-referenced
 * bitmaps, then in a disk cache directory, and only then queuing a download. Each image is keyed
 * by LBSecurity.CreateHash_MD5 of its URL, and that key is used both as the map key and as the
 * cache file name. A single background thread pops requests from a shared stack, downloads the
 * file, decodes it with downsampling, adds it to the memory map and posts it to the UI thread.
 * cacheSize is an estimate of the bytes held in memory, and onLowMemory uses it to trim the map.
 */
package lb.android.shared.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.zip.GZIPInputStream;

import lb.android.shared.security.LBSecurity;

public class CachedImageLoader {
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure, so an entry
	 * can still be present while its bitmap is gone.
	 */
	private final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * The default budget of 15 MiB is 15,728,640 bytes, and it is public so callers can change it.
	 */
	public  int maxCacheSize = 1024 * 1024 * 15;
	/**
	 * Increased by width*height*4 for each bitmap added, and lowered only by onLowMemory and
	 * clearCache.
	 */
	private int cacheSize = 0;
	PhotosQueue photosQueue = new PhotosQueue();
	/**
	 * Created here but started lazily by the first queuePhoto call.
	 */
	PhotosLoader photoLoaderThread = new PhotosLoader();
	private File cacheDir;
	/**
	 * Resource id used as a placeholder and as the failure image, replaced on every DisplayImage
	 * call.
	 */
	private int backupImage;

	public CachedImageLoader(Context context,String appName,String dataFolder){
		// The lower priority lets downloads yield to the UI thread.
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		
		// Uses a dataFolder subdirectory of the external app files dir when storage is mounted,
		// and falls back to the internal cache dir otherwise.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = context.getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
			cacheDir=new File(path,dataFolder);
		} else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		Log.d("CachedImageLoader","Cache dir: "  +cacheDir);
		RemoveOldFiles();
	}
	
	/**
	 * Removes entries until the estimate is below half the budget, for example below 7,864,320
	 * bytes with the default. Entries go in map iteration order, not by age.
	 */
	public synchronized void onLowMemory(){
		Log.d("CachedImageLoader","onLowMemory, releasing part of cache");
		// Keys are copied first because removing from the map while iterating its keySet would
		// throw ConcurrentModificationException.
		ArrayList<String> arr=new ArrayList<String>();
		for(String key : cache.keySet()){
			if(cacheSize < maxCacheSize/2)
				break;
			arr.add(key);
		}
		for(String key : arr){
			if(cacheSize < maxCacheSize/2)
				break;
			SoftReference<Bitmap> ref = cache.get(key);
			if(ref != null){
				Bitmap bmp = ref.get();
				// the bitmap may already have been reclaimed by the garbage collector
				if(bmp != null)
					cacheSize -= bmp.getHeight() * bmp.getWidth() * 4;
				cache.remove(key);
			}
		}
		
	}
	
	private synchronized void AddToCache(String key,Bitmap data){
		if(data!=null){
			// approximate size of an ARGB_8888 bitmap
			int dataSize = data.getWidth()*data.getHeight()*4;
			
			
			if(cacheSize+dataSize>maxCacheSize)
				onLowMemory();
			
			cacheSize+= dataSize;
				
			cache.put(key, new SoftReference<Bitmap>(data));
			
			
			
		}
	}

	/**
	 * Deletes cache files whose last-modified time is more than 259,200,000 ms before now.
	 */
	public void RemoveOldFiles() {
		
		// files older than three days
		long lastAcceptableTime = new Date().getTime() - 1000l * 3600l * 24l * 3l;
		
		String[] files = cacheDir.list();
		

		for (String fileName : files) {
			File f = new File(cacheDir, fileName);
			
			if(f.lastModified() < lastAcceptableTime)
				f.delete();
		}
	}

	public void DisplayImage(String url,ImageView imageView,ImageLoadedListener listener){
		DisplayImage(url,imageView,false,0,listener);
	}
	
	/**
	 * Checks memory first, then disk, then the network, and downloads only when noDownload is
	 * false.
	 */
	public void DisplayImage(String url,ImageView imageView,boolean noDownload,int backupImage,ImageLoadedListener listener) {
		this.backupImage = backupImage;
		
		String hash = LBSecurity.CreateHash_MD5(url);
		
		
		
		
		
		
		// If the soft reference was cleared, the lookup falls through to the disk search.
		if (cache.containsKey(hash)) {
			SoftReference<Bitmap> ref = cache.get(hash);
			Bitmap cached = ref == null ? null : ref.get();
			Log.d("CachedImageLoader","Found image in cache " +url.substring(url.lastIndexOf("/")));
			if (cached != null) {
				if(listener!=null)
					listener.imageLoaded(cached);
				Log.d("CachedImageLoader","Setting bitmap from cache " +url.substring(url.lastIndexOf("/")));
				imageView.setImageBitmap(cached);
				return;
			}
		}
		// Scans the directory for a file whose name equals the hash.
		String[] files = cacheDir.list();
		for (String fileName : files) {
			
			Log.d("CachedImageLoader","Searching on sd card " +url.substring(url.lastIndexOf("/")));
			
			
			if (fileName.equals(hash)) {
				File f = new File(cacheDir, fileName);
				Bitmap b = decodeFile(f);
				// The file name equals the hash, so it is cached under the same key that the
				// memory lookup uses.
				AddToCache(fileName, b);
				Log.d("CachedImageLoader","Found on sd card " +url.substring(url.lastIndexOf("/")));
				
				if(listener!=null)
					listener.imageLoaded(b);
				imageView.setImageBitmap(b);
				return;
			}
		}
		
		

		Log.d("CachedImageLoader","Didn't find image " +url.substring(url.lastIndexOf("/")));
		// The placeholder is shown right away while the download is pending.
		imageView.setImageResource(backupImage);
		if (!noDownload) {
			Log.d("CachedImageLoader","Added to queue " +url.substring(url.lastIndexOf("/")));
			
			queuePhoto(url, imageView,listener);
		}
			

	}

	private void queuePhoto(String url, ImageView imageView,ImageLoadedListener listener) {
		PhotoToLoad p = new PhotoToLoad(url, imageView,listener);
		// Clean drops older pending requests for the same view so it only receives its latest URL.
		// The push puts new requests on top so the newest is served first, and notifyAll wakes the
		// worker waiting in run.
		synchronized (photosQueue.photosToLoad) {
			photosQueue.Clean(imageView);
			photosQueue.photosToLoad.push(p);
			photosQueue.photosToLoad.notifyAll();
		}

		// Thread.start may only be called once, so the thread is started only while it is still
		// NEW.
		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();
	}

	/**
	 * Runs on the worker thread and reuses the disk file if one exists. On any exception it
	 * deletes the partial file and returns null.
	 */
	private Bitmap getBitmap(String url) {
		String filename = LBSecurity.CreateHash_MD5(url);
		File f = new File(cacheDir, filename);

		
		Bitmap b = decodeFile(f);
		if (b == null) {
			try {
				InputStream is = new URL(url).openStream();
				
				URLConnection con=new URL(url).openConnection();
				String contentEncoding = con.getContentEncoding();
				// Wraps the stream when the server reports gzip content encoding.
				if(contentEncoding!=null && contentEncoding.equalsIgnoreCase("gzip")) is = new GZIPInputStream(is);

				OutputStream os = new FileOutputStream(f);

				try {
					Utils.CopyStream(is, os);
				} finally {
					is.close();
					os.close();
				}

				b = decodeFile(f);
				if(b==null)
					Log.w("CachedImageLoader","Failed to load " +url);
				
			} catch (Exception ex) {
				ex.printStackTrace();
				f.delete();
				return null;
			}

		}
		
		
		
		
		
		
		
		return b;

	}

	/**
	 * Decodes twice, first reading only the bounds and then decoding with a sample size. It
	 * returns null if the file does not exist.
	 */
	private Bitmap decodeFile(File f) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			final int REQUIRED_WIDTH = 2000;
			final int REQUIRED_HEIGHT = 2000;
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			int scale = 1;

			// halve the dimensions until both fall below the limit
			while (true) {
				if (width_tmp < REQUIRED_WIDTH && height_tmp < REQUIRED_HEIGHT)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);

		} catch (FileNotFoundException e) {
					}
		return null;
	}
	
	/**
	 * The worker exits either from wait with InterruptedException or at the interrupted check at
	 * the end of a pass.
	 */
	public void stopThread() {
		photoLoaderThread.interrupt();
	}


	/**
	 * Empties the memory map and deletes every file in the cache directory.
	 */
	public synchronized void clearCache() {
		cache.clear();
		cacheSize = 0;
		
		File[] files = cacheDir.listFiles();
		for (File f : files)
			f.delete();
	}

	class PhotosQueue {
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		public void Clean(ImageView image) {
			// The index advances only when nothing is removed, because remove shifts the later
			// elements down.
			for (int j = 0; j < photosToLoad.size();) {
				if (photosToLoad.get(j).imageView == image)
					photosToLoad.remove(j);
				else
					++j;
			}
		}
	}

	class PhotosLoader extends Thread {
		public void run() {
			try {
				while (true) {
					synchronized (photosQueue.photosToLoad) {
						if (photosQueue.photosToLoad.size() == 0)
							photosQueue.photosToLoad.wait();
					}
					if (photosQueue.photosToLoad.size() != 0) {
						PhotoToLoad photoToLoad;
						synchronized (photosQueue.photosToLoad) {
							photoToLoad = photosQueue.photosToLoad.pop();
						}
						
						Log.v("CachedImageLoader","Loading from web " +photoToLoad.url.substring(photoToLoad.url.lastIndexOf("/")));
						
						
						Bitmap bmp = getBitmap(photoToLoad.url);
						
						// AddToCache ignores a null bitmap, so failed downloads are not stored.
						AddToCache(LBSecurity.CreateHash_MD5(photoToLoad.url), bmp);
						// Callers are expected to set the view's tag to the URL. A recycled view
						// tagged with another URL is skipped.
						Object tag = photoToLoad.imageView.getTag();
						
						Log.v("CachedImageLoader","Tag check " +tag);
						Log.v("CachedImageLoader","Url check " +photoToLoad.url);
						
						// only show the image if the view still expects this url
						if (tag != null && ((String) tag).equals(photoToLoad.url)) {
							
							Log.v("CachedImageLoader","Showing from web " +photoToLoad.url.substring(photoToLoad.url.lastIndexOf("/")));
							
							
							
							BitmapDisplayer bd = new BitmapDisplayer(bmp,photoToLoad.imageView);
							
							// The view must be updated on the UI thread, which is reached through
							// its context cast to Activity.
							Activity a = (Activity) photoToLoad.imageView.getContext();
							if(photoToLoad.listener!=null)
								photoToLoad.listener.imageLoaded(bmp);
							a.runOnUiThread(bd);
							
							
						}
					}
					// Thread.interrupted also clears the interrupt flag.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	private class PhotoToLoad {
		public String url;
		public ImageView imageView;
		public ImageLoadedListener listener;

		public PhotoToLoad(String url, ImageView imageView,ImageLoadedListener listener) {
			this.url = url;
			this.imageView = imageView;
			this.listener = listener;
		}
	}

	/**
	 * Runs on the UI thread and shows backupImage when the download produced no bitmap.
	 */
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;

		public BitmapDisplayer(Bitmap bitmap, ImageView imageView) {
			this.bitmap = bitmap;
			this.imageView = imageView;
		}

		public void run() {
			if (bitmap != null){
				Log.d("CachedImageLoader","Setting bitmap");
				imageView.setImageBitmap(bitmap);
			}
			else{
				Log.d("CachedImageLoader","Setting backup bitmap");
				imageView.setImageResource(backupImage);
			}
				
		}
	}
	
	/**
	 * Called on the caller's thread for memory and disk hits, and on the worker thread for
	 * downloaded images.
	 */
	public interface ImageLoadedListener{
		public void imageLoaded(Bitmap img);
	}
}
