/*
 * Edit text that draws a gray hairline underline along its bottom edge after its normal drawing.
 */
package cn.com.lanrator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 只带一条下划线的输入框
 */
public class LineEditText extends EditText {
	private Paint mPaint = new Paint();

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.GRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Adding the scroll offsets keeps the line at the visible bottom when the content scrolls,
		// e.g. a height of 40 and a scrollY of 15 draw it at y 54.
		int y = getHeight() - 1 + getScrollY();
		canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, mPaint);
	}
}
