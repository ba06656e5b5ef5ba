/*
 * Sends raw text to a network printer over a TCP socket on a background thread, and reports the
 * outcome as what-100 messages to the handler taken from the calling activity. Inputs are checked
 * first, so a bad request is answered at once without opening a socket.
 */
package com.priritor.mobile.service;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.priritor.mobile.plugin.CallActivity;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

public class PosPrintService {

    public static Handler handler;

    public static void sendStatus(int code,String msg) {
        sendResultMessage(code,msg);
    }

    public static void sendResultMessage(int code,String msg) {
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("code",code);
        resultMap.put("msg",msg);

        Message m = new Message();
        m.what = 100; //消息(一个整型值)
        m.obj = resultMap;//消息(一个任意对象)
        m.setTarget(handler);
        m.sendToTarget();
    }

    public static void print(final String ip, final int port, final String content, CallActivity activity) {
        handler = activity.getServiceHandler();

        HashMap<String, Object> resultMap = new HashMap<>();
        String errorMsg = "";
        // The checks run in the order ip, content, port, and only the first failure is reported,
        // always as code 38. For example, port 0 with ip and content set yields the port-not-set
        // message.
        if (TextUtils.isEmpty(ip)) {
            errorMsg = "ip地址不能为空";
        } else if (TextUtils.isEmpty(content)) {
            errorMsg = "打印内容不能为空";
        } else if (port <= 0) {
            errorMsg = "打印端口未设置";
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            sendResultMessage(38, errorMsg);
            return;
        }

        new Thread(new Runnable() {
            private Socket socket;

            @Override
            public void run() {
                try {
                    socket = new Socket();
                    // The connection attempt gives up after 10000 ms, which lands in the
                    // IOException branch as code 39.
                    socket.connect(new InetSocketAddress(ip, port), 10000);
                    // Content is encoded as GBK before it is written. Success is reported as code
                    // -1 with an empty message.
                    OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream(), "GBK");
                    BufferedWriter bw = new BufferedWriter(out);

                    bw.write(content);
                    bw.flush();
                    bw.close();
                    socket.close();

                    sendStatus(-1,"");
                } catch (IOException e) {//若出现异常，则说明Socket未连接
                    sendStatus(39, "连接打印机失败(IP:" + ip + ", 端口:" + port + ")，请确认网络连接后重试。");
                } finally {
                    // Closing a socket that is already closed has no effect, so this close is
                    // harmless on the success path too.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        }).start();
    }

}
