/*
 * Draws a triangle filled with one color, pointing up, down, left or right, across the view's full
 * measured size. The color and direction come from XML attributes or from defaults set at
 * construction. onMeasure records the size, and the first draw with a positive size renders the
 * triangle into an ARGB bitmap that later draws reuse.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.com.dordevel.R;

/**
 * 三角方向View
 */
public class TriangleView extends View {
	public static final String TAG = TriangleView.class.getSimpleName();

	// 方向 上
	private static final int DIRECTION_UP = 0;

	// 方向 下
	private static final int DIRECTION_DOWN = 1;

	// 方向 左
	private static final int DIRECTION_LEFT = 2;

	// 方向 右
	private static final int DIRECTION_RIGHT = 3;
	
	//默认颜色
	private static final int DEFAULT_COLOR = 0xff000000;
	
	//默认方向 
	private static final int DEFAULT_DIRECTION = DIRECTION_UP;
	
	//图片
	private Bitmap pointerBitmap;
	
	//view 的宽
	private int viewWidth;
	//view 的高
	private int viewHeight;
	
	/**
	 * Fill color, read when the bitmap is built.
	 */
	private int color;
	
	/**
	 * One of the DIRECTION constants; any other value draws an upward triangle.
	 */
	private int direction;

	public TriangleView(Context context) {
		super(context);
		intiData(context);
	}

	public TriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context, attrs);
	}
	
	public TriangleView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    initData(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Size kept for onDraw and the bitmap; drawing is skipped while either value is zero.
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (viewWidth > 0 && viewHeight > 0) {
			
			// 先 清空画布
			canvas.drawColor(0);

			// Built once and then reused; the setters change only the fields that are read when it
			// is built.
			if (pointerBitmap == null) {
				pointerBitmap = getPointerBitmap(viewWidth, viewHeight, color, direction);
			}

			// 设置抗锯齿
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);

			canvas.drawBitmap(pointerBitmap, 0, 0, paint);
		}
	}
	
	/**
	 * 设置三角形 颜色
	 * @param color
	 */
	public void setTriangleColor(int color) {
		this.color = color;
	}
	
	public void setTriangleDirection(int direction) {
		this.direction = direction;
	}
	
	/**
	 * Defaults used when there are no attributes: black, pointing up.
	 */
	private void intiData(Context context) {
		color = DEFAULT_COLOR;
		direction = DEFAULT_DIRECTION;
	}
	
	private void initData(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// Missing attributes fall back to black and up.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TriangleView);
			
			color = a.getColor(R.styleable.TriangleView_triangle_view_color, DEFAULT_COLOR);
			direction = a.getInt(R.styleable.TriangleView_triangle_view_direction, DEFAULT_DIRECTION);
			
			a.recycle();
		} else {
			intiData(context);
		}
	}
	
	/**
	 * 获取 三角形图片
	 */
	private Bitmap getPointerBitmap(int w, int h, int color, int direction) {
		// 如果已经存在, 则重新 回收， 新建
		if (pointerBitmap != null && !pointerBitmap.isRecycled()) {
			// Any earlier bitmap is freed before a new one of the given size is made.
			pointerBitmap.recycle();
			pointerBitmap = null;
		}

		pointerBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);

		Canvas canvas = new Canvas(pointerBitmap);

		// 先 清空画布
		canvas.drawColor(0);
		
		// 构建路径
		Path path = new Path();
		// 方向 有上 下 左 右
		switch (direction) {
			// Each case puts the apex at the middle of one edge and the base along the opposite
			// edge. For w 40 and h 20 pointing up, the corners are (0,20), (20,0) and (40,20).
			// Halves are integer division, so an odd size puts the apex half a pixel off centre.
			case DIRECTION_DOWN:
				path.moveTo(0, 0);
				path.lineTo(w / 2, h);
				path.lineTo(w, 0);
				break;
			case DIRECTION_LEFT:
				path.moveTo(w, 0);
				path.lineTo(0, h / 2);
				path.lineTo(w, h);
				break;
			case DIRECTION_RIGHT:
				path.moveTo(0, h);
				path.lineTo(w, h / 2);
				path.lineTo(0, 0);
				break;
			case DIRECTION_UP:
			default:
				path.moveTo(0, h);
				path.lineTo(w / 2, 0);
				path.lineTo(w, h);
				break;
		}

		// 闭合路径
		path.close();

		// 设置抗锯齿
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.FILL);
		paint.setColor(color);

		// 画三角形
		canvas.drawPath(path, paint);

		return pointerBitmap;

	}


}
