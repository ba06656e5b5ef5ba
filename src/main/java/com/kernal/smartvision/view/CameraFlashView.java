/*
 * Lays out a camera overlay whose size, position and rotation follow the scan frame, and gives it
 * a flash toggle button and a scan line that can be animated. The constructor inflates the layout,
 * looks up the field config for the scan type, sizes the view over the frame, and wires the
 * button. A click flips isFlashOn, which redraws the button and then tells the registered listener
 * the new state. The animation methods read the frame that initParams stores, so they can run only
 * after construction.
 */
package com.kernal.smartvision.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kernal.smartvision.R;
import com.kernal.smartvision.ocr.CameraActivity;
import com.telnero.utils.Utils;
import com.kernal.smartvisionocr.model.ConfigParamsModel;
import com.kernal.smartvisionocr.utils.KernalLSCXMLInformation;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class CameraFlashView extends RelativeLayout {

    /**
     * Single source of the flash state: changeFlashState draws from it and the click listener
     * reports it.
     */
    private boolean isFlashOn = false;

    private ImageView mLineView;
    private Button mFlashView;

    public KernalLSCXMLInformation wlci;
    private String scanType;
    public Rect frame;
    private boolean islandscape;
    private int uiRot;
    public ObjectAnimator translateAnimator;
    public List<ConfigParamsModel> configParamsModel;

    public static int fieldsPosition;

    public interface OnFlashClickListener {
        void onFlashClick(boolean isFlashOn);
    }

    private OnFlashClickListener mOnFlashListener;

    /**
     * The context must be a CameraActivity, because initParams casts it to read display metrics.
     */
    public CameraFlashView(Context context, KernalLSCXMLInformation wlci, String scanType, boolean islandscape, int uiRot) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.camera_flash_view, this);
        this.wlci = wlci;
        this.scanType = scanType;
        // configParamsModel stays null for a null or empty scan type, or when the map has no
        // entry, and then initParams leaves the layout params unchanged.
        if (scanType != null && !scanType.equals("")) {
            configParamsModel = wlci.fieldType.get(scanType);
        }

        this.islandscape = islandscape;
        this.uiRot = uiRot;
        mLineView = (ImageView) findViewById(R.id.line);
        mFlashView = (Button) findViewById(R.id.flash);
        this.initParams(context);
        mFlashView.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The state flips before the listener runs, so the listener gets the new value.
                setFlashState(!isFlashOn);
                if (mOnFlashListener != null) {
                    mOnFlashListener.onFlashClick(isFlashOn);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /** 改变闪光灯显示 */
    private void changeFlashState() {
        // While the flash is on, the button shows the flash_off drawable and text; while off,
        // flash_on.
        if (isFlashOn) {
            mFlashView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.flash_off), null, null);
            mFlashView.setText(R.string.flash_off);
        } else {
            mFlashView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.flash_on), null, null);
            mFlashView.setText(R.string.flash_on);
        }
    }

    /**
     * set flash open or close
     */
    public void setFlashState(boolean state) {
        this.isFlashOn = state;
        changeFlashState();
    }

    public void setOnFlashClickListener(OnFlashClickListener l) {
        mOnFlashListener = l;
    }

    /**
     * hide flash button
     */
    public void hideFlashButton() {
        mFlashView.setVisibility(View.INVISIBLE);
    }

    /**
     * show flash button
     */
    public void showFlashButton() {
        // Returns early when already visible, so the icon is redrawn only when the button becomes
        // visible.
        if (mFlashView.getVisibility() == View.VISIBLE) {
            return;
        }
        mFlashView.setVisibility(View.VISIBLE);
        changeFlashState();
    }

    /**
     * hide flash button when flash light is off
     */
    public void hideFlashButtonIfNecessary() {
        // Only a button that is not INVISIBLE is hidden, and only while the flash is off.
        if (mFlashView.getVisibility() == View.INVISIBLE) {
            return;
        }
        if (!isFlashOn) {
            hideFlashButton();
        }
    }

    private void initParams(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((CameraActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int ScrWidth;
        int ScrHeight;
        int xLeft = 0;
        int yTop = 0;
        RelativeLayout.LayoutParams fParams;

        ScrWidth = dm.widthPixels;
        // The status bar height is added back onto the metrics height to get the full screen
        // height.
        ScrHeight = dm.heightPixels + this.getStatusBarHeight();
        // 因为横竖屏有区别所以对参数 进行颠倒
        if (this.islandscape) {
            int temp = ScrWidth;
            ScrWidth = ScrHeight;
            ScrHeight = temp;
        }

        frame = Utils.getFrame(scanType, islandscape, ScrWidth, ScrHeight);

        if (configParamsModel != null) {

            // The right and bottom edges are inclusive, hence the +1, and the width is capped at
            // the screen width.
            int wid = frame.right + 1 - frame.left;
            if (wid > ScrWidth) {
                wid = ScrWidth;
            }
            xLeft = frame.left;
            if (this.islandscape) {
                // In landscape the box is centred on the frame's centre, so the rotation about the
                // view's centre lands it over the frame; e.g. frame left 100, top 200, right 700,
                // bottom 600 gives xLeft (200+600-700+100)/2 = 100 and yTop (100+700-600+200)/2 =
                // 200.
                xLeft = (frame.top + frame.bottom - frame.right + frame.left) / 2;
                if (xLeft < 0) {
                    xLeft = 0;
                }
            }
            fParams = new RelativeLayout.LayoutParams(wid, frame.bottom + 1 - frame.top);

            if (this.islandscape) {
                yTop = (frame.left + frame.right - frame.bottom + frame.top) / 2;
            } else {
                yTop = frame.top;
            }
            fParams.topMargin = yTop;
            fParams.leftMargin = xLeft;
            this.setLayoutParams(fParams);

        }

        if (this.islandscape) {
            int rotation = 0;
            // uiRot 0 maps to 90 degrees and uiRot 2 to 270; any other value keeps rotation 0.
            if (uiRot == 0) {
                rotation = 90;
            } else if (uiRot == 2) {
                rotation = 270;
            }
            this.setRotation(rotation);
        }

        RelativeLayout.LayoutParams paramsFlashBtn = (LayoutParams) mFlashView.getLayoutParams();
        // The bottom margin is 5% of the frame height; a frame 401 pixels high gives 20.
        paramsFlashBtn.bottomMargin = (int) ((frame.bottom + 1 - frame.top) * 0.05f);
        mFlashView.setLayoutParams(paramsFlashBtn);

    }

    public int getStatusBarHeight() {
        Resources resources = this.getResources();
        // Falls back to 0 when the platform has no status_bar_height dimension.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            return resources.getDimensionPixelSize(resourceId);
        return 0;
    }

    /**
     * start scan animation (the line moves down through the rect, repeatedly)
     */
    public void startScanAnimation() {
        int height = frame.bottom + 1 - frame.top;
        // A running animator is left alone, so repeated calls don't restart it; after a 500 ms
        // delay the line moves from 0 to the frame height every 1500 ms, forever.
        if (translateAnimator == null) {
            translateAnimator = ObjectAnimator.ofFloat(mLineView, "translationY", 0f, height);
            translateAnimator.setDuration(1500);
            translateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            translateAnimator.setRepeatMode(ValueAnimator.RESTART);
            translateAnimator.setStartDelay(500);
            translateAnimator.start();
        }
    }

    /**
     * stop scan animation
     */
    public void stopScanAnimation() {
        if (translateAnimator != null) {
            translateAnimator.end();
            // Clearing the field lets the next startScanAnimation build a fresh animator.
            translateAnimator = null;
        }
        mLineView.clearAnimation();
    }

}
