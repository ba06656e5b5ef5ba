/*
 * Collects the string keys and integer codes that screens share when they pass options and results
 * to each other, and that tag scan types, request codes and error codes. Nothing here has
 * behavior. OPEN_CAMERA is the exception among the codes: it is declared as a boxed Integer rather
 * than an int, so it is not a compile-time constant and cannot serve as a switch case label.
 */
package com.kernal.smartvision.utils;

/**
 * 静态 常量类
 */

public class Constants {
    /**
     * 上一界面传来的serverUrl
     */
    public final static String SERVER_URL_KEY = "serverUrl";
    /**
     * 司机证证号
     */
    public static final int SCAN_TYPE_DRIVER_CARD = 6;
    /**
     * 车牌号
     */
    public static final int  SCAN_TYPE_CAR_NO =19;
    /**
     * 车架号
     */
    public static final int SCAN_TYPE_VIN= 20;
    /**
     * 二维码
     */
    public static final int SCAN_TYPE_QRCODE = 21;
    /**
     * select车牌号
     */
    public static final int SCAN_TYPE_SELECT_CAR_NO = 22;
    /**
     * select按钮
     */
    public static final int SCAN_TYPE_SELECT_BUTTON = 23;
    /**
     * 条形码或快递单号
     */
    public static final int SCAN_TYPE_EXPRESS_CODE = 24;

    /**
     * Plain string key, so the sender and the reader must both use this constant for the lookup to
     * match.
     */
    public static final String SHOW_SCAN_BUTTONS = "showScanButtons";
    /**
     * 选择结果回传
     */
    public static final int SELECT_RESULT_CODE = 44;

    public static final String SHOW_SCAN_TYPES = "showScanTypes";
    /**
     * 车型库分类类型ID car type library category ID
     */
    public static final String CAR_CATEGORY_ID = "carCategoryId";
    public static final String SCAN_BUTTON_CONTENT= "buttonContent";
    public static final String NEW_ALBUM = "newAlbum";
    public static final String IS_MULTI_SCAN_MODEL = "isMultiScanModel";
    public static final String SCAN_TIPS = "scanTips";
    public static final String IS_STUFF_SCANNER = "isStuffScanner";
    public static final String TEXT = "text";
    public static final String SCAN_TYPE = "scanType";
    /**
     * Unlike the camelCase and lower-case keys around it, this value is upper-case, and key
     * lookups are case-sensitive.
     */
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String CANCELLED = "cancelled";
    public static final String INTENT_ARGS = "args";
    public static final String RESULT = "result";
    public static final String NEED_ORDER = "needOrder";
    // 扫描物料地址
    public static final String SCAN_STUFF_URL = "/mobile/partInfo/searchPartInfoByBarCode";
    public static final String SHOW_PHOTO = "ShowPhoto"; // 显示打开方式
    /**
     * The codes 11, 12, 15, 16, 17, 33, 34, 36 to 39 and 44 are all distinct from each other and
     * from the scan types 6 and 19 to 24, so one int compared against these sets matches at most
     * one constant.
     */
    public final static Integer OPEN_CAMERA = 11;
    public final static int REQUEST_CODE_PHOTO_SCAN = 16; // 图库扫描
    public final static int REQUEST_CODE_QR_CODE = 15;// 扫二维码/条码
    public final static int REQUEST_CODE_EXPRESS_CODE = 17; // 扫条码 快递
    public final static int PHOTO_SCAN_RESULT_CODE = 12;
    public final static int OPEN_CAMERA_ERROR_CODE = 36;
    public final static int RECOG_CAMERA_ERROR_CODE = 37;
    public final static int RECOG_PIC_ERROR_CODE = 33;
    public final static int RECOG_NOT_SUPPORT_ERROR_CODE = 34;
    public final static int PARAM_INVALID_ERROR_CODE = 38;
    public final static int CONNECT_PRINT_ERROR_CODE = 39;

    /**
     * Only delegates to Object.toString; the class has no instance state to print.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
