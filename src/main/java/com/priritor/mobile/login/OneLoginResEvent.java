/*
 * Plain event posted on EventBus that carries a one-tap login outcome: success flag, numeric code,
 * message and result text.
 */
package com.priritor.mobile.login;

public class OneLoginResEvent {

    public boolean isSuccess;
    public int code;
    public String msg;
    public String result;

    public OneLoginResEvent(boolean status, int code, String msg, String result) {
        this.isSuccess = status;
        this.code = code;
        this.msg = msg;
        this.result = result;
    }
}
