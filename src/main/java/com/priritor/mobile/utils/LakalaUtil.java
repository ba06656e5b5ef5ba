/*
 * Connects the app to the Lakala POS software on the device. It checks that the payment app is
 * installed, binds the Lakala device service to read the terminal serial number and authenticate
 * it with the server, and launches the payment app's main menu with extras for a payment or a
 * status query. The static serviceConnection is shared by AuthDeviceSerialNo and unBindService, so
 * unbinding releases only the most recent binding. Payment and query both start the payment
 * activity with request code 1, and getTxnDetail turns a returned JSON string into a JSONObject.
 */
package com.priritor.mobile.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.util.Log;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.system.AidlSystem;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 拉卡拉POS刷卡助手类
 *
 */
public class LakalaUtil {

    private static final String TAG = "LakalaUtil";

    /**
     * These are the pay_tp values; recharge compares the incoming paymentType against them to
     * choose proc_cd.
     */
    private static final String PAY_TYPE_CARD = "0"; //刷卡
    private static final String PAY_TYPE_CODE = "1"; //二维码

    /**
     * 消息类型：0200 支付，0300 查询
     */
    private static final String MSG_TYPE_PAY= "0200";
    private static final String MSG_TYPE_SEARCH= "0300";

    /**
     * 0刷卡消费 000000
     * 1、二维码消费 660000
     */
    private static final String PROC_CODE_PAY= "000000"; //刷卡支付
    private static final String PROC_CODE_PAY_CODE = "660000"; //二维码支付
    private static final String PROC_CODE_PAY_CODE_AGAIN = "700000"; //二维码支付（重新获取）
    private static final String PROC_CODE_PAY_CANCEL= "200000"; //撤销交易
    private static final String PROC_CODE_PAY_CODE_CANCEL= "680000"; //二维码撤销交易
    private static final String PROC_CODE_PAY_COMPLETE= "900000"; //完成交易

    private static final String PROC_TYPE= "00"; //默认为00

    /**
     * Set by AuthDeviceSerialNo and read by unBindService; each auth call replaces it, so only the
     * last connection can be unbound.
     */
    private static ServiceConnection serviceConnection ;


