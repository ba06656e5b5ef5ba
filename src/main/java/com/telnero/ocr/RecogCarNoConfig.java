/*
 * Keeps plate recognition settings as strings in one SharedPreferences file. beforeGetConfig turns
 * a stored level into concrete thresholds and writes them back. getOption reads a value typed
 * after its default, which is how RecogOperaCarNo.resetRecogArgu gets the thresholds as integers.
 */
package com.telnero.ocr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 车牌识别设置
 */
public class RecogCarNoConfig
{

    public static final String SP_FILE_NAME = "f6-mobile";

    public static final String KEY_PROVINCE = "carNo_default_province"; // 车牌简称
    public static final String KEY_OCR_THRESHOLD = "carNo_ocr_th"; // OCR阈值
    public static final String KEY_PLATE_LOCATE_THRESHOLD = "carNo_ocr_plateLocate_th"; // 车牌识别阈值
    public static final String KEY_MULTI_CHECK_COUNT = "carNo_multi_check_count"; // 连续多少次识别结果一致确认通过
    public static final String KEY_OCR_LEVEL = "carNo_ocr_level"; // 识别率等级（1~4）

    public static final String VAL_DEFAULT_OCR_THRESHOLD = "6"; // OCR阈值 默认

    public static final String VAL_DEFAULT_PLATE_LOCATE_THRESHOLD = "5"; // 车牌识别阈值 默认

    public static final String VAL_DEFAULT_MULTI_CHECK_COUNT = "1"; // 连续多少次识别结果一致确认通过 默认

    public static void beforeGetConfig(Context context)
    {
        // A missing level key counts as level 3; a stored value that is not a number makes
        // parseInt throw.
        int ocr_level = Integer.parseInt(getOption(context, KEY_OCR_LEVEL, "3"));
        int ocr_th = 0;
        int multi_check_count = 0;
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_FILE_NAME, 0).edit();
        if (ocr_level <= 0)
        {
            return;
        }
        // Levels add to the defaults, e.g. level 4 gives OCR threshold 6+1=7 and check count
        // 1+2=3, level 1 keeps 6 and 1, and levels above 4 match no case and behave like level 1.
        switch (ocr_level)
        {
            case 1:
                break;
            case 2:
                multi_check_count = 1;
                break;
            case 3:
                ocr_th = 1;
                multi_check_count = 1;
                break;
            case 4:
                ocr_th = 1;
                multi_check_count = 2;
                break;
        }
        editor.putString(KEY_OCR_THRESHOLD,
            (Integer.parseInt(VAL_DEFAULT_OCR_THRESHOLD) + ocr_th) + "");
        // The plate-locate threshold is always the default, whatever the level.
        editor.putString(KEY_PLATE_LOCATE_THRESHOLD,
            VAL_DEFAULT_PLATE_LOCATE_THRESHOLD);
        editor.putString(KEY_MULTI_CHECK_COUNT,
            (Integer.parseInt(VAL_DEFAULT_MULTI_CHECK_COUNT) + multi_check_count) + "");
        editor.apply();
    }

    public static <T> T getOption(Context context, final String path, final T defVal)
    {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, 0);
        if (TextUtils.isEmpty(path))
        {
            return defVal;
        } else
        {
            if (defVal == null)
            {
                return (T) "";
            }
            // Values are read as strings, matching how beforeGetConfig writes them; a default of
            // any type other than String or Integer skips the store and is returned as is.
            if (defVal instanceof String)
            {
                return (T) sp.getString(path, (String) defVal);
            } else if (defVal instanceof Integer)
            {
                String val = sp.getString(path, defVal.toString());
                // An empty stored string falls back to the default; e.g. a stored "7" with default
                // 6 gives 7, while a non-numeric string makes valueOf throw.
                if (TextUtils.isEmpty(val))
                {
                    return defVal;
                }
                else {
                    return (T) Integer.valueOf(val);
                }
            }
        }
        return defVal;
    }
}
