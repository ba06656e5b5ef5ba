/*
 * Bridges a Cordova web page to native Android features through two actions: "call" opens a native
 * activity chosen by a key, and "service" runs a named service such as Bluetooth or POS printing,
 * config storage, chat login, payment, sharing, location, sensors, clipboard and screen metrics.
 * Every request overwrites the shared callbackContext field, and all later asynchronous answers go
 * to whatever context is stored there at that time. These include Bluetooth printer callbacks,
 * sensor events, the location listener, EventBus events, handler messages and onActivityResult.
 * Activity results are told apart by the request code each launcher uses. Parameters forwarded
 * from outside links are held in a static map and pushed to the page as a 'scheme.forward' event
 * on initialization and on every resume.
 */
package com.priritor.mobile.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.business.librarypublic.event.MiniProgramResEvent;
import com.priritor.mobile.Config;
import com.priritor.mobile.MainActivity;
import com.priritor.mobile.MobileApplication;
import com.priritor.mobile.R;
import com.priritor.mobile.SubWebViewActivity;
import com.priritor.mobile.activity.BTPrinterSettings;
import com.priritor.mobile.adapters.PrintPdfAdapter;
import com.priritor.mobile.audio.AudioRecorder;
import com.priritor.mobile.bean.BTDevice;
import com.priritor.mobile.download.DownloadPdf;
import com.priritor.mobile.login.OneLoginResEvent;
import com.priritor.mobile.service.BTPrintService;
import com.priritor.mobile.service.ConfigService;
import com.priritor.mobile.service.PayService;
import com.priritor.mobile.service.PosPrintService;
import com.priritor.mobile.service.PrinterCommand;
import com.priritor.mobile.service.ShareService;
import com.priritor.mobile.utils.ChatUtil;
import com.priritor.mobile.utils.Clipboard;
import com.priritor.mobile.utils.DataHolder;
import com.priritor.mobile.utils.DialogUtil;
import com.priritor.mobile.utils.LogUtils;
import com.priritor.mobile.utils.OtherUtil;
import com.priritor.mobile.utils.PermissionUtil;
import com.telnero.ocr.RecogCarNoConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because callbackContext is a single field, a new execute call replaces the context that any
 * still-pending printer, sensor, location, event or activity result will answer.
 */
public class CallActivity extends CordovaPlugin {

    public static final String TAG = "CallActivity";
    /**
     * Static, so every plugin instance shares one payment service; the pay and auth services pass
     * this plugin in along with the request JSON.
     */
    public static final PayService payService = new PayService();

    /**
     * 存放activity类目
     */
    public static HashMap<String, String> activityClassMap = new HashMap<String, String>();

    /**
     * 存放即将转发的请求参数
     */
    public static HashMap<String, String> forwardExtras = new HashMap<String, String>();

    /**
     * Request codes that onActivityResult uses to pick a result format, so they must stay
     * distinct. scanRequestCode is also used by every launch in startPluginActivity, and
     * photoRequestCode by startCordovaActivity, which switches to the chunked photo reply.
     */
    public int videoRequestCode = 7;
    public int pdfRequestCode = 6;
    public int oneLoginRequestCode = 5;
    public int photoRequestCode = 4;
    public int printerSettingsRequestCode = 3;
    public int webViewRequestCode = 2;
    public int scanRequestCode = 1;


    /**
     * 蓝牙打印机服务
     */
    public BTPrintService printerService;

    /**
     * 蓝牙服务是否绑定
     */
    public boolean serviceBound = false;

