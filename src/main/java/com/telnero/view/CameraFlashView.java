/*
 * Builds a camera-preview overlay that sits over the scan frame, with a scan line that sweeps down
 * it and a button that toggles a flash state. The constructor inflates the layout and calls
 * initParams, which asks Utils for the frame and sizes, places and in landscape rotates this view
 * to cover it. Clicks flip isFlashOn, refresh the button, then report the new state to the
 * listener. startScanAnimation and stopScanAnimation share translateAnimator, so the sweep runs at
 * most once at a time.
 */
package com.telnero.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kernal.smartvision.R;
import com.telnero.activity.CameraActivity;
import com.telnero.utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CameraFlashView extends RelativeLayout {

    private ImageView mLineView;
    private Button mFlashView;
    public ObjectAnimator translateAnimator; //扫描线平移动画
    private boolean isFlashOn = false; //当前是否开灯
    /**
     * Set by initParams during construction; startScanAnimation reads its height.
     */
    public Rect frame; //取景框位置
    private int scanType;//扫描类型
    private int uiRot;
    private boolean islandscape;
    private CameraFlashView.OnFlashClickListener mOnFlashListener;

    public CameraFlashView(Context context, int scanType,boolean islandscape,int uiRot) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.camera_flash_view, this);
        this.scanType = scanType;
        this.islandscape=islandscape;
        this.uiRot=uiRot;
        mLineView = (ImageView) findViewById(R.id.line);
        mFlashView = (Button) findViewById(R.id.flash);

        // Must run after scanType, islandscape and uiRot are stored, because initParams reads
        // them.
        initParams(context);

        mFlashView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // State flips before the listener runs, so the listener receives the new value.
                setFlashState(!isFlashOn);
                if (mOnFlashListener != null) {
                    mOnFlashListener.onFlashClick(isFlashOn);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Shows the flash_off drawable and text while the flash is on, and the flash_on ones while it
     * is off.
     */
    private void changeFlashState() {
        if (isFlashOn){
            mFlashView.setCompoundDrawablesWithIntrinsicBounds(null
                    , getResources().getDrawable(R.drawable.flash_off),null, null);
            mFlashView.setText(R.string.flash_off);
        } else {
            mFlashView.setCompoundDrawablesWithIntrinsicBounds(null
                    , getResources().getDrawable(R.drawable.flash_on),null, null);
            mFlashView.setText(R.string.flash_on);
        }
    }

    private void initParams(Context context) {
        //        设置cameraFlashView布局参数
        DisplayMetrics dm= new DisplayMetrics();
        ((CameraActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width=dm.widthPixels;
        // Status bar height is added so the height covers the full screen.
        int height=dm.heightPixels+getStatusBarHeight();

        if (islandscape) {  //横屏
            int temp = width;
            width = height;
            height = temp;
        }
//        设置取景框位置
        frame= Utils.getFrame(scanType,islandscape, width, height);

        // Frame edges are inclusive, hence the +1; only the width is capped to the screen.
        int cameraFlashViewW = frame.right+1-frame.left;
        cameraFlashViewW = cameraFlashViewW<=width?cameraFlashViewW:width;
        int cameraFlashViewH = frame.bottom+1-frame.top;
        int cameraFlashViewLeft=frame.left;
        if (islandscape){
            // Together with the top margin below, this puts the unrotated view's centre at
            // x=(top+bottom)/2, y=(left+right)/2. For frame left=100, right=500, top=200,
            // bottom=400 the view is 401x201 at left 100, top 200. Rotating it 90 or 270 degrees
            // about that centre then swaps its visible width and height to match the frame.
            cameraFlashViewLeft=(frame.top + frame.bottom - frame.right + frame.left) / 2;
            if (cameraFlashViewLeft<0){
                cameraFlashViewLeft=0;
            }
         }
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(
                cameraFlashViewW,
                cameraFlashViewH);
        layoutParams.topMargin=islandscape?(frame.left+frame.right-frame.bottom+frame.top)/2:frame.top;
        layoutParams.leftMargin=cameraFlashViewLeft;

        setLayoutParams(layoutParams);
        if (islandscape) {  //横屏
            int rotation=0;
            // uiRot 0 gives 90 degrees, 2 gives 270, and any other value leaves the view
            // unrotated.
            if (uiRot==0){
                rotation=90;
            }else if (uiRot==2){
                rotation=270;
            }
            setRotation(rotation);
        }


        RelativeLayout.LayoutParams flashParams = (LayoutParams) mFlashView.getLayoutParams();
        // A height of 400 gives a bottom margin of 20.
        flashParams.bottomMargin = (int) (5f / 100 * cameraFlashViewH); //底部 marginBottom=0.05*FrameLayout高度
        mFlashView.setLayoutParams(flashParams);

    }

    /**
     * 取状态栏高度
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no such dimension.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
    public void hideFlashButton() {
        mFlashView.setVisibility(INVISIBLE);
    }

    public void hideFlashButtonIfNecessary() {
        // A hidden button stays hidden, and a lit flash keeps the button visible so it can be
        // turned off.
        if (mFlashView.getVisibility() == INVISIBLE) {
            return;
        }
        if (isFlashOn) {
            return;
        }
        hideFlashButton();
    }

    /** 设置开灯/关灯状态 */
    public void setFlashState(boolean isFlashOn) {
        this.isFlashOn = isFlashOn;
        changeFlashState();
    }

    public void setOnFlashClickListener(CameraFlashView.OnFlashClickListener onFlashClickListener) {
        mOnFlashListener = onFlashClickListener;
    }

    public void showFlashButton() {
        if (mFlashView.getVisibility() == VISIBLE) {
            return;
        }
        mFlashView.setVisibility(VISIBLE);
        // Refreshes the icon and text in case the state changed while the button was hidden.
        changeFlashState();
    }

    public void startScanAnimation() {
        int frameHeight = frame.bottom+1-frame.top;
        // A running animator is left alone, so repeated calls don't stack sweeps.
        if (translateAnimator == null) {
            // The line moves from the frame's top edge across the full frame height, e.g. 201 px
            // for top 200 and bottom 400. After a 500 ms delay, each 1500 ms pass restarts from
            // the top.
            translateAnimator = ObjectAnimator.ofFloat(mLineView, "translationY", 0, frameHeight);
            translateAnimator.setDuration(1500);
            translateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            translateAnimator.setRepeatMode(ValueAnimator.RESTART);
            translateAnimator.setStartDelay(500);
            translateAnimator.start();
        }
    }

    public void stopScanAnimation() {
        if (translateAnimator != null) {
            translateAnimator.end();
            // Clearing the field lets a later startScanAnimation build a fresh animator.
            translateAnimator = null;
        }
        mLineView.clearAnimation();
    }


    public interface OnFlashClickListener {
        void onFlashClick(boolean isFlashOn);
    }

}
