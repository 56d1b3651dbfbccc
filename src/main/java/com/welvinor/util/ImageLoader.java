package com.welvinor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.welvinor.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures for image views off the UI thread and keeps them in a MemoryCache. A source is an
 * http(s) URL or a file path. A cached picture is set at once; an empty or failing source leaves
 * the view as it was. A picture is only set if the view still asks for it, since list rows are
 * reused.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";

	private final MemoryCache memoryCache = new MemoryCache();
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void displayImage(final String source, final ImageView view) {
		views.put(view, source);
		if (StringUtils.isEmpty(source))
			return;

		Bitmap cached = memoryCache.get(source);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}

		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(source);
				if (bitmap == null)
					return;
				memoryCache.put(source, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (source.equals(views.get(view)))
							view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap load(String source) {
		try {
			if (source.startsWith("http://") || source.startsWith("https://")) {
				HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
				try {
					return BitmapFactory.decodeStream(connection.getInputStream());
				} finally {
					connection.disconnect();
				}
			}
			return BitmapFactory.decodeFile(source);
		} catch (Exception e) {
			Logger.debugWithThrowable(TAG, "cannot load " + source, e);
			return null;
		}
	}
}
