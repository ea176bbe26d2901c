package cn.com.dordevel.widget.smoothprogressbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * A horizontal line of the given stroke width, split into equal segments, one per colour.
 */
public class ColorsShape extends Shape {
	private final float mStrokeWidth;
	private final int[] mColors;

	public ColorsShape(float strokeWidth, int[] colors) {
		mStrokeWidth = strokeWidth;
		mColors = colors;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		float segment = getWidth() / mColors.length;
		float y = getHeight() / 2f;
		paint.setStrokeWidth(mStrokeWidth);
		for (int i = 0; i < mColors.length; i++) {
			paint.setColor(mColors[i]);
			canvas.drawLine(i * segment, y, (i + 1) * segment, y, paint);
		}
	}
}
