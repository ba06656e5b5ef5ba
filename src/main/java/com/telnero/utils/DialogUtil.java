/*
 * Builds two kinds of dialogs. The custom-layout dialog is tracked in the static currentDialog.
 * Showing a new one first dismisses any previous one that is still showing, and each button click
 * calls the listener, dismisses the dialog and reports the click to the Sensors analytics helper.
 * The createNormalDialog overloads build standard title and message dialogs and return the shown
 * dialog. They return null when the Activity is finishing or when building throws, and they never
 * touch currentDialog.
 */
package com.telnero.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.kernal.smartvision.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DialogUtil {
	/**
	 * This is set only by the six-argument showCustomDialog. Its click handlers dismiss through
	 * this field, so it must still point at the dialog whose button was pressed.
	 */
	public static AlertDialog currentDialog;

	public static AlertDialog getCurrentDialog() {
		return currentDialog;
	}


	/**
	 * Both methods must be implemented, but only the one for a visible button is ever called.
	 */
	public interface AlertDialogBtnClickListener {
		public void clickPositive();
		public void clickNegative();
	}

	public static void showCustomDialog(Context context,  String msg, String confirmButton, AlertDialogBtnClickListener listener) {
		// A null cancel label leaves the confirm button alone; the width follows the screen.
		showCustomDialog(context, msg, confirmButton, null, listener, context.getResources().getDisplayMetrics().widthPixels);
	}

	public static void showCustomDialog(Context context,  String msg, String confirmButton , String cancelButton,
			AlertDialogBtnClickListener listener,int screenWidth) {
		// Dismissing the earlier dialog first keeps only one on screen before the field is
		// overwritten and loses track of it.
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View customView = inflater.inflate(R.layout.custom_dialog_layout, null);

		TextView messageView = (TextView) customView.findViewById(R.id.message);
		Button positiveButton = (Button) customView.findViewById(R.id.positiveButton);
		Button negativeButton = (Button) customView.findViewById(R.id.negativeButton);

		messageView.setText(msg);
		// A null or empty label hides that button. The listener must be non-null whenever a button
		// is shown, because it is called before dismiss.
		if(cancelButton != null && !cancelButton.isEmpty()) {
			negativeButton.setText(cancelButton);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {

					listener.clickNegative();
					getCurrentDialog().dismiss(); // 关闭对话框
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}else {
			// Hiding either button also hides vertical_view, so that view stays visible only when
			// both labels are given.
			negativeButton.setVisibility(View.GONE);
			View verticalView = (View) customView.findViewById(R.id.vertical_view);
			verticalView.setVisibility(View.GONE);
		}
		if(confirmButton!=null && !confirmButton.isEmpty()){
			positiveButton.setText(confirmButton);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					listener.clickPositive();
					getCurrentDialog().dismiss(); // 关闭对话框
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}else{
			// If both labels are empty the dialog has no buttons and cannot be cancelled, so it
			// can only be closed through currentDialog.
			positiveButton.setVisibility(View.GONE);
			View verticalView = (View) customView.findViewById(R.id.vertical_view);
			verticalView.setVisibility(View.GONE);
		}
		// Any exception while building or showing is swallowed. currentDialog may then hold a
		// dialog that was created but never shown.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context,android.R.style.Theme_DeviceDefault_Light_Dialog);
			builder.setView(customView);
			builder.setCancelable(false);
			currentDialog = builder.create();
			currentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 设置透明背景
			currentDialog.show();
			currentDialog.setCanceledOnTouchOutside(false);
			// The width is set after show() and is 72% of screenWidth, truncated. For example,
			// 1080 px gives (int) 777.6 = 777.
			currentDialog.getWindow().setLayout((int) (screenWidth*0.72f),WindowManager.LayoutParams.WRAP_CONTENT);
		}catch (Exception e) {
		}
	}


	public static AlertDialog createNormalDialog(Context context, String title, String msg, String confirmButton, String cancelButton,
												 DialogInterface.OnClickListener listener,
												 DialogInterface.OnClickListener cancelListener) {
		// Passing true leaves the builder's default setting, which is cancelable.
		return createNormalDialog(context,title,msg,confirmButton,cancelButton,listener,cancelListener,true);
	}


	public static AlertDialog createNormalDialog(Context context, String title, String msg, String confirmButton, String cancelButton,
			DialogInterface.OnClickListener listener,
			DialogInterface.OnClickListener cancelListener,boolean cancelable) {
		// The cast requires an Activity context. Any other Context throws ClassCastException here,
		// outside the try.
		if (((Activity) context).isFinishing()) { // 页面不可用，退出
			return null;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Light_Dialog);

			builder.setTitle(title);
			builder.setMessage(msg);
			// Only false is applied, because the builder is already cancelable by default.
			if (!cancelable) {
				builder.setCancelable(false);
			}
			builder.setPositiveButton(confirmButton, listener);
			builder.setNegativeButton(cancelButton, cancelListener);
			// show() creates and shows the dialog in one step. A failure falls through to the null
			// return below.
			return builder.show();
		} catch (Exception e) {
		}
		return null;
	}



	/**
	 * 普通的信息框
	 */
	public static AlertDialog createNormalDialog(Context context,String title, String msg, String confirmButton,
			final DialogInterface.OnClickListener listener) {

		// Single-button form with no negative button, cancelable by the builder default.
		if (((Activity) context).isFinishing()) { // 页面不可用，退出
			return null;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Light_Dialog);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setPositiveButton(confirmButton, listener);
			return builder.show();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 普通的信息框
	 */
	public static AlertDialog createNormalDialog(Context context, String title, String msg, String confirmButton,
			final DialogInterface.OnClickListener listener, boolean cancelAble) {
		if (((Activity) context).isFinishing()) { // 页面不可用，退出
			return null;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Light_Dialog);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setPositiveButton(confirmButton, listener);
			// Here the flag is passed straight through, so true and false both take effect.
			builder.setCancelable(cancelAble);
			return builder.show();
		} catch (Exception e) {
		}
		return null;
	}

}
