/*
 * Holds the prompt texts and type id of one scanTips entry from the scan configuration, copied
 * field by field from a JSON object.
 */
package com.telnero.activity;

import org.json.JSONObject;

public class ScanTypeInfo {
    /**
     * 扫描类型
     */
    public int scanTypeId;

    /**
     * 头部较大提示
     */
    public String header;

    /**
     * 头部较小的提示
     */
    public String subHeader;

    /**
     * 扫描框下面的提示
     */
    public String scanTip;

    /**
     * 扫码二维码下面的提示
     */
    public String subScanTip;

    /**
     * 底部较小的按钮上的提示
     */
    public String buttonTip;

    /**
     * 扫描的是什么东西
     */
    public String scanTypeName;


    /**
     * Missing keys become 0 or "" through the opt getters, never null.
     */
    public ScanTypeInfo(JSONObject scanTipsObj) {
        // scanTipsObj must be non-null. A missing scanType reads as 0, which is the key ScanConfig
        // stores this entry under, so entries without a type overwrite each other there.
        int scanTypeId = scanTipsObj.optInt("scanType");
        String scanTypeName = scanTipsObj.optString("scanTypeName");
        String header = scanTipsObj.optString("header");
        String subHeader = scanTipsObj.optString("subHeader");
        String scanTip = scanTipsObj.optString("scanTip");
        String subScanTip = scanTipsObj.optString("subScanTip");
        String buttonTip = scanTipsObj.optString("buttonTip");

        this.scanTypeId = scanTypeId;
        this.header = header;
        this.subHeader = subHeader;
        this.scanTip = scanTip;
        this.subScanTip = subScanTip;
        this.buttonTip = buttonTip;
        this.scanTypeName = scanTypeName;
    }
}
