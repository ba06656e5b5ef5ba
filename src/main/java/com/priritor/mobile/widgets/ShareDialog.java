package com.priritor.mobile.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.priritor.mobile.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Bottom-sheet dialog that offers share targets. onCreate inflates the layout and registers this
 * dialog as the click listener on four menu items. onClick then turns the tapped item into one of
 * the share keys passed to shareClickListener, or hides the dialog for the close item.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Keys handed to ShareClickListener.onShareClick to tell which share item was tapped.
     */
    public static final int SHARE_MESSAGE = 0;
    public static final int SHARE_TIMELINE = 1;
    public static final int COPY_URL = 2;

    public ShareClickListener shareClickListener;

    public interface ShareClickListener {
        void onShareClick(int shareKey);
    }

    public ShareDialog(@NonNull Context context) {
        super(context);
    }

    public ShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_wechat_share_message:
                // With no listener set, share taps do nothing; share taps never close the dialog
                // here, so the listener must do that if needed.
                if (null != shareClickListener) {
                    shareClickListener.onShareClick(SHARE_MESSAGE);
                }
                break;
            case R.id.menu_wechat_share_timeline:
                if (null != shareClickListener) {
                    shareClickListener.onShareClick(SHARE_TIMELINE);
                }
                break;
            case R.id.menu_copyurl:
                if (null != shareClickListener) {
                    shareClickListener.onShareClick(COPY_URL);
                }
                break;
            case R.id.menu_close:
                // hide() only makes the window invisible; the dialog is not dismissed and can be
                // shown again.
                hide();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_webview_share);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.ShareDialogAnimation);  //添加动画
        //宽度铺满屏幕，高度自适应
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Views exist only after setContentView, so the listeners are attached after it; each id
        // must be present in dialog_webview_share, or findViewById returns null and this line
        // throws.
        findViewById(R.id.menu_wechat_share_message).setOnClickListener(this);
        findViewById(R.id.menu_wechat_share_timeline).setOnClickListener(this);
        findViewById(R.id.menu_copyurl).setOnClickListener(this);
        findViewById(R.id.menu_close).setOnClickListener(this);

    }

    /**
     * 自定义的结果返回监听器
     *
     * @param listener
     */
    public void setShareClickListener(ShareClickListener listener) {
        this.shareClickListener = listener;
    }

}
