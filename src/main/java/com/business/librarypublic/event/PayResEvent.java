/*
 * Carries one WeChat Pay result code and its message as public fields, set once by the
 * constructor.
 */
package com.business.librarypublic.event;

/**
 * A WeChat Pay result as WXPayEntryActivity receives it.
 */
public class PayResEvent {
    public int errCode;
    public String errStr;

    public PayResEvent(int errCode, String errStr) {
        this.errCode = errCode;
        this.errStr = errStr;
    }
}
