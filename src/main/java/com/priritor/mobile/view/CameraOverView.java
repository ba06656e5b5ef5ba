package com.priritor.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws a camera overlay: a translucent dark fill over the whole view, a clear rectangle cut out
 * of it, a dashed white border around that rectangle, and an optional grey tip centred below it.
 * The rectangle spans the view's width minus 16 px on each side; its height is that width times
 * hwRatio, and it is centred vertically.
 */
public final class CameraOverView extends View {

    private Paint paint = new Paint();

    private float hwRatio;
    private String cameraTip;

    public CameraOverView(Context context, float hwRatio, String tip) {
        super(context);
        this.hwRatio = hwRatio;
        this.cameraTip = tip;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int screenWidth = this.getWidth();
        int screenHeight = this.getHeight();

        int paintWidth = 4;

        //填充区域
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(204, 12, 13, 15));
        canvas.drawRect(0, 0, screenWidth, screenHeight, paint);

        // 挖空中间的扫描区域
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        float scanWidth = screenWidth - 32;
        float scanHeight = scanWidth * hwRatio;
        float scanTopMargin = (screenHeight - scanHeight) / 2.0f;
        float scanLeftMargin = 16;
        float scanRightMargin = screenWidth - scanLeftMargin;
        canvas.drawRect(scanLeftMargin, scanTopMargin, scanRightMargin, screenHeight - scanTopMargin, paint);
        paint.setXfermode(null);

        //外框
        paint.setColor(Color.WHITE);
        //设置画笔的效果为点画线
        DashPathEffect pathEffect = new DashPathEffect(new float[]{14, 10}, 0);
        paint.setAntiAlias(true);
        paint.setPathEffect(pathEffect);
        paint.setStrokeWidth(paintWidth);

        float scanBottomMargin = (screenHeight + scanHeight) / 2.0f;
        canvas.drawLines(
                new float[]{
                        scanLeftMargin, scanTopMargin, scanRightMargin, scanTopMargin,
                        scanRightMargin, scanTopMargin, scanRightMargin, scanBottomMargin,
                        scanRightMargin, scanBottomMargin, scanLeftMargin, scanBottomMargin,
                        scanLeftMargin, scanBottomMargin, scanLeftMargin, scanTopMargin
                }, paint);
        // The shared paint keeps its settings between draws, so the dash effect is removed here
        // before the next frame's fill.
        paint.setPathEffect(null);

        if (cameraTip != null && !cameraTip.isEmpty()) {
            //写字
            int textSize  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, getResources().getDisplayMetrics());
            paint.setTextSize(textSize);
            paint.setColor(Color.argb(255, 102, 102, 102));
            paint.setTextAlign(Paint.Align.CENTER);
            // The text baseline sits 80 px below the window's bottom edge.
            canvas.drawText(cameraTip, screenWidth / 2, scanBottomMargin + 30 * 2 + 20, paint);
        }
    }

}
