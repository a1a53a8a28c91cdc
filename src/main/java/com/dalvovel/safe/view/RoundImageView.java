/*
 * ImageView that draws its image clipped to the largest circle centred in the view.
 */
package com.dalvovel.safe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 */
public class RoundImageView extends ImageView {
	/**
	 * A single reused path, reset on every draw, so no new object is allocated per frame.
	 */
	private Path path = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 按控件大小裁剪成圆形
		path.reset();
		// The radius is half the smaller side: a 100x60 view gets radius 30 centred at (50, 30).
		float r = Math.min(getWidth(), getHeight()) / 2f;
		path.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
		// Save and restore limit the circular clip to this view's own image drawing.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