    /**
     * Queues the downloaded file with the system print framework in monochrome, using the app name
     * as the job name. Success is sent as soon as PrintManager.print returns, and the same context
     * is also handed to the PrintPdfAdapter.
     */
    private void printPdfFile(String pdfFileName, CallbackContext callbackContext, File pdfFile) {
        String path = pdfFile.getAbsolutePath();
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME);
        printManager.print(cordova.getActivity().getString(R.string.app_name), new PrintPdfAdapter(getActivity(), path, pdfFileName, callbackContext), builder.build());
        callbackContext.success();
    }

    /**
     * Answers the failed download with the app's fixed pdf download error string resource.
     */
    private void reportPdfDownloadError(CallbackContext callbackContext, String message) {
        callbackContext.error(cordova.getActivity().getString(R.string.pdf_download_error));
    }

    /**
     * 保存外部链接转发的参数
     */
    public static void setForwardUri(Uri uri) {
        forwardExtras.clear();
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            forwardExtras.put(name, value);
        }
    }

    /**
     * 保存微信转发的参数
     */
    public static void setWeChatExtras(String extras) {
        // Replaces everything pending with a single "wechatExtras" entry holding the raw string,
        // which the page later receives inside the extras object.
        forwardExtras.clear();
        forwardExtras.put("wechatExtras", extras);
    }

    /**
     * 蓝牙服务连接
     */
    public ServiceConnection printerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BTPrintService.MyBinder binder = (BTPrintService.MyBinder) service;
            printerService = binder.getService();
            serviceBound = true;
            printerService.addCallback(printerCallback);
            // When autoConnectPrinter returns true, nothing is sent here; the connected state
            // later reaches the page through printerCallback.
            if (callbackContext != null && checkBluetoothReady()) {
                BTDevice device = printerService.getCurrentBTPrinter();
                if (device == null || !device.isConnected()) {
                    boolean success = printerService.autoConnectPrinter();
                    if (!success) {
                        // 返回未连接打印机
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", 103);
                            json.put("msg", "未连接打印机");
                        } catch (JSONException e) {
                        }
                        callbackContext.error(json.toString());
                    }
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("name", device.getName());
                        json.put("mac", device.getAddress());
                        // The type sent to the page is the PrinterCommand enum ordinal, so
                        // reordering that enum changes the numbers the page receives.
                        json.put("type", device.getCommandType().ordinal());
                    } catch (JSONException e) {
                    }
                    callbackContext.success(json.toString());
                }

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            if (callbackContext != null) {
                // 返回蓝牙异常，请重新尝试
                JSONObject json = new JSONObject();
                try {
                    json.put("code", 100);
                    json.put("msg", "蓝牙异常，请重新尝试");
                } catch (JSONException e) {
                }
                callbackContext.error(json.toString());
            }
        }
    };

    /**
     * 蓝牙回调函数实例
     */
    public BTPrintService.BluetoothDeviceCallBack printerCallback = new BTPrintService.BluetoothDeviceCallBack() {
        @Override
        public void onDeviceFound(BTDevice device) {
        }

        @Override
        public void onDeviceDiscoveryChanged(int state) {
        }

        @Override
        public void onDeviceConnectChanged(int state, String name, String mac, PrinterCommand commandType) {
            // CONNECTED sends name, mac and command-type ordinal, and FAILED sends code 103. Any
            // other state sends nothing, so the page keeps waiting.
            switch (state) {
                case BTPrintService.CONN_STATE_CONNECTED:
                    if (callbackContext != null) {
                        // 连接成功
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name", name);
                            json.put("mac", mac);
                            json.put("type", commandType.ordinal());
                        } catch (JSONException e) {
                        }
                        callbackContext.success(json.toString());
                    }
                    break;
                case BTPrintService.CONN_STATE_FAILED:
                    // 返回未连接打印机
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", 103);
                        json.put("msg", "未连接打印机");
                    } catch (JSONException e) {
                    }
                    callbackContext.error(json.toString());
                    break;
            }
        }
    };

    /**
     * 传递进来的 callbackContext
     */
    public CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {

        this.callbackContext = callbackContext;
        if (action.equals("call")) {
            return handleCall(data, callbackContext);
        } else if (action.equals("service")) {
            handleService(data, callbackContext);
        }
        return true;
    }

    public Activity getActivity() {
        return cordova.getActivity();
    }

    /**
     * Turns a message whose obj is a HashMap with an Integer "code" into a JSON reply from the
     * whole map. The code that means success depends on what: 101 succeeds on 0, 103 on 100, and
     * any other what on -1. For example, what 103 with code 100 sends success, and code 5 sends
     * error.
     */
    public Handler serviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
            if (what == 101) {
                int code = (int) map.get("code");
                JSONObject json = new JSONObject(map);
                if (code == 0) {
                    callbackContext.success(json.toString());
                } else {
                    callbackContext.error(json.toString());
                }
            } else if (what == 103) {
                int code = (int) map.get("code");
                JSONObject json = new JSONObject(map);
                if (code == 100) {
                    callbackContext.success(json.toString());
                } else {
                    callbackContext.error(json.toString());
                }
            } else {
                int code = (int) map.get("code");
                JSONObject json = new JSONObject(map);
                if (code == -1) {
                    callbackContext.success(json.toString());
                } else {
                    callbackContext.error(json.toString());
                }
            }

        }
    };

    /**
     * Gives code holding this plugin instance a way to post results to serviceHandler on the main
     * thread.
     */
    public Handler getServiceHandler() {
        return serviceHandler;
    }

    /**
     * Replies with {"height": n} and also returns n. n is the status bar height converted to dip
     * by OtherUtil.px2dip, and it stays 0 unless the API level, brand and layout-flag conditions
     * all hold and the system dimen resource exists.
     */
    public final int getStatusBarHeight() {
        boolean isVivo = "vivo".equals(Build.BRAND.toLowerCase());
        int height = 0;
        // vivo 低版本不计算
        if ((!isVivo || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int systemUiVisibility = cordova.getActivity().getWindow().getDecorView().getSystemUiVisibility();
            // Both FULLSCREEN and STABLE layout flags must be set, meaning content is laid out
            // under the status bar; otherwise 0 is reported.
            if ((systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) > 0 && (systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) > 0) {
                int resourceId = cordova.getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    int result = cordova.getActivity().getResources().getDimensionPixelSize(resourceId);
                    height = OtherUtil.px2dip(cordova.getActivity(), result);
                }
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("height", height);
        } catch (JSONException e) {
        }
        callbackContext.success(json.toString());
        return height;

    }

    /**
     * 打印文本方法
     *
     */
    public final void printText(JSONObject data) throws JSONException {
        boolean ready = checkBluetoothReady();
        if (!ready)
            return;
        BTDevice device = printerService.getCurrentBTPrinter();
        String text = data.optString("text", "");
        if (text.equals("")) {
            // 返回打印错误
            JSONObject json = new JSONObject();
            json.put("code", 0);
            json.put("msg", "打印内容为空");
            callbackContext.error(json.toString());

            // 收集打印异常
            MobileApplication.trackError("蓝牙打印机", "打印内容为空，code:0");

            return;
        }
        if (device == null || !device.isConnected()) {
            boolean success = printerService.autoConnectPrinter();
            if (!success) {
                // 返回未连接打印机
                JSONObject json = new JSONObject();
                json.put("code", 103);
                json.put("msg", "未连接打印机");
                callbackContext.error(json.toString());

                // 收集打印异常
                MobileApplication.trackError("蓝牙打印机", "未连接打印机，code:103");
            }
        } else {
            boolean success = printerService.print(text);
            if (success) {
                // 返回进度条
                JSONObject json = new JSONObject();
                try {
                    json.put("progress", 0);
                } catch (JSONException e) {
                }
                // The first progress message keeps the callback open, so the page receives two
                // messages from one call. The 100 value is sent on a 500 ms timer and does not
                // come from the printer.
                PluginResult result = new PluginResult(PluginResult.Status.OK, json.toString());
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                // 返回成功
                serviceHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("progress", 100);
                        } catch (JSONException e) {
                        }
                        callbackContext.success(json.toString());
                    }
                }, 500);
            } else {
                // 返回打印错误
                JSONObject json = new JSONObject();
                json.put("code", 104);
                json.put("msg", "打印出错，请重新尝试");
                callbackContext.error(json.toString());

                // 收集打印异常
                MobileApplication.trackError("蓝牙打印机", "打印出错，code:104");
            }
        }
    }

    /***
     * 判断手机是否支持蓝牙和蓝牙是否打开
     *
     * @return bluetooth 蓝牙状态
     */
    public final boolean checkBluetoothReady() {
        JSONObject json = new JSONObject();
        try {
            if (printerService != null) {
                if (!printerService.isBluetoothEnable()) {
                    // 返回该手机不支持蓝牙
                    json.put("code", 101);
                    json.put("msg", "该手机不支持蓝牙");
                } else if (!printerService.isBluetoothOpen()) {
                    // 请打开手机蓝牙
                    json.put("code", 102);
                    json.put("msg", "请打开手机蓝牙");
                } else {
                    return true;
                }
            } else {
                // 返回蓝牙异常，请重新尝试
                json.put("code", 100);
                json.put("msg", "蓝牙异常，请重新尝试");
            }
        } catch (JSONException ex) {
        }
        callbackContext.error(json.toString());
        return false;
    }

    /**
     * Reads returnBase64 from the argument JSON; malformed JSON or a missing key gives false.
     */
    public final boolean shouldReturnBase64(String json) {
        boolean shouldReturnBase64 = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            shouldReturnBase64 = jsonObject.optBoolean("returnBase64", false);
        } catch (JSONException ignored) {
        }
        return shouldReturnBase64;
    }

    /**
     * Treats more than one child under the content root as a splash or guide view still covering
     * the web view; openOneLogin uses this to defer its launch.
     */
    public final boolean hasSplashGuideView() {
        FrameLayout rootView = cordova.getActivity().findViewById(android.R.id.content);
        return rootView.getChildCount() > 1;
    }

    /**
     * 重新加载页面
     *
     */
    public final void reloadWebView(String url) {
        webView.postMessage("reloadUrl", url);
    }

    /**
     * 姿态类型 1:zTheta 0:orientation
     */
    public int orientationMode;

    /**
     * 设置判断屏幕方向的阈值
     */
    public int sensorThreshold = 4;

    /**
     * 屏幕方向，默认是竖屏
     */
    public int orientation = 1;

    /**
     * 开始手机姿态监听
     *
     */
    public final void startAttitudeMonitor() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        }
        // 设置显示方式
        orientationMode = 1;
        // 注册方向变化监听
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        // 返回成功
        callbackContext.success();

    }

    /**
     * 开始横竖屏监听
     *
     */
    public final void startOrientationMonitor() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        }

        // 设置显示方式
        orientationMode = 0;
        // 注册方向变化监听
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        // 返回成功
        callbackContext.success();

    }

    /**
     * 停止姿态监听
     *
     */
    public final void stopSensorMonitor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        callbackContext.success();
    }

    /**
     * 手机姿态监听
     *
     */
    public SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                // z is negated, so a phone lying face up (raw z about +9.8) gives an angle of
                // about -90 and a phone lying face down about +90.
                float z = -event.values[2];
                if (orientationMode == 1) {
                // 处理信息
                    double angle = Math.atan2(z, Math.sqrt(x * x + y * y)) / Math.PI * 180;
                    // atan2 returns NaN if a sensor value is NaN; such readings are dropped
                    // instead of formatted.
                    if (!Double.isNaN(angle)) {
                        final String js = String.format("cordova.fireDocumentEvent('attitudeChanged',{\"zTheta\":%d})", Math.round(angle));
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + js);
                            }
                        });
                    }
                } else {
                    float absX = Math.abs(x);
                    float absY = Math.abs(y);
                    int newOrientation = 0;
                    // The axis with the larger magnitude decides. y positive gives 1 (upright), y
                    // negative 2, x negative 3, x positive 4. For example, x 1.2 and y 9.5 gives
                    // 1, and x -9.0 and y 2.0 gives 3.
                    if (absY > absX) {
                        if (absY < sensorThreshold) {
                            return;
                        }
                        if (y < 0) {
                            newOrientation = 2;
                        } else {
                            newOrientation = 1;
                        }
                    } else {
                        if (absX < sensorThreshold) {
                            return;
                        }
                        if (x < 0) {
                            newOrientation = 3;
                        } else {
                            newOrientation = 4;
                        }
                    }
                    // Only changes are reported, so a steady device sends one event per rotation
                    // and not one per sensor sample.
                    if (orientation == newOrientation) {
                        return;
                    }

                    if (orientation != newOrientation) {
                        orientation = newOrientation;
                        final String js = String.format("cordova.fireDocumentEvent('orientationChanged',{\"orientation\":%d})", orientation);
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + js);
                            }
                        });
                    }
                }


            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    /**
     * 传感器管理对象
     */
    public SensorManager sensorManager;
    /**
     * Delivers pending forwarded parameters once, and only when running inside MainActivity;
     * sub-page plugin instances leave them for the main page. A link with "?id=7" fires
     * 'scheme.forward' with {"extras":{"id":"7"}}.
     */
    public final void forwardPendingExtras() {
        if (forwardExtras == null || forwardExtras.size() <= 0) {
            return;
        }
        if (!(cordova.getActivity() instanceof MainActivity)) {
            return;
        }
        if (cordova == null || cordova.getActivity() == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            JSONObject paramsJson = new JSONObject();
            for (Map.Entry<String, String> entry : forwardExtras.entrySet()) {
                paramsJson.put(entry.getKey(), entry.getValue());
            }
            json.put("extras", paramsJson);
            final String js = String.format("cordova.fireDocumentEvent('scheme.forward',%s)", json.toString());
            // The map is cleared only after the JavaScript string has been built, so a
            // JSONException leaves the extras for the next resume.
            forwardExtras.clear();
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + js);
                }
            });

        } catch (JSONException ignored) {
        }
    }

    /**
     * 打开一键登录页面
     */
    public final void startOneLogin(JSONObject json) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        try {
            Intent intent = new Intent(); // 跳转目标
            intent.setClass(cordova.getActivity(), Class.forName("com.priritor.mobile.login.OneLoginActivity"));
            intent.putExtra("args", json.toString());
            cordova.startActivityForResult(this, intent, oneLoginRequestCode);
        } catch (ClassNotFoundException ignored) {
        }
    }

    /**
     * data[0] is the activity key and data[1] the argument JSON string. The class name comes from
     * activityClassMap, or is the key itself when there is no entry. Any exception, including an
     * unknown class, is logged and returns false.
     */
    public final boolean handleCall(JSONArray data, CallbackContext callbackContext) {
        try {
            String activityKey = data.getString(0);
            String activityClassName = activityClassMap.get(activityKey);
            String jsonString = data.getString(1);
            // Example: "photoPickerActivity" resolves to the mapped picker class, while an
            // unmapped key "x.Y" is used unchanged as the class name "x.Y".
            String className = (activityClassName == null || activityClassName.length() == 0) ? activityKey : activityClassName;
            if (activityKey.equals("subWebViewActivity")) {
                MobileApplication.trackMessage("子页面", "打开子页面");
                openSubWebView(jsonString);
            } else if (activityKey.equals("BTPrinterSettings")) {
                MobileApplication.trackMessage("蓝牙打印机", "打印设置");
                // Printer settings need fine location permission. Without it, the code 103 error
                // is sent and true is returned, because the call was handled.
                boolean shouldAskLocPermission = PermissionUtil.shouldAskPermission(cordova.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                if (shouldAskLocPermission) {
                    // 返回未连接打印机
                    JSONObject json = new JSONObject();
                    json.put("code", 103);
                    json.put("msg", "未连接打印机");
                    callbackContext.error(json.toString());
                    return true;
                }
                openBTPrinterSettings();
            } else if (activityKey.equals("ossPhotoPickerActivity") && shouldReturnBase64(jsonString)) {
                if (PermissionUtil.shouldAskPermission(cordova.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || PermissionUtil.shouldAskPermission(cordova.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        || PermissionUtil.shouldAskPermission(cordova.getActivity(), Manifest.permission.CAMERA)) {
                    // The positive button only launches the activity. The negative button does
                    // nothing, so the page gets no reply in that case.
                    DialogUtil.showCustomDialog(cordova.getActivity(), "需要访问您的相机、手机存储空间，以便您正常使用上传图片等服务", "去允许", "取消", new DialogUtil.AlertDialogBtnClickListener() {

                        @Override
                        public void clickPositive() {
                            try {
                                startCordovaActivity(className, jsonString);
                            } catch (ClassNotFoundException ignore) {
                            }
                        }

                        @Override
                        public void clickNegative() {
                        }

                    });
                } else {
                    startCordovaActivity(className, jsonString);
                }
            } else if (activityKey.equals("photoPickerActivity") && shouldReturnBase64(jsonString)) {
                if (PermissionUtil.shouldAskPermission(cordova.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || PermissionUtil.shouldAskPermission(cordova.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    DialogUtil.showCustomDialog(cordova.getActivity(), "需要访问您的手机存储空间，以便您正常使用上传图片等服务", "去允许", "取消", new DialogUtil.AlertDialogBtnClickListener() {

                        @Override
                        public void clickPositive() {
                            try {
                                startCordovaActivity(className, jsonString);
                            } catch (ClassNotFoundException ignore) {
                            }
                        }

                        @Override
                        public void clickNegative() {
                        }

                    });
                } else {
                    startCordovaActivity(className, jsonString);
                }
            } else if (activityKey.equals("pdfViewerActivity")) {
                openPdfViewer(jsonString);
            } else if (activityKey.equals("videoWebViewActivity")) {
                openVideoWebView(jsonString);
            } else if (activityClassMap.containsValue(className)) {
                startPluginActivity(className, jsonString);
            } else {
                throw new ClassNotFoundException(className);
            }

            return true;
        } catch (Exception ex) {
            LogUtils.e(TAG, "CallActivity调用失败", ex);
        }
        return false;
    }

    /**
     * The chosen printer comes back in onActivityResult under printerSettingsRequestCode, as name,
     * mac and type extras.
     */
    public final void openBTPrinterSettings() throws ClassCastException {
        Intent intent = new Intent(); // 跳转目标
        intent.setClass(cordova.getActivity(), BTPrinterSettings.class);

        cordova.startActivityForResult(this, intent, printerSettingsRequestCode);
    }

    /**
     * For the listed classes it checks permissions first. When a prompt is needed, it shows a
     * dialog and returns, and the positive button repeats the same launch. Otherwise it falls
     * through to the common launch at the end. Every launch uses scanRequestCode, so results go
     * through the generic handling in onActivityResult.
     */
    public final void startPluginActivity(final String className, final String jsonString) throws ClassNotFoundException {
        // 扫描权限申请

        if (className.equals("com.kernal.smartvision.ocr.PermissionActivity") || className.equals("com.telnero.activity.PermissionActivity")) {
            boolean shouldAskForCameraPermission = PermissionUtil.shouldAskPermission(cordova.getActivity(), Manifest.permission.CAMERA);
            if (shouldAskForCameraPermission) {
                DialogUtil.showCustomDialog(cordova.getActivity(), "需要访问您的相机，以便您正常使用扫一扫车牌号、VIN码、二维码或行驶证等服务", "去允许", "取消", new DialogUtil.AlertDialogBtnClickListener() {

                    @Override
                    public void clickPositive() {
                        try {
                            Intent intent = new Intent(); // 跳转目标
                            intent.setClass(cordova.getActivity(), Class.forName(className));
                            intent.putExtra("args", jsonString);
                            intent.putExtra("serverUrl", Config.SERVER_URL);
                            cordova.startActivityForResult(CallActivity.this, intent, scanRequestCode);
                            return;
                        } catch (ClassNotFoundException ignore) {
                        }
                    }

                    @Override
                    public void clickNegative() {
                    }

                });
                return;
            } else {
                MobileApplication.trackMessage("扫码", "扫码");
            }
        } else if (className.equals("com.priritor.mobile.activity.OSSPhotoPickerActivity")) {
            if (PermissionUtil.shouldAskPermission(cordova.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || PermissionUtil.shouldAskPermission(cordova.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    || PermissionUtil.shouldAskPermission(cordova.getActivity(), Manifest.permission.CAMERA)) {
                DialogUtil.showCustomDialog(cordova.getActivity(), "需要访问您的相机、手机存储空间，以便您正常使用上传图片等服务", "去允许", "取消", new DialogUtil.AlertDialogBtnClickListener() {

                    @Override
                    public void clickPositive() {
                        try {
                            Intent intent = new Intent(); // 跳转目标
                            intent.setClass(cordova.getActivity(), Class.forName(className));
                            intent.putExtra("args", jsonString);
                            intent.putExtra("serverUrl", Config.SERVER_URL);
                            cordova.startActivityForResult(CallActivity.this, intent, scanRequestCode);
                            return;
                        } catch (ClassNotFoundException ignore) {
                        }
                    }

                    @Override
                    public void clickNegative() {
                    }

                });
                return;
            } else {
                MobileApplication.trackMessage("上传图片", "上传OSS图片");
            }
        } else if (className.equals("com.priritor.mobile.activity.OSSPhotoPickerV2Activity")) {
            if (PermissionUtil.shouldAskPermission(cordova.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || PermissionUtil.shouldAskPermission(cordova.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                DialogUtil.showCustomDialog(cordova.getActivity(), "需要访问您的手机存储空间，以便您正常使用上传图片等服务", "去允许", "取消", new DialogUtil.AlertDialogBtnClickListener() {

                    @Override
                    public void clickNegative() {
                        // Only this picker answers a refusal, with an error, so the page is not
                        // left waiting.
                        callbackContext.error("获取相册权限失败");
                    }

                    @Override
                    public void clickPositive() {
                        try {
                            Intent intent = new Intent(); // 跳转目标
                            intent.setClass(cordova.getActivity(), Class.forName(className));
                            intent.putExtra("args", jsonString);
                            intent.putExtra("serverUrl", Config.SERVER_URL);
                            cordova.startActivityForResult(CallActivity.this, intent, scanRequestCode);
                            return;
                        } catch (ClassNotFoundException ignore) {
                        }
                    }

                });
                return;
            } else {
                MobileApplication.trackMessage("上传图片", "上传OSS图片");
            }
        } else if (className.contains("HuaweiScanActivity")) {
            MobileApplication.trackMessage("扫条形码", "新扫描条形码");
            boolean shouldAskForCameraPermission = PermissionUtil.shouldAskPermission(cordova.getActivity(), Manifest.permission.CAMERA);
            if (shouldAskForCameraPermission) {
                DialogUtil.showCustomDialog(cordova.getActivity(), "需要访问您的相机，以便您正常使用扫描识别二维码或条形码服务", "去允许", "取消", new DialogUtil.AlertDialogBtnClickListener() {

                    @Override
                    public void clickPositive() {
                        try {
                            Intent intent = new Intent(); // 跳转目标
                            intent.setClass(cordova.getActivity(), Class.forName(className));
                            intent.putExtra("args", jsonString);
                            intent.putExtra("serverUrl", Config.SERVER_URL);
                            cordova.startActivityForResult(CallActivity.this, intent, scanRequestCode);
                            return;
                        } catch (ClassNotFoundException ignore) {
                        }
                    }

                    @Override
                    public void clickNegative() {
                    }

                });
                return;
            }
        } else if (className.equals("com.priritor.mobile.activity.PhotoPickerActivity")) {
            MobileApplication.trackMessage("上传图片", "上传upaiyun图片");
        }
        // Common launch path, reached when no permission dialog was needed.
        Intent intent = new Intent(); // 跳转目标
        intent.setClass(cordova.getActivity(), Class.forName(className));
        intent.putExtra("args", jsonString);
        intent.putExtra("serverUrl", Config.SERVER_URL);
        cordova.startActivityForResult(this, intent, scanRequestCode);
    }

    /**
     * A cancelled viewer returns its "result" extra as an error. Other result codes fall through
     * to the generic handling in onActivityResult.
     */
    public final void openPdfViewer(String jsonString) throws ClassNotFoundException {
        Intent intent = new Intent(); // 跳转目标
        intent.setClass(cordova.getActivity(), Class.forName("com.priritor.mobile.activity.PDFViewActivity"));
        intent.putExtra("args", jsonString);
        cordova.startActivityForResult(CallActivity.this, intent, pdfRequestCode);
    }

    /**
     * Uses photoRequestCode so onActivityResult streams the picked images back one message each.
     */
    public final void startCordovaActivity(String className, String jsonString) throws ClassNotFoundException {
        Intent intent = new Intent(); // 跳转目标
        intent.setClass(cordova.getActivity(), Class.forName(className));
        intent.putExtra("args", jsonString);
        intent.putExtra("serverUrl", Config.SERVER_URL);
        cordova.startActivityForResult(CallActivity.this, intent, photoRequestCode);
    }

    /**
     * data[1] chooses the group. A non-empty string is parsed as a JSON object and matched against
     * the services that take arguments; an empty string selects the argument-free services. A name
     * sent to the wrong group matches nothing and gets no reply, as with ["getLocation","{}"].
     * JSON errors are logged without a reply.
     */
    public final void handleService(JSONArray data, CallbackContext callbackContext) {
        try {
            String serviceName = data.getString(0);
            if (!TextUtils.isEmpty(data.getString(1))) {
                JSONObject jsonObject = new JSONObject(data.getString(1));
                if ("printPdf".equals(serviceName)) {
                    // 下载PDF后调用系统打印
                    String url = jsonObject.optString("url", "");
                    String pdfFileName = jsonObject.optString("pdfFileName", "");
                    // The download runs asynchronously; printing or the error reply happens in the
                    // callbacks, and this branch returns at once.
                    DownloadPdf.getInstance().downloadPdf(url, file -> printPdfFile(pdfFileName, callbackContext, file), message -> reportPdfDownloadError(callbackContext, message));
                } else if ("posPrintActivity".equals(serviceName)) {
                    // POS打印机
                    String ip = jsonObject.optString("ip", "");
                    final int port = jsonObject.optInt("port", 0);
                    String text = jsonObject.optString("text", "");
                    // The POS service receives this plugin instance along with ip, port and text;
                    // the port defaults to 0.
                    PosPrintService.print(ip, port, text, this);

                    MobileApplication.trackMessage("POS打印机", "ip : " + ip);
                } else if ("loginService".equals(serviceName)) {
                    // Stores or removes USER_ID and PASSPORT_ID. trackLogin is called at most
                    // once, with userId preferred: userId "" and passportId "p1" stores only
                    // PASSPORT_ID and tracks "p1". No reply is sent to the page.
                    MobileApplication.initJPush();

                    String userId = jsonObject.optString("userId", "");
                    String passportId = jsonObject.optString("passportId", "");
                    boolean isSetSuccess = false;
                    if (userId == null || userId.equals("")) {
                        ConfigService.removeItem(getActivity(), "USER_ID");
                    } else {
                        if (MobileApplication.appInfo != null) {
                            MobileApplication.appInfo.setUserId(userId);
                        }
                        ConfigService.setItem(getActivity(), "USER_ID", userId);
                        isSetSuccess = true;
                        CallService.trackLogin(userId);
                    }
                    if (passportId == null || passportId.equals("")) {
                        ConfigService.removeItem(getActivity(), "PASSPORT_ID");
                    } else {
                        ConfigService.setItem(getActivity(), "PASSPORT_ID", passportId);

                        if (!isSetSuccess) {
                            CallService.trackLogin(passportId);
                        }
                    }
                } else if ("configService.getItem".equals(serviceName)) {
                    String key = jsonObject.optString("key", "");

                    MobileApplication.trackMessage("原生存储", "获取config，key : " + key);

                    // The key "appInfo" returns the in-memory app info as JSON instead of a stored
                    // item.
                    if (key.equals("appInfo")) {
                        callbackContext.success(MobileApplication.appInfo.toJsonString());
                    } else {
                        String json = ConfigService.getItem(cordova.getActivity(), key);
                        callbackContext.success(json);
                    }
                } else if ("configService.setItem".equals(serviceName)) {
                    String key = jsonObject.optString("key", "");
                    String text = jsonObject.optString("text", "");
                    // This key starts third-party SDK initialization before the value is stored.
                    if (key.equals("F6_FIRST_SCREEN_DIALOG_FLAG")) {
                        CallService.initThirdPartySDKIfNecessary();
                    }
                    ConfigService.setItem(cordova.getActivity(), key, text);
                    // The OCR config refresh runs after setItem, once the new value has been
                    // stored.
                    if (key.equals("carNo_ocr_level")) {
                        RecogCarNoConfig.beforeGetConfig(cordova.getActivity());
                    }
                    callbackContext.success();

                    MobileApplication.trackMessage("原生存储", "设置config，key : " + key);
                } else if ("imLogin".equals(serviceName)) {
                    String userNameToLogin = jsonObject.optString("userName", "");
                    String password = jsonObject.optString("password", "");
                    // Both fields must be non-empty; otherwise chat is neither initialized nor
                    // logged in, and no reply is sent.
                    if (!userNameToLogin.isEmpty() && !password.isEmpty()) {
                        MobileApplication.initChat();
                        ChatUtil.getInstance().login(userNameToLogin, password);

                        MobileApplication.trackMessage("IM", "im登录 : " + userNameToLogin);
                    }

                } else if ("imLoginWithToken".equals(serviceName)) {
                    String userNameToLogin = jsonObject.optString("userName", "");
                    String token = jsonObject.optString("token", "");
                    if (!userNameToLogin.isEmpty() && !token.isEmpty()) {
                        MobileApplication.initChat();
                        ChatUtil.getInstance().loginWithToken(userNameToLogin, token);

                        MobileApplication.trackMessage("IM", "im token登录 : " + userNameToLogin);
                    }

                } else if ("imNotificationStateChange".equals(serviceName)) {
                    // Missing fields default to "resume" and chat id "000". Any state other than
                    // "pause" resumes notifications.
                    String state = jsonObject.optString("state", "resume");
                    String chatId = jsonObject.optString("chatId", "000");
                    ChatUtil.getInstance().setCurrentChatId(chatId);

                    if (state.equals("pause")) {
                        ChatUtil.getInstance().setNotificationPaused();
                    } else {
                        ChatUtil.getInstance().setNotificationResumed();
                    }
                } else if ("BTPrintService".equals(serviceName)) {
                    MobileApplication.trackMessage("蓝牙打印机", "打印");
                    printText(jsonObject);
                } else if ("closeSubWebView".equals(serviceName)) {
                    String params = jsonObject.optString("params", "");
                    // Closes only when running in a SubWebViewActivity. The params become the
                    // "params" extra that the opener's onActivityResult reads under
                    // webViewRequestCode.
                    if (cordova.getActivity() instanceof SubWebViewActivity) {
                        Intent intent = new Intent();
                        intent.putExtra("params", params);
                        cordova.getActivity().setResult(Activity.RESULT_OK, intent);
                        cordova.getActivity().finish();
                        MobileApplication.trackMessage("子页面", "关闭子页面");
                    }
                } else if ("clipboard.copy".equals(serviceName)) {
                    String text = jsonObject.optString("text", "");
                    boolean success = Clipboard.copy(cordova.getActivity(), text);
                    MobileApplication.trackMessage("粘贴板", "复制内容");
                    if (success) {
                        callbackContext.success();
                    } else {
                        callbackContext.error("没有可复制的内容");
                    }
                } else if ("setOrientation".equals(serviceName)) {
                    // Only "portrait" and "landscape" are accepted; anything else gets an error
                    // but is still tracked.
                    String orientation = jsonObject.optString("orientation", "portrait");
                    if (orientation.equals("portrait")) {
                        cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        callbackContext.success();
                    } else if (orientation.equals("landscape")) {
                        cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        callbackContext.success();
                    } else {
                        callbackContext.error("无效参数");
                    }

                    MobileApplication.trackMessage("切换横竖屏", "切换 : " + orientation);
                } else if ("reloadUrl".equals(serviceName)) {
                    String url = jsonObject.optString("url", "");
                    if (url.equals("")) {
                        callbackContext.error("参数错误");
                        return;
                    }

                    MobileApplication.trackMessage("重新加载首页", url);

                    reloadWebView(url);
                } else if (serviceName.equals("openOneLogin")) {
                    MobileApplication.trackMessage("一键登录", "调用一键登录");

                    boolean isMain = cordova.getActivity() instanceof MainActivity;
                    if (!isMain) {
                        // 子页面调用返回错误
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", 400);
                            json.put("msg", "子页面无法调用");
                        } catch (JSONException e) {
                        }
                        callbackContext.error(json.toString());
                        return;
                    }

                    boolean isSplashShowing = hasSplashGuideView();
                    if (isSplashShowing) {
                        pendingRunnables.add(new Runnable() {
                            @Override
                            public void run() {
                                startOneLogin(jsonObject);
                            }
                        });
                    } else {
                        startOneLogin(jsonObject);
                    }
                } else if ("audioRecorder".equals(serviceName)) {
                    // The recorder gets the context only when audio permission is available;
                    // otherwise the page gets code -1.
                    boolean success = PermissionUtil.askAndApplyPersmissionForAudio(cordova.getActivity());
                    if (success) {
                        AudioRecorder.getInstance().doCallAction(serviceName, jsonObject, callbackContext);
                    } else {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", -1);
                            json.put("msg", "无权限访问录音设备");
                        } catch (JSONException e) {
                        }
                        callbackContext.error(json.toString());
                    }

                } else if ("payService".equals(serviceName)) {
                    payService.doPay(this, jsonObject);
                    MobileApplication.trackMessage("支付宝老接口", "");
                } else if ("newPayService".equals(serviceName)) {
                    payService.doPayNew(this, jsonObject);
                    MobileApplication.trackMessage("支付宝新接口", "");
                } else if ("payService.auth".equals(serviceName)) {
                    payService.doAuth(this, jsonObject);
                    MobileApplication.trackMessage("鉴权接口", "支付宝");
                } else if ("shareService".equals(serviceName)) {
                    boolean success = ShareService.share(this, jsonObject);
                    if (success) {
                        callbackContext.success("分享成功");
                    } else {
                        callbackContext.error("分享失败");
                    }

                    MobileApplication.trackMessage("分享", "");
                } else if ("launchWeChatMiniProgram".equals(serviceName)) {
                    // Registers so onEvent(MiniProgramResEvent) can answer later. The keepCallback
                    // result leaves the context open for that final success.
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    boolean success = ShareService.launchWeChatMiniProgram(this, jsonObject);
                    if (success) {
                        PluginResult result = new PluginResult(PluginResult.Status.OK, "唤起小程成功");
                        result.setKeepCallback(true);
                        callbackContext.sendPluginResult(result);
                    } else {
                        callbackContext.error("唤起小程序失败");
                    }
                } else if ("launchAlipayMiniProgram".equals(serviceName)) {
                    boolean success = ShareService.launchAlipayMiniProgram(this, jsonObject);
                    if (success) {
                        callbackContext.success("唤起小程序成功");
                    } else {
                        callbackContext.error("唤起小程序失败");

                    }
                }
            } else {
                if ("imLogout".equals(serviceName)) {
                    ChatUtil.getInstance().logout();
                    MobileApplication.trackMessage("IM", "im登出");
                    return;
                } else if ("logoutService".equals(serviceName)) {
                    ConfigService.removeItem(getActivity(), "USER_ID");
                    ConfigService.removeItem(getActivity(), "PASSPORT_ID");

                    CallService.trackLogout();
                    return;
                } else if ("clearCacheService".equals(serviceName)) {
                    // Runs on Cordova's thread pool and replies from that background thread with
                    // the state returned by CacheUtils.
                    cordova.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            int state = CacheUtils.deleteAllCache();
                            JSONObject resultJson = new JSONObject();
                            try {
                                resultJson.put("state", state);
                            } catch (JSONException e) {
                                LogUtils.i(TAG, e.toString());
                            }
                            callbackContext.success(resultJson.toString());
                        }
                    });
                } else if ("getCacheSizeService".equals(serviceName)) {
                    cordova.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject resultJson = new JSONObject();
                            try {
                                resultJson.put("size", CacheUtils.getAllCacheSize());
                            } catch (JSONException e) {
                                LogUtils.i(TAG, e.toString());
                            }
                            callbackContext.success(resultJson.toString());
                        }
                    });
                } else if ("clipboard.paste".equals(serviceName)) {
                    // An empty or null clipboard is reported as an error, not as empty text.
                    String text = Clipboard.paste(cordova.getActivity());
                    MobileApplication.trackMessage("粘贴板", "粘贴内容");
                    if (TextUtils.isEmpty(text)) {
                        callbackContext.error("没有可粘贴的内容");
                    } else {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("text", text);
                        } catch (JSONException e) {
                            LogUtils.i(TAG, e.toString());
                        }
                        callbackContext.success(json.toString());
                    }
                } else if ("getLocation".equals(serviceName)) {
                    // A permission prompt is shown, and then the client is started.
                    PermissionUtil.askAndApplyPersmissionForLocation(cordova.getActivity(), "我们需要申请您的位置信息权限，以便正常使用洗车机设备、门店信息审核、提供系统服务");
                    MobileApplication.trackMessage("定位", "");

                    // A new location client is created on every call; the previous one is released. The
                    // request is a single high-accuracy fix without an address.
                    if (mLocationClient != null) mLocationClient.onDestroy();
                    mLocationClient = new AMapLocationClient(cordova.getActivity().getApplicationContext());
                    mLocationClient.setLocationListener(mLocationListener);
                    mLocationOption = new AMapLocationClientOption();
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    mLocationOption.setOnceLocation(true);
                    mLocationOption.setNeedAddress(false);
                    mLocationClient.setLocationOption(mLocationOption);
                    // The single fix is delivered to mLocationListener, which sends the reply and
                    // releases the client.
                    mLocationClient.startLocation();
                } else if ("getBTPrinterStatus".equals(serviceName)) {
                    // The reply comes either from this call or, on first use, from
                    // printerServiceConnection after binding.
                    queryBTPrinterStatus();
                } else if ("startMonitorOrientation".equals(serviceName)) {
                    startOrientationMonitor();
                    MobileApplication.trackMessage("横竖屏监听", "开始监听");
                } else if ("stopMonitorOrientation".equals(serviceName)) {
                    stopSensorMonitor();
                    MobileApplication.trackMessage("横竖屏监听", "结束监听");
                } else if ("startMonitorAttitude".equals(serviceName)) {
                    startAttitudeMonitor();
                    MobileApplication.trackMessage("手机姿势监听", "开始监听");
                } else if ("stopMonitorAttitude".equals(serviceName)) {
                    stopSensorMonitor();
                    MobileApplication.trackMessage("手机姿势监听", "结束监听");
                } else if ("exitApp".equals(serviceName)) {
                    CallService.exitApplication(cordova.getActivity());
                    MobileApplication.trackMessage("退出应用", "");
                } else if ("getStatusBarHeight".equals(serviceName)) {
                    int statusBarHeight = getStatusBarHeight();
                    MobileApplication.trackMessage("屏幕参数", "获取头部高度 : " + statusBarHeight);
                } else if ("getNavigationBarHeight".equals(serviceName)) {
                    int navigationBarHeight = getNavigationBarHeight();
                    MobileApplication.trackMessage("屏幕参数", "获取底部高度 : " + navigationBarHeight);
                } else if ("showMenuOption".equals(serviceName)) {
                    // The menu messages are posted only inside SubWebViewActivity; elsewhere the
                    // call does nothing and sends no reply.
                    boolean isSubWebView = cordova.getActivity() instanceof SubWebViewActivity;
                    if (isSubWebView) {
                        webView.postMessage("showMenuOption", null);
                    }
                } else if ("hideMenuOption".equals(serviceName)) {
                    boolean isSubWebView = cordova.getActivity() instanceof SubWebViewActivity;
                    if (isSubWebView) {
                        webView.postMessage("hideMenuOption", null);
                    }
                } else if (serviceName.equals("canGoBack")) {

                    // WebView.canGoBack must run on the UI thread, so the reply is sent from
                    // there.
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean canGoBack = webView.canGoBack();
                            JSONObject json = new JSONObject();
                            try {
                                json.put("canGoBack", canGoBack);
                            } catch (JSONException e) {
                                LogUtils.i(TAG, e.toString());
                            }
                            callbackContext.success(json.toString());
                        }
                    });

                } else if ("showSoftInput".equals(serviceName)) {
                    CallService.showSoftInput(getActivity(), callbackContext);
                } else if ("hideSoftInput".equals(serviceName)) {
                    CallService.hideSoftInput(getActivity(), callbackContext);
                } else if (serviceName.equals("closeOneLogin")) {
                    MobileApplication.trackMessage("一键登录", "关闭一键登录");
                    // Closing is done by broadcast, so any receiver registered for this action
                    // handles it; no reply is sent.
                    Intent intent = new Intent("com.priritor.mobile.ACTION_CLOSE_ONELOGIN");
                    cordova.getActivity().sendBroadcast(intent);
                } else if (serviceName.equals("refreshApp")) {
                    // The main page reloads in place through reloadWebView with an empty URL. A
                    // sub-page finishes itself and broadcasts a reload request instead.
                    boolean isMain = cordova.getActivity() instanceof MainActivity;
                    if (isMain) {
                        reloadWebView("");
                    } else {
                        cordova.getActivity().finish();
                        Intent intent = new Intent("com.priritor.mobile.ACTION_RELOAD_URL");
                        cordova.getActivity().sendBroadcast(intent);
                    }

                }
            }
        } catch (JSONException ex) {
            LogUtils.e(TAG, "doCallService: ", ex);
        }
    }

    /**
     * 启动页隐藏后要执行的任务
     **/
    public ArrayList<Runnable> pendingRunnables = new ArrayList<>();

    /**
     * 打开内置/外部网页
     *
     */
    public final void openSubWebView(String jsonString) throws ClassNotFoundException {
        boolean isExternal = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            isExternal = jsonObject.optBoolean("external", false);
        } catch (JSONException ex) {
            LogUtils.i(TAG, ex.toString());
        }

        if (isExternal) {
            MobileApplication.trackMessage("子页面", "打开外部链接");
        } else {
            MobileApplication.trackMessage("子页面", "打开内部链接");
        }

        String activityName = isExternal ? "com.priritor.mobile.NativeWebViewActivity" : "com.priritor.mobile.SubWebViewActivity";
        Intent intent = new Intent(); // 跳转目标
        intent.setClass(cordova.getActivity(), Class.forName(activityName));
        intent.putExtra("args", jsonString);
        if (isExternal) {
            intent.putExtra("appendUserAgent", preferences.getString("AppendUserAgent", null));
        }
        intent.putExtra("serverUrl", Config.SERVER_URL);
        cordova.startActivityForResult(CallActivity.this, intent, webViewRequestCode);
    }

    /**
     * A cancelled player returns its "result" extra as an error; otherwise onActivityResult sends
     * duration and position fields.
     */
    public final void openVideoWebView(String jsonString) throws ClassNotFoundException {
        Intent intent = new Intent(); // 跳转目标
        intent.setClass(cordova.getActivity(), Class.forName("com.priritor.mobile.activity.VideoWebViewActivity"));
        intent.putExtra("args", jsonString);
        cordova.startActivityForResult(CallActivity.this, intent, videoRequestCode);
    }

    /**
     * 查询蓝牙打印机状态
     *
     */
    public final void queryBTPrinterStatus() throws JSONException {
        boolean success = PermissionUtil.askAndApplyPersmissionForLocation(cordova.getActivity(), "需申请您的位置信息权限，以便正常使用蓝牙打印机设备");
        if (!success) {
            JSONObject json = new JSONObject();
            json.put("code", 103);
            json.put("msg", "未连接打印机");
            callbackContext.error(json.toString());
            return;
        }

        if (printerService == null) {
            Intent intent = new Intent(getActivity(), BTPrintService.class);
            getActivity().startService(intent);
            getActivity().bindService(intent, printerServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            boolean ready = checkBluetoothReady();
            if (!ready)
                return;
            BTDevice device = printerService.getCurrentBTPrinter();
            if (device == null || !device.isConnected()) {
                boolean autoSucc = printerService.autoConnectPrinter();
                if (!autoSucc) {
                    // 返回未连接打印机
                    JSONObject json = new JSONObject();
                    json.put("code", 103);
                    json.put("msg", "未连接打印机");
                    callbackContext.error(json.toString());
                }
            } else {
                JSONObject json = new JSONObject();
                json.put("name", device.getName());
                json.put("mac", device.getAddress());
                json.put("type", device.getCommandType().ordinal());
                callbackContext.success(json.toString());
            }
        }
    }

    /**
     * Precondition: the string starts with "data:image/" and contains ';'.
     * "data:image/png;base64,AAA" yields "png".
     */
    public final String extractMimeType(String base64) {
        return base64.substring("data:image/".length(), base64.indexOf(";"));
    }

    /**
     * 定位所用类
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * 定位结果监听
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    double latitude = amapLocation.getLatitude();//获取纬度
                    double longitude = amapLocation.getLongitude();//获取经度

                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                    mLocationClient = null;

                    JSONObject json = new JSONObject();
                    try {
                        json.put("latitude", latitude);
                        json.put("longitude", longitude);
                    } catch (JSONException e) {
                    }
                    // Both puts normally succeed; a put fails only for a value JSONObject rejects,
                    // such as a NaN latitude, and then the reply becomes the code -1 error.
                    if (json.length() < 2) {
                        try {
                            json.put("code", -1);
                            json.put("msg", "定位结果出错");
                        } catch (JSONException e) {
                        }
                        callbackContext.error(json.toString());
                    } else {
                        callbackContext.success(json.toString());
                    }

                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", amapLocation.getErrorCode());
                        json.put("msg", amapLocation.getErrorInfo());
                    } catch (JSONException e) {
                    }
                    callbackContext.error(json.toString());
                }
            }
        }
    };
    /**
     * 定位参数设置
     */
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Same logic as getStatusBarHeight but with the HIDE_NAVIGATION flag and the navigation bar
     * dimen. The added brand test means that brand always gets 0 at any API level.
     */
    public final int getNavigationBarHeight() {
        String brand = Build.BRAND;
        boolean isVivo = "vivo".equals(brand.toLowerCase());
        int height = 0;
        // vivo 机型不计算
        if ((!isVivo || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !"vivo".equals(brand.toLowerCase())) {
            int systemUiVisibility = cordova.getActivity().getWindow().getDecorView().getSystemUiVisibility();
            if ((systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) > 0 && (systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) > 0) {
                int resourceId = cordova.getActivity().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    int result = cordova.getActivity().getResources().getDimensionPixelSize(resourceId);
                    height = OtherUtil.px2dip(cordova.getActivity(), result);
                }
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("height", height);
        } catch (JSONException e) {
        }
        callbackContext.success(json.toString());
        return height;
    }

    @Override
    public void pluginInitialize() {
        super.pluginInitialize();

        activityClassMap.put("scanActivity", "com.telnero.activity.PermissionActivity");
        activityClassMap.put("photoPickerActivity", "com.priritor.mobile.activity.PhotoPickerActivity");
        activityClassMap.put("ossPhotoPickerActivity", "com.priritor.mobile.activity.OSSPhotoPickerActivity");
        activityClassMap.put("ossPhotoPickerV2Activity", "com.priritor.mobile.activity.OSSPhotoPickerV2Activity");
        activityClassMap.put("vinScanActivity", "com.telnero.activity.PermissionActivity");
        activityClassMap.put("posPrintActivity", "com.priritor.mobile.activity.PosPrintActivity");
        activityClassMap.put("subWebViewActivity", "com.priritor.mobile.SubWebViewActivity");
        activityClassMap.put("scanBarCodeActivity", "com.renvovia.plugins.barcodescanner.HuaweiScanActivity");
        activityClassMap.put("newScanActivity", "com.telnero.activity.PermissionActivity");

        forwardPendingExtras();
    }

    @Override
    public void onStart() {
        if (printerService != null && serviceBound) {
            printerService.addCallback(printerCallback);
        }
    }

    @Override
    public void onStop() {
        if (printerService != null && serviceBound) {
            printerService.removeCallback(printerCallback);
        }
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);

        forwardPendingExtras();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // NO_RESULTs will be sent as they are.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(true); // Keep callback


        if (callbackContext == null) {
            return;
        }
        callbackContext.sendPluginResult(pluginResult);

        JSONObject json = new JSONObject();
        String resultString = "", data;
        if (requestCode == webViewRequestCode) {
            // 打开子页面，resultString
            boolean isFromMJ = false;
            if (intent != null && intent.getExtras() != null) {
                // When isFromMJ is set, the page receives MobileApplication.minjueJSONArray
                // instead of the string, and that array is cleared after the reply. No params are
                // added when the string is null or empty.
                resultString = intent.getExtras().getString("params");
                isFromMJ = intent.getExtras().getBoolean("isFromMJ", false);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", "closed");
                if (resultString != null && !resultString.equals("")) {
                    // 返回参数中解析
                    if (!isFromMJ) {
                        jsonObject.put("params", resultString);
                    } else {
                        jsonObject.put("params", MobileApplication.minjueJSONArray);
                    }
                }
            } catch (JSONException ex) {
                LogUtils.i(TAG, ex.toString());
            }
            callbackContext.success(jsonObject.toString());
            MobileApplication.minjueJSONArray = null;
            return;
        }

        if (requestCode == printerSettingsRequestCode) {
            // 打印设置，resultCode
            if (resultCode == 0) {
                // 取消设置
                try {
                    json.put("code", 105);
                    json.put("msg", "取消设置");
                } catch (JSONException e) {
                }
                callbackContext.error(json.toString());
            } else {
                JSONObject jsonObject = new JSONObject();
                if (intent.getExtras() != null) {
                    try {
                        jsonObject.put("name", intent.getExtras().getString("name", ""));
                        jsonObject.put("mac", intent.getExtras().getString("mac", ""));
                        jsonObject.put("type", intent.getExtras().getInt("type", -1));
                    } catch (JSONException ex) {
                    }
                }
                callbackContext.success(jsonObject.toString());
            }
        } else if (requestCode == photoRequestCode) {
            if (intent != null) {
                ArrayList<String> photoKeysToLoad = intent.getStringArrayListExtra("photoes");
                if (photoKeysToLoad != null && photoKeysToLoad.size() > 0) {
                    // One message per photo, with keepCallback on all but the last: three photos
                    // send indices 0, 1 and 2 with keep true, true, false. Each DataHolder entry
                    // is cleared after it is sent.
                    int totalCount = photoKeysToLoad.size();
                    for (int i = 0; i < photoKeysToLoad.size(); i++) {
                        String base64ToLoad = DataHolder.getInstance().getData(photoKeysToLoad.get(i));
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("currentIndex", i);
                            jsonObject.put("totalCount", totalCount);
                            jsonObject.put("base64", base64ToLoad);
                            jsonObject.put("mimeType", extractMimeType(base64ToLoad));
                        } catch (JSONException ignored) {
                        }
                        PluginResult r = new PluginResult(PluginResult.Status.OK, jsonObject.toString());
                        r.setKeepCallback(i != totalCount - 1);

                        callbackContext.sendPluginResult(r);

                        DataHolder.getInstance().clearData(photoKeysToLoad.get(i));
                    }
                    return; // Don't forget this!!
                }
            }
        } else if (requestCode == oneLoginRequestCode) {
            // The one-login result arrives through EventBus, so nothing is sent here.
            return;
        } else if (requestCode == pdfRequestCode) {
            if (resultCode == 0) {
                // 取消或者异常
                if (intent != null && intent.getExtras() != null) {
                    data = intent.getExtras().getString("result", "");
                    callbackContext.error(data);
                }
                return; // 不再处理
            }
        } else if (requestCode == videoRequestCode) {
            if (resultCode == 0) {
                // 取消或者异常
                if (intent != null && intent.getExtras() != null) {
                    data = intent.getExtras().getString("result", "");
                    callbackContext.error(data);
                }
            } else {
                JSONObject jsonObject = new JSONObject();
                if (intent.getExtras() != null) {
                    try {
                        jsonObject.put("status", "closed");
                        jsonObject.put("totalDuration", intent.getExtras().getInt("totalDuration", 0));
                        jsonObject.put("currentTime", intent.getExtras().getInt("currentTime", 0));
                        jsonObject.put("playDuration", intent.getExtras().getLong("playDuration", 0));
                    } catch (JSONException ex) {
                    }
                }
                callbackContext.success(jsonObject.toString());
            }
            return; // 不再处理
        }

        // Generic handling: RESULT_OK sends the "result" extra as success. Any other code sends
        // {"code","msg"}, where msg is the fixed cancelled text for RESULT_CANCELED and otherwise
        // the "result" extra.
        try {
            JSONObject jsonObject = new JSONObject();
            String msg = "";
            if (resultCode == Activity.RESULT_CANCELED) {
                // 取消
                msg = "已取消";
            }
            if (resultCode == Activity.RESULT_OK) {
                //获取数据
                if (intent != null) {
                    LogUtils.i(TAG, "CallActivity success result : " + intent.getExtras().getString("result"));
                    callbackContext.success(intent.getExtras().getString("result"));
                }
            } else {
                //获取错误信息
                if (intent != null && msg.length() == 0) {
                    msg = intent.getExtras().getString("result");
                }
                jsonObject.put("code", resultCode);
                jsonObject.put("msg", msg);
                LogUtils.i(TAG, "CallActivity fail result : " + jsonObject.toString());
                callbackContext.error(jsonObject.toString());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "onActivityResult: ", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceHandler.removeCallbacksAndMessages(null);
        serviceHandler = null;
        if (printerService != null) {
            printerService.removeCallback(printerCallback);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onOverrideUrlLoading(String url) {
        if (url.contains("transfer/view") && url.contains("f6_action=open-subwebview")) {
            Intent intent = new Intent(); // 跳转目标
            intent.setClass(cordova.getActivity(), SubWebViewActivity.class);
            JSONObject json = new JSONObject();
            try {
                json.put("url", url);
                json.put("needSwipeRight", true);
                json.put("needDecrypt", false);
                json.put("showTitleBar", false);
                json.put("orientation", "portrait");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("args", json.toString());
            intent.putExtra("serverUrl", Config.SERVER_URL);
            cordova.getActivity().startActivity(intent);
            return true;
        }
        return super.onOverrideUrlLoading(url);
    }

    @Subscribe
    public void onEvent(OneLoginResEvent event) {
        if (callbackContext != null && !callbackContext.isFinished()) {
            MobileApplication.trackMessage("一键登录", "返回一键登录结果");

            JSONObject json = new JSONObject();
            try {
                json.put("code", event.code);
                json.put("msg", event.msg);
                json.put("result", event.result);
            } catch (JSONException e) {
            }
            if (event.isSuccess) {
                callbackContext.success(json.toString());
            } else {
                callbackContext.error(json.toString());
            }
        } else {
            MobileApplication.trackError("一键登录", "callbackContext 已失效", true);
        }
    }

    @Subscribe
    public void onEvent(MiniProgramResEvent event) {
        if (callbackContext != null && !callbackContext.isFinished()) {
            JSONObject json = new JSONObject();
            try {
                json.put("extraData", event.extMsg);
            } catch (JSONException e) {
            }
            callbackContext.success(json.toString());
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        if ("splash_hide".equals(id)) {
            for (int i = 0; i < pendingRunnables.size(); i++) {
                pendingRunnables.get(i).run();
            }
        }
        return null;
    }


}
