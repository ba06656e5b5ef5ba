/*
 * Holds a button's text and tip read from a JSON object; each defaults to an empty string when its
 * key is missing.
 */
package com.kernal.smartvision.ocr;

import org.json.JSONObject;

public class QRButtonInfo {
    public String buttonText;
    public String buttonTip;

    public QRButtonInfo(JSONObject obj) {
        buttonText = obj.optString("buttonText", "");
        buttonTip = obj.optString("buttonTip", "");
    }
}
