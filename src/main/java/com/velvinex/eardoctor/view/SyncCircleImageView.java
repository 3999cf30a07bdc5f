/*
 * Clips the parent's drawing to a centered circle that is recomputed on each draw.
 */
package com.velvinex.eardoctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A SyncScaleImageView drawn inside a circle, for avatars.
 */
public class SyncCircleImageView extends SyncScaleImageView {

	private final Path circle = new Path();

	public SyncCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circle.reset();
		// The radius is half the shorter side, e.g. a 200x100 view gets radius 50 centered at
		// (100, 50).
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(circle);
		super.onDraw(canvas);
	}

}
