/*
 * Reads the "args" JSON and checks the device with LakalaUtil.CheckLakalaDevice. On a supported
 * device it passes payAction "recharge" or "search" to LakalaUtil together with this activity.
 * Whatever result comes back to this activity is turned into its own result in onActivityResult,
 * with the returned extras as a JSON string under "result". The codes the caller sees are 1 for an
 * unknown action or a failed transaction, 2 for an unsupported device, and RESULT_OK or
 * RESULT_CANCELED passed through.
 */
package com.priritor.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.priritor.mobile.utils.LakalaUtil;

/**
 * 拉卡拉充值和支付查询的类，结果通过 intent 的 "result" 返回
 */
public class LakalaPayActivity extends Activity {

    /**
     * Keys read from the "args" JSON.
     */
    private static final String PAY_ACTION = "payAction";
    private static final String TAG = "LakalaPayActivity";
    private static final String PAY_TIMEOUT = "payTimeout";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String args = getIntent().getStringExtra("args");
        JSONObject argsJSON;
        try {
            argsJSON = new JSONObject(args);
            if (LakalaUtil.CheckLakalaDevice(this)) {
                String payAction = argsJSON.getString(PAY_ACTION);
                // The value is not kept. The call only makes a missing or non-integer payTimeout
                // throw, which lands in the catch below before any action runs.
                argsJSON.getInt(PAY_TIMEOUT);
                if ("recharge".equals(payAction)) {
                    LakalaUtil.recharge(argsJSON, this);
                } else if ("search".equals(payAction)) {
                    LakalaUtil.getPayDetailByOrderNo(argsJSON, this);
                } else {
                    // An unknown payAction ends with result code 1 and no intent.
                    setResult(1);
                    finish();
                }
            } else {
                // Code 2 means CheckLakalaDevice rejected this device.
                setResult(2);
                finish();
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
            e.printStackTrace();
        }
    }

    private Runnable startTimer(final Activity thisActivity) {
        return new Runnable() {
            @Override
            public void run() {
                // 发射超时Intent
                Log.i(TAG, "run: ");
                Intent intent = new Intent("pay");
                thisActivity.setResult(3, intent);
                intent.putExtra("result", "超时时间已到，尚未完成支付");
                thisActivity.finish();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null intent or null extras gives an empty bundle, so "result" becomes "{}".
        Bundle bundle = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent("pay");
        try {
            JSONObject json = convertBundleToJson(bundle);
            // Example: resultCode -2 becomes result code 1 carrying the JSON. Codes other than 0,
            // -1 and -2 fall to default, and the activity stays open.
            switch (resultCode) {
                case Activity.RESULT_CANCELED: // 交易取消
                    setResult(RESULT_CANCELED, intent);
                    intent.putExtra("result", json.toString());
                    finish();
                    break;
                case Activity.RESULT_OK: // 交易成功
                    setResult(RESULT_OK, intent);
                    intent.putExtra("result", json.toString());
                    finish();
                    break;
                case -2: // 交易失败
                    setResult(1, intent);
                    Log.e(TAG, "交易失败： " + json.toString());
                    intent.putExtra("result", json.toString());
                    finish();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            intent.putExtra("result", "");
            e.printStackTrace();
        }
    }

    @NonNull
    private JSONObject convertBundleToJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            json.put(key, bundle.getString(key));
        }
        return json;
    }
}
