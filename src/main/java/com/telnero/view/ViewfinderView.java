/*
 * Draws the scan overlay on each onDraw: a translucent black mask around a frame rectangle from
 * Utils.getFrame, a thin white outline, thick corner marks and the tip text. The frame is computed
 * in logical coordinates where, in landscape, width and height are the canvas height and width.
 * frameLand then swaps that frame's x and y so the outline, corners and tips land in canvas
 * coordinates. Each successful draw also writes the logical size into Utils.mScreenWidth and
 * Utils.mScreenHeight. setScanTip and setSubScanTip only store strings that the next onDraw reads.
 */
package com.telnero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.telnero.utils.Utils;

/**
 * This view is overlaid on top of the camera preview. It adds the scanning
 * rectangle and partial transparency outside it, as well as the scan tips.
 */
public final class ViewfinderView extends View {

    /**
     * Thickness in pixels of the corner marks; each mark is 30 px long, so every corner is an L of
     * two 4 by 30 bars.
     */
    private static final int FRAME_LINE_WIDTH = 4;
    private Paint paint;

    /**
     * Replaced by the result of Utils.getFrame on every draw; in landscape its x and y are swapped
     * relative to the canvas, which is why frameLand exists.
     */
    public Rect frame;
    /**
     * Logical height set by onDraw: canvas height in portrait, canvas width in landscape; width
     * follows the opposite rule.
     */
    public int height;
    private int scanType;
    private int uiRot;
    private int width;
    /**
     * Canvas-space copy of frame, filled only in landscape: left = frame.top, top = frame.left,
     * right = frame.bottom, bottom = frame.right.
     */
    public Rect frameLand;
    private String scanTip;// 默认tip
    private String subScanTip;
    private boolean islandscape;

