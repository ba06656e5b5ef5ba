/*
 * Draws an orange bracket at each corner of a frame spanning the middle 70% of the view's width
 * and 20% of its height, a guide for framing a licence plate. A new Paint is made on every draw.
 */
package com.priritor.mobile.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 车牌识别边框绘制类
 *
 */
public class CameraBorderCarNoView extends View {

    public CameraBorderCarNoView(Context context) {
		super(context);
	}

	public CameraBorderCarNoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(0xfffc7649); //边框颜色

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // For a 1000x2000 view, left is 150, right 850, top 800 and bottom 1200, and each arm is
        // 80 long.
        float pad_left =  viewWidth * 0.15f;
        float pad_right =  viewWidth * 0.85f;
        float pad_top = viewHeight * 0.4f;
        float pad_bottom = viewHeight * 0.6f;
        float cross_len =  viewWidth * 0.08f; //左上右上左下右下四个交叉的线的长度
        paint.setStrokeWidth(4);  //线的宽度
        canvas.drawLine(pad_left, pad_top, pad_left + cross_len, pad_top, paint);
        // Vertical arms start 2 pixels beyond the horizontal line, half the 4-pixel stroke, so the
        // corner square is filled.
        canvas.drawLine(pad_left, pad_top - 2, pad_left, pad_top + cross_len, paint);
        canvas.drawLine(pad_right, pad_top, pad_right - cross_len, pad_top, paint);
        canvas.drawLine(pad_right, pad_top - 2, pad_right, pad_top + cross_len, paint);
        canvas.drawLine(pad_left, pad_bottom, pad_left + cross_len, pad_bottom, paint);
        canvas.drawLine(pad_left, pad_bottom + 2, pad_left, pad_bottom - cross_len, paint);
        canvas.drawLine(pad_right, pad_bottom, pad_right - cross_len, pad_bottom, paint);
        canvas.drawLine(pad_right, pad_bottom + 2, pad_right, pad_bottom - cross_len, paint);
	}
}
