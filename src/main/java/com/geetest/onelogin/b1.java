/*
 * Sends one request to the mobile carrier and turns its reply into a session id. The untyped
 * a(Object[]) and c(Object) cast their argument and forward it to the request step a(String...)
 * and the reply step a(String). The request step stores its start time in p, and the reply step
 * reads p to record the elapsed milliseconds into n. So the reply step expects the request step to
 * have run first.
 */
package com.geetest.onelogin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向移动运营商接口发起请求，并处理返回的 sessionId
 */
public class b1 extends q {
    private z0 n;
    private Context o;
    private Network q;
    private ConnectivityManager r;

    private Long p;

    private ConnectivityManager.NetworkCallback s;

    public b1(z0 sessionInfo, Context context, Network network, ConnectivityManager connectivityManager, ConnectivityManager.NetworkCallback networkCallback) {
        this.n = sessionInfo;
        this.o = context;
        this.q = network;
        this.r = connectivityManager;
        this.s = networkCallback;
    }

    @Override
    public Object a(Object[] args) {
        return a((String[]) args);
    }

    @Override
    public void c(Object result) {
        a((String) result);
    }

    public String a(String... initParams) {
        if (a()) {
            return null;
        }
        p = System.currentTimeMillis();
        s2.d("移动运营商开始请求");

        try {
            String fetchNumberCarrierName = n.w();
            String accessID = n.y();
            String telecomServer = n.z();
            // skey combines accessID with the current time, keyed by characters 3 through 18 of
            // t2.a(telecomServer); a result shorter than 19 characters throws, which the catch
            // below turns into a null return.
            String skey = b.d(accessID + System.currentTimeMillis(), t2.a(telecomServer).substring(3, 19));
            String sign = n.r();
            // initParams must hold at least one element; an empty array throws here and also ends
            // in a null return.
            return i1.a(initParams[0], fetchNumberCarrierName, accessID, skey, sign, this.q, this.n);
        } catch (Exception e) {
            s2.d("移动运营商构造参数错误: " + e.toString());
            return null;
        }
    }


    /**
     * 处理移动运营商返回值
     *
     * @param mobileResult
     */
    public void a(String mobileResult) {
        s2.d("移动运营商请求结束");
        // 断开移动数据
        if (this.r != null && this.s != null) {
            // On API 21 and above the route is released by unregistering the network callback;
            // when there is no callback, the HIPRI route is ended through c0.b instead.
            if (Build.VERSION.SDK_INT >= 21) {
                r.unregisterNetworkCallback(this.s);
            }
        } else {
            if (this.r != null) {
                c0.b(this.r, 0, "enableHIPRI");
            }
        }
        n.b(System.currentTimeMillis() - this.p + "");
        if (this.a()) {
            return;
        }

        if (TextUtils.isEmpty(mobileResult)) {
            s2.b("移动运营商请求错误");
            j1.a("-40101", "CU operator request error", this.n);
            return;
        }
        s2.d("移动运营商请求成功，结果为: " + mobileResult);

        // 请求成功
        try {
            // 解析返回数据
            JSONObject successRes = new JSONObject(mobileResult);
            boolean isSuccess = "true".equals(successRes.getString("success"));
            if (isSuccess) {
                String dataInfo = successRes.getString("data");
                // data is read as a string and parsed a second time; e.g.
                // {"success":"true","data":"{\"sessionId\":\"abc\"}"} stores abc in n and reports
                // CMSS.
                JSONObject dataJson = new JSONObject(dataInfo);
                String sessionId = dataJson.getString("sessionId");
                this.n.a(sessionId);
                j1.a("CMSS", this.n);
            } else {
                s2.b("移动运营商请求成功，获取 token 失败: " + mobileResult);
                j1.a("-40101", successRes, this.n);
            }
        } catch (Exception e) {
            // Any parse failure, such as a missing data or sessionId key, is reported as -40101
            // with the parsed reply if it is valid JSON, and with the raw text otherwise.
            try {
                j1.a("-40101", new JSONObject(mobileResult), this.n);
            } catch (JSONException e1) {
                j1.a("-40101", mobileResult, this.n);
            }
            s2.b("移动运营商接口返回值异常，错误信息为: " + e.toString());
        }
    }
}
