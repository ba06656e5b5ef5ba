/*
 * Pairs an error-code string with its message text. The constructor sets both fields at once, and
 * getters and setters expose them afterwards.
 */
package com.business.librarypublic.event;

public class UnionPayResEvent {
    public String errCode;
    public String errStr;

    public UnionPayResEvent(String errCode, String errStr) {
        this.errCode = errCode;
        this.errStr = errStr;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrStr() {
        return errStr;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setErrStr(String errStr) {
        this.errStr = errStr;
    }
}
