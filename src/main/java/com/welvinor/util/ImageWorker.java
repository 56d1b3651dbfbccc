package com.welvinor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileDescriptor;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a stub picture in a view, then the bitmap a subclass makes from the data, made off the UI
 * thread and set on it. Work waits while paused (e.g. while a list flings). Null data, a null
 * bitmap, or a view that has since been given other data keeps what the view shows.
 */
public abstract class ImageWorker {
	private final Map<ImageView, Object> views = Collections.synchronizedMap(new WeakHashMap<ImageView, Object>());
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Object pauseLock = new Object();
	private boolean pauseWork = false;
	private int stubId;

	/**
	 * Decoding, at whatever size, is left to the subclass's processBitmap; this class keeps
	 * neither argument.
	 */
	public ImageWorker(Context context, int imageSize) {
	}

	protected abstract Bitmap processBitmap(Object data);

	public void setStubImage(int drawableId) {
		stubId = drawableId;
	}

	public int getStubId() {
		return stubId;
	}

	public void loadImage(final Object data, final ImageView view) {
		view.setImageResource(stubId);
		views.put(view, data);
		if (data == null)
			return;
		executor.submit(new Runnable() {
			@Override
			public void run() {
				synchronized (pauseLock) {
					while (pauseWork) {
						try {
							pauseLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (views.get(view) != data)
					return;
				final Bitmap bitmap = processBitmap(data);
				if (bitmap == null)
					return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (views.get(view) == data)
							view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	public void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			pauseWork = pause;
			if (!pause)
				pauseLock.notifyAll();
		}
	}

	/**
	 * Decodes the picture with the largest power-of-two sample size that keeps it at least
	 * width x height.
	 */
	public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height)
			options.inSampleSize *= 2;

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}
}
