/*
 * Clips drawing to a circle centred in the view whose radius is half the shorter side, so 120x80
 * gives radius 40, before the image itself is drawn.
 */
package com.privilin.cube4s.utils.img;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * 圆形显示的网络图片(头像, 店标)。
 */
public class RoundImageView extends SmartImageView {

	private final Path path = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on every draw because the view size can change between draws.
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
