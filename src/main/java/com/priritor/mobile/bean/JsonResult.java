/*
 * Plain holder for the server's reply, filled and read through its getters and setters. detail is
 * an untyped Object, so the reader must cast or convert it to the shape its reply carries;
 * errorCode is kept as a string.
 */
package com.priritor.mobile.bean;

/**
 * The server's reply envelope: status "ok" with a detail, or a msg and errorCode.
 */
public class JsonResult {
    private String status;
    private Object detail;
    private String msg;
    private String errorCode;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Object getDetail() {
        return detail;
    }

    public void setDetail(Object detail) {
        this.detail = detail;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
