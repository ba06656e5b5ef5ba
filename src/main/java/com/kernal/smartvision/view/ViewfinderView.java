/*
 * Draws a dimmed mask around the scan frame and one or two lines of tip text above it. On every
 * draw, Utils.getFrame recomputes the frame from the canvas size, template type and orientation,
 * and the result is kept in the public frame field. The tip setters do not redraw, so new text
 * shows at the next onDraw.
 */
package com.kernal.smartvision.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.kernal.smartvisionocr.utils.KernalLSCXMLInformation;
import com.telnero.utils.Utils;

/**
 * Mask over the camera preview with the scan frame of the selected template and the scan tips.
 */
public final class ViewfinderView extends View {
    /**
     * Index of the template field being scanned; the screen resets it when it closes.
     */
    public static int fieldsPosition = 0;

    /**
     * Null until the first onDraw; after that, it holds the frame of the most recent draw.
     */
    public Rect frame;
    public KernalLSCXMLInformation wlci;
    private final Paint paint = new Paint();
    private final String templateType;
    private final boolean islandscape;
    private String scanTip = "";
    private String subScanTip;

    public ViewfinderView(Context context, KernalLSCXMLInformation wlci, String templateType, boolean islandscape, int uiRot) {
        super(context);
        this.wlci = wlci;
        this.templateType = templateType;
        this.islandscape = islandscape;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        frame = Utils.getFrame(templateType, islandscape, width, height);
        // Alpha 178 out of 255 gives black at about 70% opacity.
        paint.setColor(Color.argb(178, 0, 0, 0));
        // Four bands cover everything except the frame: the top band at full width, left and right
        // bands between frame.top and frame.bottom, then the bottom band. The +1 offsets leave the
        // frame's right and bottom edge pixels uncovered as well.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(45);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is centred horizontally, with its baseline 110 px above the frame; when
        // frame.top is below 110, that baseline falls above the canvas.
        canvas.drawText(scanTip, width / 2, frame.top - 110, paint);
        if (!Utils.isStringEmpty(subScanTip)) {
            paint.setTextSize(38);
            // The sub tip sits 45 px above the frame, between the main tip and the frame.
            canvas.drawText(subScanTip, width / 2, frame.top - 45, paint);
        }
    }

    public void setScanTip(String tip) {
        this.scanTip = tip;
    }

    public void setSubScanTip(String tip) {
        this.subScanTip = tip;
    }
}
