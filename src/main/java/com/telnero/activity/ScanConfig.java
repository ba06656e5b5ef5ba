/*
 * Parsed form of the scan screen's JSON configuration: the scan type, which types to show, button
 * texts per scan type, tip texts per scan type, and a few on/off flags. Every key is optional and
 * read with an opt getter, so a missing key keeps the stated default. Only a non-object entry in
 * scanTips or showScanButtons makes the constructor throw JSONException.
 */
package com.telnero.activity;

import com.telnero.utils.Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanConfig {
    /**
     * config中的数字
     */
    public int scanType = Constants.SCAN_TYPE_CAR_NO;

    /**
     * config中的A,B,C
     */
    public String showScanTypes = "";

    /**
     * config中的buttonContent
     */
    public String buttonContent = "";

    /**
     * 多个显示按钮的嵌套，key为scanType
     */
    public HashMap<Integer, String[]> buttonContentsByType = new HashMap<Integer, String[]>() {
    };

    /**
     * 是否显示摄像按钮，默认为true<br>
     * 当config中的ShowPhoto=true时，此项为true<br>
     * 当config中的ShowPhoto=false时，此项为false<br>
     * 当config中的ShowPhoto字段不存在时，此项为true
     */
    public boolean showPhoto = true;


    /**
     * 需要显示正方形拍照界面时，此值为true<br>
     * 当config中的isStuffScanner=true时，此项为true<br>
     * 其它情况下都为false
     */
    public boolean stuffScanner = false;

    /**
     * 是否需要订单
     */
    public boolean needOrder = false;

    /**
     * 提示信息
     */
    public HashMap<Integer, ScanTypeInfo> scanTypeInfos = new HashMap<Integer, ScanTypeInfo>() {
    };

    /**
     * Returns null when no scanTips entry had this type id.
     */
    public ScanTypeInfo getScanTypeInfo(int scanType) {
        if (scanTypeInfos == null) return null;
        return scanTypeInfos.get(scanType);
    }

    /**
     * 是否使用新相册
     */
    public boolean newAlbum = false;

    /**
     * 是否需要原始图片
     */
    public boolean needOriginalImage = false;

    /**
     * A null config returns before any field is set, leaving all defaults; newAlbum then stays
     * false, while a config that lacks the newAlbum key sets it to true.
     */
    public ScanConfig(JSONObject jsonConfig) throws JSONException {
        if (jsonConfig == null) {
            return;
        }
        scanType = jsonConfig.optInt("scanType", Constants.SCAN_TYPE_CAR_NO);
        showScanTypes = jsonConfig.optString("showScanTypes","");
        needOrder = jsonConfig.optBoolean("needOrder", false);
        newAlbum = jsonConfig.optBoolean("newAlbum", true);
        needOriginalImage = jsonConfig.optBoolean("needOriginalImage", false);

        JSONArray scanTipsArr = jsonConfig.optJSONArray("scanTips");
        if (scanTipsArr != null) {
            // Entries are keyed by their scanType, so when two entries share a type only the later
            // one is kept.
            for (int i = 0; i < scanTipsArr.length(); i++) {
                JSONObject scanTipsObj = scanTipsArr.getJSONObject(i);
                ScanTypeInfo scanTypeInfo = new ScanTypeInfo(scanTipsObj);
                scanTypeInfos.put(scanTypeInfo.scanTypeId, scanTypeInfo);
            }
        }
        buttonContent = jsonConfig.optString("buttonContent", "");
        JSONArray showScanButtons = jsonConfig.optJSONArray("showScanButtons");
        if (showScanButtons != null) {
            for (int i = 0; i < showScanButtons.length(); i++) {
                JSONObject showScanButtonsObj = showScanButtons.getJSONObject(i);

                // Four slots are prefilled with "", so unused buttons read as empty, never null.
                // The screen has four buttons; contents past the fourth are not read.
                String[] contents = new String[]{"", "", "", ""};
                JSONArray buttonContentsJsonArr = showScanButtonsObj.optJSONArray("buttonContents");
                // A non-empty buttonContents array wins; for example, ["A"] gives {"A", "", "",
                // ""}. Only without it are the older buttonContent and buttonContent2 keys read
                // into the first two slots, each "" when absent.
                if (buttonContentsJsonArr != null && buttonContentsJsonArr.length() > 0) {
                    int len = Math.min(buttonContentsJsonArr.length(), contents.length);
                    for (int j = 0; j < len; j++) {
                        contents[j] = buttonContentsJsonArr.optString(j);
                    }
                } else {
                    String buttonContent = showScanButtonsObj.optString("buttonContent");
                    String buttonContent2 = showScanButtonsObj.optString("buttonContent2");
                    contents[0] = buttonContent;
                    contents[1] = buttonContent2;
                }
                // A button entry without scanType is stored under 0, and a repeated type replaces
                // the earlier contents.
                buttonContentsByType.put(showScanButtonsObj.optInt("scanType"), contents);
            }
        }
        // These key names are case-sensitive as written: "ShowPhoto" with a capital S, and
        // "isStuffScanner".
        showPhoto = jsonConfig.optBoolean("ShowPhoto", true);
        stuffScanner = jsonConfig.optBoolean("isStuffScanner", false);
    }

}
