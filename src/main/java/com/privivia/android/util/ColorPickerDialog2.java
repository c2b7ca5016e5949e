/*
 * A title-less dialog showing a hue ring drawn by an inner view. Touching or dragging anywhere
 * outside the centre circle repaints the centre with the color interpolated for that angle.
 * Lifting the finger inside the centre reports the centre's color to the listener and dismisses
 * the dialog. The centre starts with the initial color, so confirming without touching the ring
 * returns that color.
 */
package com.privivia.android.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

/**
 * 选择颜色对话框：点色环选色，点中间的圆确定
 */
public class ColorPickerDialog2 extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener mListener;
	private int mInitialColor;

	public ColorPickerDialog2(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// 没有标题：对话框只有色环大小
		setContentView(new ColorWheelView(getContext()));
	}

	private class ColorWheelView extends View {
		/**
		 * First and last are both red so the sweep closes without a seam; colorAt treats the array
		 * as evenly spaced stops around the ring.
		 */
		private final int[] mColors = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
				0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
		private final float mDensity = getResources().getDisplayMetrics().density;
		/**
		 * Sizes are in dp scaled by density, e.g. density 2 gives a 200 px ring radius and a 64 px
		 * centre radius.
		 */
		private final float mRadius = 100 * mDensity;			//色环中线半径
		private final float mCenterRadius = 32 * mDensity;		//中间确定圆半径
		private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ColorWheelView(Context context) {
			super(context);
			// The gradient is centered at 0,0, which works because onDraw moves the canvas origin
			// to the view centre before drawing.
			mPaint.setShader(new SweepGradient(0, 0, mColors, null));
			mPaint.setStyle(Paint.Style.STROKE);
			// The ring stroke is as wide as the centre radius, half of it lying on each side of
			// mRadius.
			mPaint.setStrokeWidth(mCenterRadius);
			mCenterPaint.setColor(mInitialColor);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Ring diameter plus one stroke width, so the outer half-stroke fits, e.g. density 1
			// gives 2*100 + 32 = 232 px square; the measure specs are not consulted.
			int size = (int) (2 * mRadius + mCenterRadius);
			setMeasuredDimension(size, size);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.translate(getWidth() / 2f, getHeight() / 2f);
			canvas.drawCircle(0, 0, mRadius, mPaint);
			canvas.drawCircle(0, 0, mCenterRadius, mCenterPaint);
		}

		// 按色环上的角度在相邻两色间插值
		private int colorAt(float unit) {
			// unit 0..1 spans the six gaps between the seven stops, e.g. unit 0.25 gives p = 1.5,
			// halfway from magenta to blue, so red = round(255 - 0.5*255) = 128, giving rgb(128,
			// 0, 255).
			float p = unit * (mColors.length - 1);
			int i = (int) p;
			// A unit of 1 or more would reach past the last pair, so the final stop is returned.
			if (i >= mColors.length - 1)
				return mColors[mColors.length - 1];
			float f = p - i;
			int c0 = mColors[i], c1 = mColors[i + 1];
			return Color.rgb(
					Math.round(Color.red(c0) + f * (Color.red(c1) - Color.red(c0))),
					Math.round(Color.green(c0) + f * (Color.green(c1) - Color.green(c0))),
					Math.round(Color.blue(c0) + f * (Color.blue(c1) - Color.blue(c0))));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - getWidth() / 2f;
			float y = event.getY() - getHeight() / 2f;
			boolean inCenter = Math.hypot(x, y) <= mCenterRadius;
			// Only a release inside the centre confirms; other touches inside the centre change
			// nothing.
			if (event.getAction() == MotionEvent.ACTION_UP && inCenter) {
				mListener.colorChanged(mCenterPaint.getColor());
				dismiss();
			} else if (!inCenter) {
				// With y growing downward, atan2 measures the angle clockwise from the right, in
				// -pi..pi. Dividing by 2 pi and adding 1 to negatives gives 0..1 in the sweep's
				// direction, e.g. a touch straight below the centre gives 0.25.
				float unit = (float) (Math.atan2(y, x) / (2 * Math.PI));
				if (unit < 0)
					unit += 1;
				mCenterPaint.setColor(colorAt(unit));
				invalidate();
			}
			// Returning true keeps the move and up events of the gesture coming to this view.
			return true;
		}
	}
}
