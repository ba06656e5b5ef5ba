/*
 * Shared constants for the scanning module: integer scan-type ids, string keys, paired H_ and V_
 * width and height scale factors for three recognition targets, request, result and error codes,
 * and string type codes. Nothing computes at run time. Callers just compare or look up these
 * values, so changing one changes every place that uses it.
 */
package com.telnero.utils;

public class Constants {

    // 固定识别内容
    public static final int SCAN_TYPE_CAR_NO = 19;
    /**
     * The scan-type ids are not in declaration order (QRCODE is 21 but is listed after 22), and
     * the driver card id is 6. Treat them as distinct tags, not as a range.
     */
    public static final int SCAN_TYPE_VIN = 20;
    public static final int SCAN_TYPE_SELECT_CAR_NO = 22;
    public static final int SCAN_TYPE_QRCODE = 21;
    /**
     * 通用模式
     */
    public static final int SCAN_TYPE_SELECT_BUTTON = 23;
    public static final int SCAN_TYPE_DRIVER_CARD = 6;
    public static final int SCAN_TYPE_EXPRESS_CODE = 24;
    /**
     * Sender and reader match only when both use the same constant. The strings mix case styles
     * (SCAN_RESULT, scanTips, ShowPhoto), so they are easy to retype wrongly.
     */
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_TIPS = "scanTips";
    public static final String SCAN_BUTTON_CONTENT = "buttonContent";

    public static final String SCAN_TYPE = "scanType";
    public static final String SHOW_PHOTO = "ShowPhoto";
    // 车牌缩放比例
    public static final float H_WIDTH_SCALE_CAR_NO = 0.5f;
    public static final float H_HEIGHT_SCALE_CAR_NO = 0.25f;
    /**
     * In all three groups the V_ width factor is 0.00f and only the V_ height factor is nonzero.
     */
    public static final float V_WIDTH_SCALE_CAR_NO = 0.00f;
    public static final float V_HEIGHT_SCALE_CAR_NO = 0.18f;
    // VIN记录
    public static final float H_WIDTH_SCALE_VIN = 0.65f;
    public static final float H_HEIGHT_SCALE_VIN = 0.3f;
    public static final float V_WIDTH_SCALE_VIN = 0.00f;
    public static final float V_HEIGHT_SCALE_VIN = 0.15f;
    // 车辆登记证
    public static final float H_WIDTH_SCALE_VL = 0.63f;
    public static final float H_HEIGHT_SCALE_VL = 0.8f;
    public static final float V_WIDTH_SCALE_VL = 0.00f;
    public static final float V_HEIGHT_SCALE_VL = 0.674f;


    // 请求码与返回码
    public static final int PHOTO_SCAN_RESULT_CODE = 0x0C;
    public static final int REQUEST_CODE_QR_CODE = 0x0F;
    public static final int REQUEST_CODE_PHOTO_SCAN = 0x10;
    public static final int REQUEST_CODE_EXPRESS_CODE = 0x11;
    // 错误代码
    public static final int RECOG_PIC_ERROR_CODE = 0x21;
    public static final int RECOG_NOT_SUPPORT_ERROR_CODE = 0x22;
    public static final int OPEN_CAMERA_ERROR_CODE = 0x24;
    public static final int RECOG_CAMERA_ERROR_CODE = 0x25;
    public static final int PARAM_INVALID_ERROR_CODE = 0x26;
    public static final int CONNECT_PRINT_ERROR_CODE = 0x27;
    public static final String TEXT = "text";
    public static final String RESULT = "result";
    public static final String CANCELLED = "cancelled";
    public static final String INTENT_ARGS = "args";
    public static final String SHOW_SCAN_BUTTONS = "showScanButtons";
    public static final String SHOW_SCAN_TYPES = "showScanTypes";
    public static final String CAR_CATEGORY_ID = "carCategoryId";
    public static final String NEED_ORDER = "needOrder";
    public static final String IS_MULTI_SCAN_MODEL = "isMultiScanModel";
    /**
     * Unlike its neighbours this is a boxed Integer. Comparing it with an int unboxes it, but ==
     * against another Integer compares references.
     */
    public static final Integer OPEN_CAMERA = 11;
    /**
     * 0x2C is 44 in decimal.
     */
    public static final int SELECT_RESULT_CODE = 0x2C;
    public static final String NEW_ALBUM = "newAlbum";
    public static final String NEED_ORIGINAL_IMAGE = "needOriginalImage";

    /**
     * Kept as strings so the leading zeros survive. Parsed as numbers, "0079" and "0001" would
     * become 79 and 1.
     */
    public static final String SCAN_TYPE_CODE_QRCODE = "0079";
    public static final String SCAN_TYPE_CODE_VL = "0078";
    public static final String SCAN_TYPE_CODE_VIN = "0001";
    public static final String SCAN_TYPE_CODE_CAR_NO = "0077";
    /**
     * This only defers to Object.toString, so it gives the class name and hash code.
     */
    @Override
    public String toString() {
        return super.toString();
    }


    public static final String IS_STUFF_SCANNER = "isStuffScanner";
    public static final String SERVER_URL_KEY = "serverUrl";
    // 配件扫码
    public static final String SCAN_STUFF_URL = "/mobile/partInfo/searchPartInfoByBarCode";
}
