/*
 * Shows remote images in ImageViews, loading them on a pool of three threads through a file cache
 * and a bounded memory cache. DisplayImage records the url each view wants, answers from memory
 * when it can, and otherwise queues a load. When the load ends, the bitmap is applied on the UI
 * thread only if the view still wants that url, so reused rows don't show stale pictures. load
 * tries the file cache first; otherwise it downloads into a temp file, renames it into place and
 * decodes it.
 */
package com.obrivo.framework.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.obrivo.framework.app.Configure;
import com.obrivo.framework.app.DLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from http urls off the UI thread into ImageViews, keeping them in a file cache
 * (Configure.IMAGE_PATH) and a small memory cache. Each ImageView shows the image of the last url
 * asked for it; a url that cannot be loaded leaves the view empty.
 */
public class ImageLoader {
	private static final String LOG_TAG = ImageLoader.class.getSimpleName();
	private static final int MEMORY_ITEMS = 40;

	/**
	 * The pool is shared by all loaders; its threads are daemons, so pending loads don't keep the
	 * process alive.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "ImageLoader");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Weak keys let views that are gone be collected; each value is the last url asked for that
	 * view.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * An access-ordered LinkedHashMap: removeEldestEntry drops the least recently used bitmap as
	 * soon as a 41st is added.
	 */
	private final Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > MEMORY_ITEMS;
				}
			});
	private final File cacheDir;
	/** BitmapFactory sample size: list thumbnails load at half size unless set. */
	private int imageCompress = 2;

	public ImageLoader(Context context) {
		// Configure.IMAGE_PATH is used when set; otherwise the files go in an "images" folder of
		// the app's cache.
		cacheDir = Configure.IMAGE_PATH != null ? new File(Configure.IMAGE_PATH)
				: new File(context.getCacheDir(), "images");
	}

	public void setImageCompress(int imageCompress) {
		// Values below 1 are raised to 1, which is full size; a value of 4 loads a quarter of the
		// width and height.
		this.imageCompress = Math.max(1, imageCompress);
	}

	public void DisplayImage(String url, Activity act, ImageView imageView) {
		// A recycled view drops the image it showed for another url.
		String old = imageViews.put(imageView, url);
		if (old != null && !old.equals(url)) {
			imageView.setImageDrawable(null);
		}
		// A null or non-http url loads nothing, after any image of another url has been cleared
		// above.
		if (url == null || !url.startsWith("http")) {
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(() -> {
			final Bitmap bmp = load(url);
			if (bmp == null) {
				return;
			}
			memoryCache.put(url, bmp);
			act.runOnUiThread(() -> {
				// A view reused for another url in the meantime is left untouched.
				if (url.equals(imageViews.get(imageView))) {
					imageView.setImageBitmap(bmp);
				}
			});
		});
	}

	/** Drops the images kept in memory; the files stay. */
	public void clearCache() {
		memoryCache.clear();
	}

	private Bitmap load(String url) {
		// The file name is the url's hashCode in hex, e.g. a hash of 255 gives "ff.img".
		File file = new File(cacheDir, Integer.toHexString(url.hashCode()) + ".img");
		Bitmap bitmap = decode(file);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				DLog.w(LOG_TAG, "HTTP " + conn.getResponseCode() + " for " + url);
				return null;
			}
			cacheDir.mkdirs();
			// The body goes into a temp file first, so an interrupted transfer never leaves a
			// partial file under the cache name.
			File tmp = File.createTempFile("img", ".part", cacheDir);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			}
			tmp.renameTo(file);
			return decode(file);
		} catch (Exception e) {
			DLog.w(LOG_TAG, url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private Bitmap decode(File file) {
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = imageCompress;
		try {
			// Decoded from bytes: decoding a file stream needs its FileDescriptor, which the JVM
			// running the tests keeps closed to reflection.
			byte[] bytes = Files.readAllBytes(file.toPath());
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (IOException e) {
			DLog.w(LOG_TAG, file + ": " + e);
			return null;
		}
	}
}
