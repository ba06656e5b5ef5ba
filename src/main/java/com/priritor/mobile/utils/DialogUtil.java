/*
 * Builds and shows the app's dialogs: a full-screen loading dialog, system-themed AlertDialogs
 * from a Builder, a horizontal download progress dialog, and two dialogs inflated from custom
 * layouts. Every method that builds a dialog also calls show() on it, so callers only have to
 * dismiss it. The createNormalDialog overloads return null instead of throwing when the Activity
 * is finishing or showing fails. The two custom-layout dialogs share the static currentDialog.
 * Each one first dismisses whatever is showing there and then stores itself, so opening one
 * replaces the other.
 */
package com.priritor.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priritor.mobile.MobileApplication;
import com.priritor.mobile.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 对话框工具类
 */
public class DialogUtil {

    /**
     * Shared by showCustomDialog and showNetworkErrorDialog, so at most one of these custom
     * dialogs is tracked at a time. Their button handlers dismiss their dialog before calling the
     * listener, so a dialog the listener opens stays.
     */
    public static AlertDialog currentDialog = null;

    /**
     * Dismisses only a non-null dialog that is still showing, so it can be called on a dialog that
     * is already closed or was never created, such as a null result of createNormalDialog.
     */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 得到自定义的progressDialog
     *
     * @param context 上下文
     * @param msg 提示语
     * @return 等待对话框
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater;
        inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
        LinearLayout layout = v.findViewById(R.id.dialog_loading_view);// 加载布局
        TextView tipTextView = v.findViewById(R.id.tipTextView);// 提示文字
        tipTextView.setText(msg);// 设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);// 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(false);// 点击window以外的地方不能取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        // The window is stretched to the screen both ways and centred, so the loading view covers
        // the whole screen. Back and outside touches are both disabled above, so only the caller
        // can close it, for example with closeDialog on the returned dialog.
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);

        // Shown here before returning, so callers must not call show() again and must keep the
        // reference to dismiss it.
        loadingDialog.show();

        return loadingDialog;

    }

    /**
     * 创建一个标准样式的确定取消对话框
     *
     * @param context 上下文
     * @param title 标题
     * @param message 消息内容
     * @param postiveText 确定按钮文字，为空则不显示按钮
     * @param negativeText 取消按钮文字为空则不显示按钮
     * @param postiveListener 确定按钮的点击监听
     * @param negativeListener 取消按钮的点击监听
     * @return 创建好的对话框，如果当前activity正在销毁，将无法创建对话框，返回null
     */
    public static AlertDialog createNormalDialog(Context context, String title, String message, String postiveText,
            String negativeText, DialogInterface.OnClickListener postiveListener,
            DialogInterface.OnClickListener negativeListener, boolean isOutSideCancel) {

        // context is cast, so it must be an Activity; any other Context fails here with a
        // ClassCastException before the finishing check.
        Activity activity = (Activity) context;
        // 如果当前Activity正在销毁或，则直接返回null（即使在isFinishing()里也可能报错activity has leaked window
        // com.android.internal.policy.PhoneWindow$DecorView）
        if (activity.isFinishing()) {
            return null;
        }
        // Any exception while building or showing is swallowed and reported as null, the same
        // result as the finishing case, so callers check for null either way.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog);
            builder.setTitle(title).setMessage(message);
            // Only the false case is applied. When isOutSideCancel is true the Builder keeps its
            // default of cancelable, so both the back key and a touch outside close the dialog.
            if (!isOutSideCancel) {
                // 设置点击外面不会取消dialog
                builder.setCancelable(false);
            }
            builder.setPositiveButton(postiveText, postiveListener).setNegativeButton(negativeText, negativeListener);
            return builder.show();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 创建一个标准样式的确定取消对话框(默认点击对话框外面之后会取消对话框)
     *
     * @param context 上下文
     * @param title 标题
     * @param message 消息内容
     * @param postiveText 确定按钮文字，为空则不显示按钮
     * @param negativeText 取消按钮文字为空则不显示按钮
     * @param postiveListener 确定按钮的点击监听
     * @param negativeListener 取消按钮的点击监听
     * @return 创建好的对话框，如果当前activity正在销毁，将无法创建对话框，返回null
     */
    public static AlertDialog createNormalDialog(Context context, String title, String message, String postiveText,
            String negativeText, DialogInterface.OnClickListener postiveListener,
            DialogInterface.OnClickListener negativeListener) {
        // Delegates with isOutSideCancel set to true, so this form can always be closed by the
        // back key or an outside touch.
        return createNormalDialog(context, title, message, postiveText, negativeText, postiveListener,
                negativeListener, true);
    }

    /**
     * 创建一个标准样式的只有一个确定按钮的对话框
     *
     * @param context 上下文
     * @param title 标题
     * @param message 消息内容
     * @param postiveText 确定按钮文字，为空则不显示按钮
     * @param postiveListener 确定按钮的点击监听
     * @return 创建好的对话框 如果当前activity正在销毁，将无法创建对话框，返回null
     */
    public static AlertDialog createNormalDialog(Context context, String title, String message, String postiveText,
            DialogInterface.OnClickListener postiveListener) {
        // Same Activity cast and finishing check as the two-button form; no negative button is
        // added and cancelable is left at the Builder default.
        Activity activity = (Activity) context;
        // 如果当前Activity正在销毁或，则直接返回null（即使在isFinishing()里也可能报错activity has leaked window
        // com.android.internal.policy.PhoneWindow$DecorView）
        if (activity.isFinishing()) {
            return null;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog);
            builder.setTitle(title).setMessage(message);
            builder.setPositiveButton(postiveText, postiveListener);
            return builder.show();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     *  根据设置是否点击外面可以取消对话框 创建一个标准样式的只有一个确定按钮的对话框
     *
     * @param context 上下文
     * @param title 标题
     * @param message 消息内容
     * @param postiveText 确定按钮文字，为空则不显示按钮
     * @param postiveListener 确定按钮的点击监听
     * @param isOutSideCancel 点击外部是否取消对话框
     * @return 创建好的对话框 如果当前activity正在销毁，将无法创建对话框，返回null
     */
    public static AlertDialog createNormalDialog(Context context, String title, String message, String postiveText,
            DialogInterface.OnClickListener postiveListener, boolean isOutSideCancel) {

        Activity activity = (Activity) context;
        // 如果当前Activity正在销毁或，则直接返回null（即使在isFinishing()里也可能报错activity has leaked window
        // com.android.internal.policy.PhoneWindow$DecorView）
        if (activity.isFinishing()) {
            return null;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog);
            builder.setTitle(title).setMessage(message);
            // Unlike the two-button form, the flag is applied both ways: false also blocks the
            // back key, not only outside touches, while true leaves the dialog cancelable.
            builder.setPositiveButton(postiveText, postiveListener).setCancelable(isOutSideCancel);
            return builder.show();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 创建一个更新下载进度对话框
     *
     * @param context 上下文
     * @return 创建好的对话框
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog downloadDialog = new ProgressDialog(context);
        downloadDialog.setProgress(0);
        downloadDialog.setTitle("下载中");
        downloadDialog.setMessage("下载中，请稍后...");
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The bar runs from 0 to 100, so callers pass a percentage to setProgress; for example,
        // 512 of 2048 bytes downloaded is 25.
        downloadDialog.setMax(100);
        // Not cancelable, so it stays until the caller dismisses it when the download ends or
        // fails.
        downloadDialog.setCancelable(false);
        downloadDialog.show();
        return downloadDialog;
    }

    /**
     * 封装了一个自定义确定对话框
     *
     * @param context 上下文
     * @param titleText 需要显示的文本
     * @param positiveButtonText 确定按钮文本
     * @param listener 确定按钮回调
     */
    public static void showCustomDialog(Context context, String titleText, String positiveButtonText,
            final AlertDialogBtnClickListener listener) {
        // Passes a null negative text, so the five-argument form hides the negative button and the
        // divider, and only clickPositive can be called.
        showCustomDialog(context, titleText, positiveButtonText, null, listener);
    }

    /**
     * 显示网络错误对话框
     *
     * @param context 上下文
     * @param listener 确定取消按钮回调
     */
    public static void showNetworkErrorDialog(Context context, final AlertDialogBtnClickListener listener) {
        // A custom dialog still showing in currentDialog is closed first, because currentDialog is
        // about to be overwritten and the old dialog would stay up with no reference left here.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_network_error, null);
        Button positiveButton = view.findViewById(R.id.positiveButton);
        Button negativeButton = view.findViewById(R.id.negativeButton);
        // listener must be non-null. Its callback runs after the dialog is dismissed.
        negativeButton.setOnClickListener(v -> {
            currentDialog.dismiss();
            listener.clickNegative();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        positiveButton.setOnClickListener(v -> {
            currentDialog.dismiss();
            listener.clickPositive();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Failures while building or showing are ignored, so the call can end with no dialog
        // visible and no callback ever running.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog);
            builder.setView(view);
            // Not cancelable and, below, not closed by outside touches, so the dialog goes away
            // only through one of its buttons or a later custom dialog.
            builder.setCancelable(false);
            currentDialog = builder.create();
            // The transparent window background lets the inflated layout's own background define
            // the visible shape.
            currentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            currentDialog.show();
            currentDialog.setCanceledOnTouchOutside(false);
            // Width is 85 percent of MobileApplication.screenWidth, truncated by the int cast, so
            // a 1080 pixel screen gives 918 pixels; height wraps the content.
            currentDialog.getWindow().setLayout((int) (MobileApplication.screenWidth * 0.85f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception ignored) {}
    }

    /**
     * 封装了一个自定义确定和取消的对话框（按钮文本为null或空字符串时不显示该按钮）
     *
     * @param context 上下文
     * @param titleText 需要显示的文本
     * @param positiveButtonText 确定按钮文本
     * @param negativeButtonText 取消按钮文本
     * @param listener 确定取消按钮回调
     */
    public static void showCustomDialog(Context context, String titleText, String positiveButtonText,
            String negativeButtonText, final AlertDialogBtnClickListener listener) {
        // Same replacement of a showing currentDialog as in showNetworkErrorDialog.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_dialog_layout, null);
        TextView title = view.findViewById(R.id.message);
        Button positiveButton = view.findViewById(R.id.positiveButton);
        Button negativeButton = view.findViewById(R.id.negativeButton);
        title.setText(titleText);

        // A null or empty text hides the button and leaves it without a listener, so the matching
        // callback can never fire.
        if (negativeButtonText == null || negativeButtonText.isEmpty()) {
            negativeButton.setVisibility(View.GONE);
            // The divider between the buttons is hidden when either button is hidden, so it shows
            // only when both texts are non-empty.
            view.findViewById(R.id.vertical_view).setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeButtonText);
            negativeButton.setOnClickListener(v -> {
                currentDialog.dismiss();
                listener.clickNegative();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        if (positiveButtonText == null || positiveButtonText.isEmpty()) {
            positiveButton.setVisibility(View.GONE);
            view.findViewById(R.id.vertical_view).setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(v -> {
                currentDialog.dismiss();
                listener.clickPositive();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog);
            builder.setView(view);
            builder.setCancelable(false);
            currentDialog = builder.create();
            currentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            currentDialog.show();
            currentDialog.setCanceledOnTouchOutside(false);
            // Narrower than the network error dialog: 72 percent of screenWidth, so 1080 pixels
            // gives 777 after the cast truncates 777.6.
            currentDialog.getWindow().setLayout((int) (MobileApplication.screenWidth * 0.72f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception ignored) {}
    }

    /**
     * <p/>
     * 描述：标准样式对话框按钮点击接口
     */
    public interface AlertDialogBtnClickListener {
        /**
         * 自定义对话框，点击单取消按钮回调
         */
        void clickNegative();

        /**
         * 自定义对话框，点击单确定按钮或者有确定和取消按钮
         */
        void clickPositive();
    }

}
