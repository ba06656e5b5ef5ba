/*
 * Collects UI helpers for the scan screens: spinner progress dialogs, a custom toast for scan
 * outcomes, and letter spacing built from spans. Letter spacing puts a no-break space between
 * every pair of characters, then shrinks each inserted space horizontally with a ScaleXSpan. The
 * visible gap is therefore the given factor times a normal space width. Both progress dialogs are
 * cancelable; only the cancel listener and window dimming differ between them.
 */
package com.kernal.smartvision.utils;

import com.telnero.utils.Utils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kernal.smartvision.R;

/**
 * 描述:视图操作的工具类
 */
public class ViewUtil {

    /**
     * 取消时结束Activity
     */
    @SuppressLint("NewApi")
    public static ProgressDialog CreateProgressDialog(final Activity activity) {
        // Cancelling this dialog finishes the whole activity.
        return CreateProgressDialog(activity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
    }

    public static ProgressDialog CreateProgressDialog4Camera(Activity activity) {
        // Returns null rather than showing a dialog over a finishing or destroyed activity.
        // Callers treat null as the signal to drop their work.
        if(activity.isFinishing()){
            return null;
        }
        // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
        // alone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1&&activity.isDestroyed()){
            return null;
        }
        ProgressDialog progressDialog = ProgressDialog.show(activity, "",
                "识别中...", false, true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissDialog(Dialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public static ProgressDialog CreateProgressDialog(Activity activity, DialogInterface.OnCancelListener listener) {
        // 降低点亮度
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Dims the activity's own window to 70% alpha and adds dim-behind before the dialog
        // appears.
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        ProgressDialog progressDialog = ProgressDialog.show(activity, "",
                "识别中...", false, true, listener);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        return progressDialog;
    }

    public static void addLetterSpacing(View v, float letterSpacing) {
        if (v == null) {
            return;
        }
        if (v instanceof TextView) {
            // Reads the view's current text and hands it to the three-argument overload.
            addLetterSpacing(v, ((TextView) v).getText().toString(), letterSpacing);
        }
        if (v instanceof Button) {
            addLetterSpacing(v, ((Button) v).getText().toString(), letterSpacing);
        }
        if (v instanceof EditText) {
            addLetterSpacing(v, ((EditText) v).getText().toString(), letterSpacing);
        }
    }

    public static void addLetterSpacing(View v, String text, float letterSpacing) {
        if (v == null) {
            return;
        }
        if (text == null) {
            return;
        }
        if (letterSpacing == 0) {
            // A zero factor becomes 0.001, so the gaps almost vanish instead of using a zero
            // scale.
            letterSpacing = 0.001f;
        }
        StringBuilder builder = new StringBuilder();
        // No space is added after the last character, so "ABC" becomes five characters, with
        // spaces at indexes 1 and 3.
        for (int i = 0, l = text.length(); i < l; i++) {
            builder.append(text.charAt(i));
            if (i + 1 < l) {
                builder.append("\u00a0");
            }
        }

        SpannableString finalText = new SpannableString(builder.toString());
        if (builder.toString().length() > 1) {
            // Spaces sit only at odd indexes, so stepping by 2 from 1 scales each space and no
            // letter. Text of one character gets no span.
            for (int i = 1; i < builder.toString().length(); i += 2)
                finalText.setSpan(new ScaleXSpan(letterSpacing), i, i + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if (v instanceof TextView) {
            ((TextView) v).setText(finalText, TextView.BufferType.SPANNABLE);
        }
        if (v instanceof Button) {
            ((Button) v).setText(finalText, TextView.BufferType.SPANNABLE);
        }
        if (v instanceof EditText) {
            ((EditText) v).setText(finalText, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Same spacing as addLetterSpacing, but returns the spanned text instead of setting it; char
     * 160 is the no-break space. The text must not be null.
     */
    public static SpannableString returnaddLetterSpacingString(String text, float letterSpacing) {
        if (letterSpacing == 0) {
            letterSpacing = 0.001f;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0, l = text.length(); i < l; i++) {
            builder.append(text.charAt(i));
            if (i + 1 < l) {
                builder.append((char) 160);
            }
        }

        SpannableString finalText = new SpannableString(builder.toString());
        if (builder.toString().length() > 1) {
            for (int i = 1; i < builder.toString().length(); i += 2)
                finalText.setSpan(new ScaleXSpan(letterSpacing), i, i + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return finalText;
    }

    /**
     * 弹出Toast
     * @param activity
     * @param tips
     * @param isRecogOK
     */
    public static void showToast(Activity activity, String tips, boolean isRecogOK) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, since it becomes the toast's whole view.
        View layout = inflater.inflate(R.layout.toast, null);
        ImageView icon = (ImageView) layout.findViewById(R.id.ic_toast);
        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView addtional = (TextView) layout.findViewById(R.id.content);

        // The outcome flag chooses only the title and icon; the tips text is shown in both cases.
        if (isRecogOK) {
            title.setText("添加成功");
            icon.setBackgroundResource(R.drawable.icon_success);
        } else {
            title.setText("扫码失败");
            icon.setBackgroundResource(R.drawable.icon_warning);
        }
        addtional.setText(Utils.paddingRightString(tips, ' ', 52));
        // The toast uses the application context rather than the activity. FILL gravity with zero
        // offsets makes its window span the screen.
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.LEFT | Gravity.FILL, 0, 0);
        toast.setView(layout);
        toast.show();
    }
}
