package com.telnero.vin;

/**
 * Stand-in for the VIN engine's settings holder (vendor code, not served in a public registry):
 * the static fields the callers read and write.
 */
public class VinConfig {
    public static boolean isDebugBack;
    public static boolean isDebugGet;
    public static boolean isImportCrop;
    public static boolean isLicTip;
    public static boolean isImportScan;
    public static String licenseId;
    public static String saveImgPath;
}
