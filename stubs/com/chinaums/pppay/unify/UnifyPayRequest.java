package com.chinaums.pppay.unify;

/**
 * Stand-in for ChinaUMS UnifyPay's pay request (not served in a public registry): the channel and
 * the server's appPayRequest text.
 */
public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
