/*
 * Plain holder for one scan type: the id set by the constructor, header and tip texts, and a
 * showPhoto flag that starts as true.
 */
package com.kernal.smartvision.ocr;

public class ScanTypeInfo {
    public String scanTypeName;
    public int scanTypeId;
    public String header;
    public String subHeader;
    public String scanTip;
    public String subScanTip;
    public String buttonTip;
    public boolean showPhoto = true;

    public ScanTypeInfo(int typeId) {
        scanTypeId = typeId;
    }
}
