/*
 * Draws orange corner brackets around a frame covering the middle 80% of the view's width and its
 * middle third in height, showing where an image should sit for recognition.
 */
package com.priritor.mobile.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图像识别边框的绘制类
 *
 */

public class CameraBorderView extends View {

	public CameraBorderView(Context context) {
		super(context);
	}

	public CameraBorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(0xfffc7649);
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // For a 1000x1500 view, left is 100, right 900, top 495 and bottom 990, and each arm is 80
        // long, since arm length follows width only.
        float pad_left =  viewWidth * 0.1f;
        float pad_right =  viewWidth * 0.9f;
        float pad_top = viewHeight * 0.33f;
        float pad_bottom = viewHeight * 0.66f;
        float cross_len =  viewWidth * 0.08f;
        paint.setStrokeWidth(4);
        canvas.drawLine(pad_left, pad_top, pad_left + cross_len, pad_top, paint);
        // Starting 2 pixels beyond the horizontal line, half the stroke width, closes the corner.
        canvas.drawLine(pad_left, pad_top - 2, pad_left, pad_top + cross_len, paint);
        canvas.drawLine(pad_right, pad_top, pad_right - cross_len, pad_top, paint);
        canvas.drawLine(pad_right, pad_top - 2, pad_right, pad_top + cross_len, paint);
        canvas.drawLine(pad_left, pad_bottom, pad_left + cross_len, pad_bottom, paint);
        canvas.drawLine(pad_left, pad_bottom + 2, pad_left, pad_bottom - cross_len, paint);
        canvas.drawLine(pad_right, pad_bottom, pad_right - cross_len, pad_bottom, paint);
        canvas.drawLine(pad_right, pad_bottom + 2, pad_right, pad_bottom - cross_len, paint);
	}
}