    /**
     * 判断拉卡拉手机POS刷卡器的APP是否安装
     */
    public static boolean CheckLakalaDevice(Context context) {

        try {
            // Only checks that the package exists; getPackageInfo throws NameNotFoundException
            // when it is absent, which maps to false.
            context.getPackageManager().getPackageInfo("com.lkl.cloudpos.payment",
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getLakalaComponentName: 未找到拉卡拉的支付接口");
            return false;
        }
        return true;
    }

    /**
     * 将拉卡拉返回的“操作结果String形拼接数据库字段对象”转成“JSONObject对象”，解析失败返回null
     */
    public static JSONObject getTxnDetail(String txnJson) {

        // Null or empty input returns null without a parse attempt; malformed JSON also ends in
        // null after logging.
        if (StringUtils.isEmpty(txnJson)) {
            return null;
        }

        JSONObject txnObj = null;
        try {
            txnObj = new JSONObject(txnJson);
        } catch (JSONException e) {
            Log.e(TAG, "getTxnDetail: ", e);
            e.printStackTrace();
        }
        return txnObj;
    }

    /**
     * 解绑拉卡拉服务
     */
    public static void unBindService(Activity activity) {
        if (serviceConnection != null) {
            // Skipped when no auth binding was ever created; pass the same Activity used in
            // AuthDeviceSerialNo, because the binding belongs to that context.
            activity.unbindService(serviceConnection);
        }
    }

    /**
     * 绑定拉卡拉服务，取serialNo(设备的序列号)到服务器认证，认证成功之后回调
     */
    public static void AuthDeviceSerialNo(final Activity activity, final Callback.Callable<Integer> successCallBack) {
        // A new connection is created on each call, and the real work waits until the service
        // connects, so the caller hears nothing until the server replies.
        serviceConnection = new ServiceConnection() {

            //连接
            //实现这个方法的主要目标是取得对服务对象的一个引用
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("ServiceConnection", "onServiceConnected() called");
                try {
                    // Converts the binder to the device-service proxy, then asks it for the system
                    // service binder, which exposes the serial number.
                    AidlDeviceService aidlService = AidlDeviceService.Stub.asInterface(service);
                    AidlSystem aidlSystem = AidlSystem.Stub.asInterface(aidlService.getSystemService());
                    String serialNo = aidlSystem.getSerialNo();
                    RequestParams params = new RequestParams("https://m.mobile-host.example/mobile/deviceAuth/deviceAuth");
                    // The serial number is the only parameter sent for authentication.
                    params.addBodyParameter("serialNo", serialNo);
                    params.setConnectTimeout(10000);
                    // This is an asynchronous xUtils request, and its callbacks decide whether the
                    // app continues or the Activity is finished.
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // detail must be an integer; a missing or non-numeric field throws
                                // JSONException and leads to the parse-error dialog below.
                                Integer flag = jsonObject.getInt("detail");
                                // Any positive detail counts as authenticated and is passed to the
                                // caller's callback; zero or a negative value shows the failure
                                // dialog instead.
                                if (flag > 0) {
                                    successCallBack.call(flag);
                                } else {
                                    //1、如果该拉卡拉设备没有经过认证，则提示并退出。
                                    DialogUtil.createNormalDialog(activity,"认证失败","该设备并没有经过F6认证，不能运行App。","确定",new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming the dialog closes the Activity, so an
                                            // unauthenticated device cannot go on.
                                            activity.finish();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                //2、如果解析认证信息出错，则提示并退出。
                                DialogUtil.createNormalDialog(activity,"认证信息解析异常","解析认证信息时发生错误，请联系系统管理员。","确定",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.finish();
                                    }
                                });
                            }
                        }

                        // A network failure also ends with the Activity finished once the dialog
                        // is confirmed.
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            //3、连接网络出现问题，提示用户退出。
                            DialogUtil.createNormalDialog(activity,"网络异常","连接服务器发生错误，请检查网络并重试。","确定",new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     activity.finish();
                                 }
                             });
                            ex.printStackTrace();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });

                } catch (RemoteException e) {
                    // If a remote call fails, no request is sent and no dialog or callback
                    // follows; only the stack trace is printed.
                    e.printStackTrace();
                }
            }

            //断开
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("ServiceConnection", "onServiceDisconnected() called");
            }
        };
        Intent intent = new Intent();
        // The action and the explicit package together identify the Lakala middleware service;
        // Android requires an explicit package for service intents from API 21.
        intent.setAction("lkl_cloudpos_mid_service");
        intent.setPackage("com.lklcloudpos.midservice");
        //绑定服务,Flags为1，表示BIND_AUTO_CREATE
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

     /**
     * 跳转到拉卡拉POS刷卡
     */
    public static void recharge(JSONObject dataEntity,Activity activity) {
        //定义一个intent组件
         Intent intent =new Intent();
        try {
            // The explicit component targets the payment app's main menu activity, in the same
            // package that CheckLakalaDevice looks for.
            intent.setComponent(new ComponentName("com.lkl.cloudpos.payment", "com.lkl.cloudpos.payment.activity.MainMenuActivity"));

            // All four keys are required; if any is missing, JSONException is thrown and the
            // payment app is not launched.
            String totalFee = dataEntity.getString("amount");
            String paymentType = dataEntity.getString("paymentType"); //0刷卡 1二维码
            String outTradeNo = dataEntity.getString("orderNo");
            String body = dataEntity.getString("orderInfo");


            Bundle b = new Bundle();
            b.putString("msg_tp", MSG_TYPE_PAY); //0200
            b.putString("pay_tp",paymentType); //0 刷卡；1 二维码
            b.putString("proc_tp", PROC_TYPE); //00
            // The two checks are independent: "0" sets the card processing code, "1" sets the QR
            // code one, and any other value leaves proc_cd unset.
            if (paymentType.equals(PAY_TYPE_CARD)) {
                b.putString("proc_cd", PROC_CODE_PAY); //刷卡交易 000000  扣费
            } if (paymentType.equals(PAY_TYPE_CODE)) {
                b.putString("proc_cd", PROC_CODE_PAY_CODE); //二维码交易 660000  扣费
            }
            b.putString("amt", totalFee);
            b.putString("order_no", outTradeNo);  //商户订单号
            b.putString("appid", activity.getPackageName()); //商户APPID，用包名
            //时间戳 yyyyMMddHHmmss
            b.putString("time_stamp", String.valueOf(DateFormat.format("yyyyMMddHHmmss", new Date())));
            b.putString("order_info", body);  //订单信息
            b.putString("return_type","1"); //0：仅页面返回； 1：代码块返回

            //把参数传到POS软件
            intent.putExtras(b);

            //进入Activity
            activity.startActivityForResult(intent, 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据订单号获取交易信息
     */
    public static void getPayDetailByOrderNo(JSONObject dataEntity, Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.lkl.cloudpos.payment",
                    "com.lkl.cloudpos.payment.activity.MainMenuActivity"));

            // A query sends only paymentType and orderNo; no amount, processing code or timestamp
            // goes with it.
            String paymentType = dataEntity.getString("paymentType"); //0 刷卡 1 二维码
            String outTradeNo = dataEntity.getString("orderNo");

            Bundle b = new Bundle();
            b.putString("msg_tp", MSG_TYPE_SEARCH); //0300 支付状态查询交易
            b.putString("pay_tp",paymentType); //0 刷卡；1 二维码
            b.putString("order_no",outTradeNo);  //订单号
            b.putString("appid",activity.getPackageName()); //商户APPID，用包名
            intent.putExtras(b);
            // This uses the same request code as recharge, so the calling Activity gets both kinds
            // of result under code 1.
            activity.startActivityForResult(intent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
