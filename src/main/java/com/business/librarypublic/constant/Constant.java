/*
 * Holds app-wide constants: identifiers for WeChat and WeChat Work as strings, and two nested
 * groups of codes for authorisation results and payments. All fields are compile-time constants,
 * so callers read them as Constant.X or Constant.PayConstant.X without creating any instance.
 */
package com.business.librarypublic.constant;

public class Constant {
    /** 微信敏感数据加解密标志*/
    public static final String WECHAT_SECRET_KEY = "YOUR_WECHAT_SECRET_KEY";
    /** 微信AppId*/
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /** 微信商户号*/
    public static final String WECHAT_MCH_ID = "YOUR_WECHAT_MCH_ID";
    /** 企业微信AppId*/
    public static final String WW_APPID = "YOUR_WW_APPID";
    /** 企业微信AgentId*/
    public static final String WW_AGENTID = "YOUR_WW_AGENTID";
    /** 企业微信schema*/
    public static final String WW_SCHEMA = "YOUR_WW_SCHEMA";

    /**
     * Groups the authorisation result codes (100 success, 101 fail) with the auth-type code 1; the
     * two ranges do not overlap.
     */
    public class AuthConstant{
        /** 授权结果成功*/
        public static final int AUTH_RESULT_SUCCESS = 100;
        /** 授权结果失败*/
        public static final int AUTH_RESULT_FAIL = 101;
        /** 支付宝授权*/
        public static final int AUTH_TYPE_ALI = 1;
    }

    /**
     * Payment channel codes are 1, 2 and 4, and payment results are 0 for success, -1 for error
     * and -2 for cancel; the two strings name a broadcast and a result key.
     */
    public class PayConstant{
        /** 支付宝支付*/
        public static final int PAY_TYPE_ALI = 1;
        /** 微信支付*/
        public static final int PAY_TYPE_WE_CHAT = 2;
        /** 银联支付*/
        public static final int PAY_TYPE_UNION = 4;

        /** 用于微信支付回调结果标志的广播*/
        public static final String PAY_BROADCAST_WECHAT_RESULT = "PAY_BROADCAST_WECHAT_RESULT";
        /** 支付结果*/
        public static final String PAY_RESULT_CODE_PAY = "PAY_RESULT_CODE_PAY";
        /** 支付结果-成功*/
        public static final int PAY_TYPE_RESULT_SUCCESS = 0;
        /** 支付结果-失败*/
        public static final int PAY_TYPE_RESULT_ERROR = -1;
        /** 支付结果-取消*/
        public static final int PAY_TYPE_RESULT_CANCEL = -2;
    }

}
