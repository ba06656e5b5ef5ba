/*
 * Holds one integer share result code, with a plain getter and setter.
 */
package com.business.librarypublic.event;

public class ShareResEvent {
    public int resCode;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }
}
