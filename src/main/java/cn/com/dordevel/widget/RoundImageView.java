/*
 * Clips the image to the largest circle centred in the view. When the thickness is above zero, it
 * strokes a ring of that thickness just inside the circle's edge.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside the largest circle that fits it, with an optional ring of a given
 * thickness (px) and colour around the edge.
 */
public class RoundImageView extends ImageView {
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClip = new Path();
	private int mBorderThickness;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	public void setBorderThickness(int thickness) {
		mBorderThickness = thickness;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is half the shorter side: a 100 x 80 view gives a 40 px circle centred at
		// (50, 40).
		float radius = Math.min(cx, cy);
		mClip.reset();
		mClip.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderThickness > 0) {
			mBorderPaint.setStrokeWidth(mBorderThickness);
			// A stroke is centred on its path, so the radius is cut by half the thickness to keep
			// the ring inside the circle: thickness 4 on radius 40 draws at 38 and covers 36 to
			// 40.
			canvas.drawCircle(cx, cy, radius - mBorderThickness / 2f, mBorderPaint);
		}
	}
}