    /**
     * subScanTip starts null, so only the main tip is drawn until setSubScanTip is called. uiRot
     * sets where the landscape tip goes: 0 is right of the frame, 2 is left of it, and any other
     * value draws no tip.
     */
    public ViewfinderView(Context context, int scanType, String tip, boolean islandscape, int uiRot) {
        super(context);
        this.scanType = scanType;
        paint = new Paint();
        this.islandscape = islandscape;
        frame = new Rect();
        frameLand = new Rect();
        this.uiRot = uiRot;
        this.scanTip = tip;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Landscape swaps the axes so Utils.getFrame can lay out the frame as if the screen were
        // upright; a canvas 1080 wide and 1920 tall gives width 1920 and height 1080.
        if (islandscape) {
            width = canvas.getHeight();
            height = canvas.getWidth();
        } else {
            width = canvas.getWidth();
            height = canvas.getHeight();
        }

        Rect fm = Utils.getFrame(scanType, islandscape, width, height);
        frame = fm;
        // A frame with a negative left or right, or a top or bottom at or below zero, leaves the
        // canvas blank for this pass and leaves the Utils screen size unchanged.
        if (fm.right < 0 || fm.top <= 0 || fm.left < 0 || fm.bottom <= 0)
            return;
        // Set only after the frame passes the check above, so these values always match a frame
        // that was drawn.
        Utils.mScreenWidth = width;
        Utils.mScreenHeight = height;
        if (islandscape) {
            frameLand.set(fm.top, fm.left, fm.bottom, fm.right);
        }

        if (frame == null)
            return;
        // 外部遮罩
        int alpha = 70;
        // Integer percentage to a 0-255 alpha: 255 * 70 / 100 = 178, black at about 70% opacity.
        int totalAlpha = (255 * alpha) / 100;
        paint.setColor(Color.argb(totalAlpha, 0, 0, 0));

        if (islandscape) {
            // Four mask bands in canvas space built from frame's swapped coordinates: frame.left
            // and frame.right act as y, frame.top and frame.bottom as x, and height is the canvas
            // width. The side bands and the last band meet at frame.right + 1, so the bands leave
            // no gap and do not overlap.
            canvas.drawRect(0, 0, height, frame.left, paint);
            canvas.drawRect(0, frame.left, frame.top, frame.right + 1, paint);
            canvas.drawRect(frame.bottom + 1, frame.left, height, frame.right + 1, paint);
            canvas.drawRect(0, frame.right + 1, height, width, paint);


            alpha = 44;
            // 255 * 44 / 100 = 112, so the outline is white at about 44% opacity, drawn as 1 px
            // lines along frameLand.
            totalAlpha = (255 * alpha) / 100;
            paint.setColor(Color.argb(totalAlpha, 255, 255, 255));
            paint.setStrokeWidth(1);
            canvas.drawLine(frameLand.left, frameLand.top, frameLand.right, frameLand.top, paint);
            canvas.drawLine(frameLand.left, frameLand.top, frameLand.left, frameLand.bottom, paint);
            canvas.drawLine(frameLand.right, frameLand.top, frameLand.right, frameLand.bottom, paint);
            canvas.drawLine(frameLand.left, frameLand.bottom, frameLand.right, frameLand.bottom, paint);
            // 1 加粗角
            paint.setColor(0xffEF853F);
            // top left
            canvas.drawRect(frameLand.left + FRAME_LINE_WIDTH - 2, frameLand.top, frameLand.left + 30, frameLand.top + FRAME_LINE_WIDTH, paint);
            // Each corner pairs a vertical bar with a horizontal bar, both FRAME_LINE_WIDTH thick
            // and 30 px long, in the opaque colour set above; where a horizontal bar starts at
            // FRAME_LINE_WIDTH - 2 from the edge, it overlaps the vertical bar by 2 px.
            canvas.drawRect(frameLand.left, frameLand.top, frameLand.left + FRAME_LINE_WIDTH, frameLand.top + 30, paint);
            // top right
            canvas.drawRect(frameLand.right - FRAME_LINE_WIDTH, frameLand.top, frameLand.right, frameLand.top + 30, paint);
            canvas.drawRect(frameLand.right - 30, frameLand.top, frameLand.right - FRAME_LINE_WIDTH + 2, frameLand.top + FRAME_LINE_WIDTH, paint);
            // bottom left
            canvas.drawRect(frameLand.left, frameLand.bottom - 30, frameLand.left + FRAME_LINE_WIDTH, frameLand.bottom, paint);
            canvas.drawRect(frameLand.left, frameLand.bottom - FRAME_LINE_WIDTH, frameLand.left + 30, frameLand.bottom, paint);
            // bottom right
            canvas.drawRect(frameLand.right - FRAME_LINE_WIDTH, frameLand.bottom - 30, frameLand.right, frameLand.bottom, paint);
            canvas.drawRect(frameLand.right - 30, frameLand.bottom - FRAME_LINE_WIDTH, frameLand.right - FRAME_LINE_WIDTH + 2, frameLand.bottom, paint);
        } else {
            // Portrait mask: a full-width top band, left and right bands from frame.top to
            // frame.bottom + 1, and a bottom band from frame.bottom + 1 to the view height,
            // leaving the frame interior uncovered.
            canvas.drawRect(0, 0, width, frame.top, paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
            canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
            canvas.drawRect(0, frame.bottom + 1, width, height, paint);

            // 绘制框
            alpha = 44;
            totalAlpha = (255 * alpha) / 100;
            paint.setColor(Color.argb(totalAlpha, 255, 255, 255));

            paint.setStrokeWidth(1);
            canvas.drawLine(frame.left, frame.top, frame.right, frame.top, paint);
            canvas.drawLine(frame.left, frame.top, frame.left, frame.bottom, paint);
            canvas.drawLine(frame.right, frame.top, frame.right, frame.bottom, paint);
            canvas.drawLine(frame.left, frame.bottom, frame.right, frame.bottom, paint);

            // 1 加粗角
            paint.setColor(0xffEF853F);
            // top left
            canvas.drawRect(frame.left + FRAME_LINE_WIDTH - 2, frame.top, frame.left + 30, frame.top + FRAME_LINE_WIDTH, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + FRAME_LINE_WIDTH, frame.top + 30, paint);
            // top right
            canvas.drawRect(frame.right - FRAME_LINE_WIDTH, frame.top, frame.right, frame.top + 30, paint);
            canvas.drawRect(frame.right - 30, frame.top, frame.right - FRAME_LINE_WIDTH, frame.top + FRAME_LINE_WIDTH, paint);
            // bottom left
            canvas.drawRect(frame.left, frame.bottom - 30, frame.left + FRAME_LINE_WIDTH, frame.bottom - FRAME_LINE_WIDTH + 2, paint);
            canvas.drawRect(frame.left, frame.bottom - FRAME_LINE_WIDTH, frame.left + 30, frame.bottom, paint);
            // bottom right
            canvas.drawRect(frame.right - FRAME_LINE_WIDTH, frame.bottom - 30, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - 30, frame.bottom - FRAME_LINE_WIDTH, frame.right - FRAME_LINE_WIDTH + 2, frame.bottom, paint);
        }



        // The text paint is reset to opaque white at 45 px on every draw, because the sub-tip
        // branches leave it at 38 px and 40% alpha.
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setTextSize(45);
        // The portrait tip baseline sits 110 px above the frame top, centred on width / 2, and the
        // sub-tip goes 65 px lower; frame.top 500 gives baselines 390 and 455.
        float tipY = frame.top - 110;
        if (!islandscape) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(scanTip,
                    width / 2,
                    tipY,
                    paint);
            // 如果有子tip
            if (!Utils.isStringEmpty(subScanTip)) {
                paint.setTextSize(38);
                // (int) (255 * 0.4) = 102, so the sub-tip is drawn at about 40% opacity.
                paint.setColor(Color.argb((int) (255 * 0.4), 255, 255, 255));
                canvas.drawText(subScanTip,
                        width / 2,
                        tipY + 65,
                        paint);

            }
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            if (uiRot == 0) {
                // The rotation pivots at the text anchor. x is midway between the frame's right
                // edge and the canvas right edge, and y is the frame's vertical centre. With
                // frameLand.right 800 and height 1080, x = 400 + 540 = 940.
                canvas.rotate(90, frameLand.right / 2 + height / 2, frameLand.top / 2 + frameLand.bottom / 2);
                canvas.drawText(scanTip,
                        frameLand.right / 2 + height / 2,
                        frameLand.top / 2 + frameLand.bottom / 2,
                        paint);
                if (!Utils.isStringEmpty(subScanTip)) {
                    paint.setTextSize(38);
                    paint.setColor(Color.argb((int) (255 * 0.4), 255, 255, 255));
                    canvas.drawText(subScanTip,
                            frameLand.right / 2 + height / 2,
                            frameLand.top / 2 + frameLand.bottom / 2 + 65,
                            paint);

                }
                // Rotating back about the same pivot restores the canvas orientation after the
                // tips are drawn.
                canvas.rotate(-90, frameLand.right / 2 + height / 2, frameLand.top / 2 + frameLand.bottom / 2);
            } else if (uiRot == 2) {
                // Mirror of the uiRot 0 case: the pivot lies midway between the canvas left edge
                // and frameLand.left, and the rotation runs the other way.
                canvas.rotate(-90,  frameLand.left / 2 ,frameLand.top / 2 + frameLand.bottom / 2);
                canvas.drawText(scanTip,
                        frameLand.left / 2 ,
                        frameLand.top / 2 + frameLand.bottom / 2,
                        paint);
                if (!Utils.isStringEmpty(subScanTip)) {
                    paint.setTextSize(38);
                    paint.setColor(Color.argb((int) (255 * 0.4), 255, 255, 255));
                    canvas.drawText(subScanTip,
                            frameLand.left / 2,
                            frameLand.top / 2 + frameLand.bottom / 2 + 65,
                            paint);

                }
                canvas.rotate(90, frameLand.left / 2,  frameLand.top / 2 + frameLand.bottom / 2);
            }

        }
    }

    /**
     * Only stores the text; it appears on the next onDraw.
     */
    public void setScanTip(String tip) {
        this.scanTip = tip;
    }

    /**
     * A value that Utils.isStringEmpty reports as empty suppresses the second tip line in every
     * orientation.
     */
    public void setSubScanTip(String tip) {
        this.subScanTip = tip;
    }

}
