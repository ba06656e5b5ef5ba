/*
 * Shows centred short toasts through a single shared Toast, which each call reuses so a new
 * message replaces the one on screen. A null context falls back to the application context. Text
 * messages are wrapped by wrapText; messages given as resource ids are not.
 */
package com.business.librarypublic.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.priritor.mobile.MobileApplication;

public class ToastUtil {
    public static Toast toast;

    /**
     * 处理换行问题
     *
     * @param msg msg
     * @return msg
     */
    public static String wrapText(String msg) {
        // Null or empty input becomes "", so the toast never gets a null text.
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        // Only one line break is added, after the 17th character: a 20-character message becomes
        // 17 characters, a newline, then 3. A 40-character message also gets just that one break.
        int index = 17;
        if (msg.length() > index) {
            StringBuilder sb = new StringBuilder(msg);
            sb.insert(index, "\n");
            msg = sb.toString();
        }
        return msg;
    }

    public static void shortToast(Context context, String msg) {
        context = (null == context) ? MobileApplication.getContext() : context;
        // The Toast is built once with the first context seen. Later calls only change its text,
        // so the context passed on those calls is not used.
        if (toast == null) {
            toast = Toast.makeText(context, wrapText(msg), Toast.LENGTH_SHORT);
        } else toast.setText(wrapText(msg));
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    public static void shortToast(Context context, @StringRes int id) {
        context = (null == context) ? MobileApplication.getContext() : context;
        if (toast == null) {
            toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
        } else {
            toast.setText(id);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
