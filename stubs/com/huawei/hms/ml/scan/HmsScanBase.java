package com.huawei.hms.ml.scan;

/**
 * Stand-in for Huawei Scan Kit's HmsScanBase (not served in a public registry): the code-format
 * constants the callers compare with. Values are this stand-in's own.
 */
public class HmsScanBase {
    public static final int ALL_SCAN_TYPE = 0;
    public static final int QRCODE_SCAN_TYPE = 1;
    public static final int AZTEC_SCAN_TYPE = 2;
    public static final int DATAMATRIX_SCAN_TYPE = 4;
    public static final int PDF417_SCAN_TYPE = 8;
    public static final int CODE39_SCAN_TYPE = 16;
    public static final int CODE93_SCAN_TYPE = 32;
    public static final int CODE128_SCAN_TYPE = 64;
    public static final int EAN13_SCAN_TYPE = 128;
    public static final int EAN8_SCAN_TYPE = 256;
    public static final int ITF14_SCAN_TYPE = 512;
    public static final int UPCCODE_A_SCAN_TYPE = 1024;
    public static final int UPCCODE_E_SCAN_TYPE = 2048;
    public static final int CODABAR_SCAN_TYPE = 4096;
}
