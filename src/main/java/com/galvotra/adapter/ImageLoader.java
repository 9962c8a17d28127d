package com.galvotra.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the gallery's previews off the UI thread, from http: or file: addresses, and keeps them in
 * memory and in a cache folder on external storage.
 */
public final class ImageLoader {
	private final Activity activity;
	private final File cacheDir;
	private final Map<String, Bitmap> memory = new HashMap<String, Bitmap>();
	/**
	 * At most two loads run at once, and further requests wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	ImageLoader(Activity activity, String cacheDir) {
		this.activity = activity;
		this.cacheDir = new File(Environment.getExternalStorageDirectory(), cacheDir);
	}

	/** Shows the image at the address in the view, now if it is cached, or once it has loaded. */
	void display(final String address, final ImageView view) {
		// The tag marks the address the view wants now. A recycled view gets a new tag before an
		// older load finishes.
		view.setTag(address);
		Bitmap cached;
		synchronized (memory) {
			cached = memory.get(address);
		}
		// The bitmap is set even when null, so a recycled view drops the previous face's preview
		// at once.
		view.setImageBitmap(cached);
		if (cached == null) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = load(address);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The row may show another face by now.
							if (address.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
		}
	}

	private Bitmap load(String address) {
		// The file is named by the address's hash in hex, so a hash of 255 gives "ff".
		File file = new File(cacheDir, Integer.toHexString(address.hashCode()));
		try {
			// A cached file is decoded without any network access.
			if (!file.exists()) {
				cacheDir.mkdirs();
				InputStream in = new URL(address).openStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				for (int read; (read = in.read(buffer)) != -1;) {
					out.write(buffer, 0, read);
				}
				out.close();
				in.close();
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				synchronized (memory) {
					memory.put(address, bitmap);
				}
			}
			return bitmap;
		} catch (Exception e) {
			// A failed download could leave a partial file that later loads would take as cached,
			// so it is removed.
			file.delete();
			return null;
		}
	}

	/** Empties the memory and file caches. */
	public void clear() {
		// Loads add to the map from executor threads, so every access locks it.
		synchronized (memory) {
			memory.clear();
		}
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
