/*
 * Static engine credentials; only devcode is non-final, and both recognisers read it.
 */
package com.telnero.ocr;

public class Devcode
{
    // 识别引擎开发码
    public static String devcode = "YOUR_DEVCODE";

    // 授权码
    public static final String ETOP_LIC = "YOUR_ETOP_LICENSE";

    // 授权码到期日
    public static final String ETOP_LIC_DATE = "2024-05-31";
}
