/*
 * A Runnable that runs on a worker thread. It fetches and decodes the URL, then posts to the main
 * looper, the thread where the ImageView may be touched, to set the bitmap and notify the
 * listener.
 */
package com.privilin.cube4s.utils.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 在后台线程下载一张网络图片, 回到主线程显示到ImageView上, 然后回调 OnCompleteListener。
 */
public class SmartImageTask implements Runnable {

	public interface OnCompleteListener {
		void onComplete();
	}

	/**
	 * A single handler on the main looper, shared by all tasks.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final String url;
	private final ImageView imageView;
	private final OnCompleteListener listener;

	public SmartImageTask(String url, ImageView imageView, OnCompleteListener listener) {
		this.url = url;
		this.imageView = imageView;
		this.listener = listener;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		try {
			InputStream in = new URL(url).openStream();
			// decodeStream returns null for data it cannot decode, and the main-thread step treats
			// that like a failed download.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Bitmap result = bitmap;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// 下载失败时保留原来的图片
				if (result != null) {
					imageView.setImageBitmap(result);
				}
				if (listener != null) {
					listener.onComplete();
				}
			}
		});
	}
}
