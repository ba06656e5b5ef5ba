/*
 * Holds the outcome of one recognition; it counts as successful only when the result text is
 * non-empty.
 */
package com.kernal.smartvision.utils;

import android.text.TextUtils;

import java.util.ArrayList;

public class VINRecogResult {
    public String savedImageStr;
    public ArrayList<String> savePath;
    public String result;
    /**
     * 具体内容的http返回
     */
    public String[] httpContent;
    public String errorMsg;

    public VINRecogResult() {
        this.savePath = new ArrayList<String>();
        // Starting with an empty error message and path list lets readers skip null checks on
        // both.
        this.errorMsg = "";
    }

    public boolean isRecogOK() {
        return !TextUtils.isEmpty(result);
    }
}
