/*
 * ImageView whose setImageUrl queues a SmartImageTask on a static pool of two threads. At most two
 * downloads run at once across all instances, and further ones wait in queue order.
 */
package com.privilin.cube4s.utils.img;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 显示网络图片的ImageView: setImageUrl 在后台线程下载, 完成后显示。
 */
public class SmartImageView extends ImageView {

	private static final ExecutorService threadPool = Executors.newFixedThreadPool(2);

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, null);
	}

	public void setImageUrl(String url, SmartImageTask.OnCompleteListener listener) {
		threadPool.execute(new SmartImageTask(url, this, listener));
	}
}
