/*
 * Copies plain text to the system clipboard and reads clipboard text back as a string.
 */
package com.priritor.mobile.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class Clipboard {
    /**
     * Null or empty text returns false without touching the clipboard.
     */
    public static boolean copy(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Text", text);
        cmb.setPrimaryClip(clip);
        return true;
    }

    /**
     * Returns null when there is no clip, when its type is neither HTML nor plain text, or when
     * reading fails. For example, a first item with no text makes toString throw, and the catch
     * then returns null.
     */
    public static String paste(Context context) {

        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipDescription description = cmb.getPrimaryClipDescription();
        if(description == null || !description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML) &&
                !description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return null;
        }
        try {
            ClipData primaryClip = cmb.getPrimaryClip();
            ClipData.Item item = primaryClip.getItemAt(0);
            CharSequence text = item.getText();
            String pasteData = text.toString();
            return pasteData==null?"":pasteData;
        } catch(Exception ex) {
            return null;
        }

    }
}
