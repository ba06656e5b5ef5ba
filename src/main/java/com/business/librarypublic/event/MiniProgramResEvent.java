/*
 * Carries a mini-program result code and an extra message string.
 */
package com.business.librarypublic.event;

public class MiniProgramResEvent {
    public int code;
    public String extMsg;

    public MiniProgramResEvent(int code, String extMsg) {
        this.code = code;
        this.extMsg = extMsg;
    }
}
