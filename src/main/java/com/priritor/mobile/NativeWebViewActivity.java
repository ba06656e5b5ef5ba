/*
 * Shows one web page whose URL and display options come as a JSON string in the "args" extra, and
 * the URL may be AES-encrypted. onCreate reads the options, sets up the title bar and the error
 * view, then installs scroll bars, settings, a WebViewClient, a WebChromeClient and a JavaScript
 * bridge before the first load. The WebViewClient decides where links go and swaps in a local
 * error page. The chrome client handles titles, progress, full-screen video, location prompts and
 * file uploads, sharing the pending upload callback and camera photo path with onActivityResult.
 * Every exit goes through finishWithResult.
 */
package com.priritor.mobile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.business.librarypublic.utils.ToastUtil;
import com.priritor.mobile.service.ShareService;
import com.priritor.mobile.utils.AESUtil;
import com.priritor.mobile.utils.Clipboard;
import com.priritor.mobile.utils.PermissionUtil;
import com.priritor.mobile.view.NetworkErrorView;
import com.priritor.mobile.widgets.ShareDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, close, error-view and option-panel buttons; onClick
 * chooses the action by view id.
 */
public class NativeWebViewActivity extends Activity implements View.OnClickListener {

    /**
     * Made visible when a connection, timeout, host lookup or unknown error loads the local error
     * page; its refresh button hides it again.
     */
    private NetworkErrorView networkErrorView;

    private WebView webView;
    private WebSettings webSettings;
    private TextView titleView;
    /**
     * Pending upload callback for the pre-Lollipop branch of onActivityResult (request code 1); it
     * is answered once and then cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser. An earlier one is answered with null before it is
     * replaced, and onActivityResult clears it after delivering the result.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private ImageButton closeButton;
    private LinearLayout titleBar;
    private LinearLayout optionLayout;
    /**
     * These defaults hold only until onCreate reads the args JSON; the optBoolean calls there fall
     * back to the same values when a key is missing.
     */
    private boolean showTitleBar = true;
    private boolean showCloseButton = true;
    private boolean hasExternalTitle = false;        // 是否有外部title
    private String externalTitle = "";
    /**
     * When true, url holds ciphertext until onCreate replaces it with the output of
     * AESUtil.decrypt.
     */
    private boolean needDecrypt = false;
    /**
     * Only "portrait" and "landscape" change the requested orientation; any other string leaves
     * the system default in place.
     */
    private String orientation = "portrait";
    /**
     * The "file:"-prefixed absolute path of the last camera temp file made by
     * buildFileChooserIntent. onActivityResult returns it when the picker gives no URI, and
     * deletePhotoFile strips the prefix to delete the file.
     */
    private String photoPath;
    /**
     * Referer header of the most recently intercepted request, or null; shouldOverrideUrlLoading
     * passes it on to the next in-place load.
     */
    private String referer;
    private boolean showMenu = false;
    private String shareTitle = "";
    private String shareContent = "";
    /**
     * Starting page; the network-error refresh button reloads this value.
     */
    private String url = "";
    /**
     * Must be set before configureWebSettings runs, because built-in zoom controls are switched on
     * from it only once, there.
     */
    private boolean needZoom = false;
    /**
     * Created on the first showShareDialog call and reused after that.
     */
    private ShareDialog shareDialog;
    /**
     * Non-null exactly while a full-screen view from onShowCustomView is attached to
     * videoContainer; the back key and hideCustomView check it.
     */
    private View customView;
    private FrameLayout videoContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * The title is re-read from the back/forward list so the bar follows history, unless an
     * external title is fixed.
     */
    private void goBackInWebView() {
        webView.goBack();
        updateTitleFromHistory();
    }

    /**
     * Any non-null MobileApplication.minjueJSONArray, which JsBridge fills, makes the result
     * RESULT_OK with params "moveToApplication" and isFromMJ true. Otherwise the activity finishes
     * without setting a result.
     */
    private void finishWithResult() {
        if (MobileApplication.minjueJSONArray != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("params", "moveToApplication");
            resultIntent.putExtra("isFromMJ", true);
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    private void addJsBridge() {
        // Page scripts reach the bridge as window.android; only its @JavascriptInterface method
        // callAndroid can be called.
        webView.addJavascriptInterface(new JsBridge(), "android");
    }

    /**
     * Runs before setContentView in onCreate and gives a white status bar with dark text.
     */
    private void initStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setStatusBarColor("#FFFFFF");
        setStatusBarStyle("default");
    }

    private void setStatusBarColor(String color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (color != null && !color.isEmpty()) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                try {
                    // setStatusBarColor is looked up and called by reflection. Any failure is
                    // swallowed and the color stays as it was, including an
                    // IllegalArgumentException from Color.parseColor on a malformed string.
                    Method m = window.getClass().getMethod("setStatusBarColor", int.class);
                    m.invoke(window, Color.parseColor(color));
                } catch (Exception e) {
                }
            }
        }
    }

    private void setStatusBarStyle(String style) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (style != null && !style.isEmpty()) {
                Window window = getWindow();
                View rootView = window.getDecorView();
                int flags = rootView.getSystemUiVisibility();
                String[] darkTextStyles = new String[1];
                darkTextStyles[0] = "default";
                String[] lightTextStyles = new String[3];
                lightTextStyles[0] = "lightcontent";
                lightTextStyles[1] = "blacktranslucent";
                lightTextStyles[2] = "blackopaque";
                // Matching ignores case. "default" (e.g. "Default") sets the light-status-bar flag
                // for dark icons and also calls setStatusBarDarkMode. "lightcontent",
                // "blacktranslucent" and "blackopaque" clear that flag. Any other style leaves the
                // flags unchanged.
                if (Arrays.asList(darkTextStyles).contains(style.toLowerCase())) {
                    // 白色背景黑色字体
                    setStatusBarDarkMode(true, this);
                    // OR keeps the existing system UI flags and adds only this bit; the else
                    // branch masks out only this bit.
                    rootView.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else if (Arrays.asList(lightTextStyles).contains(style.toLowerCase())) {
                    rootView.setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    private void setFullscreen(boolean fullscreen) {
        // Passing true clears FLAG_FULLSCREEN (value 0 under the FLAG_FULLSCREEN mask) and passing
        // false sets it. onShowCustomView passes false and hideCustomView passes true.
        int flags = fullscreen ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setChromeClient() {
        webView.setWebChromeClient(new CustomWebChromeClient());
    }

    private void configureWebSettings() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);    // 缩放至屏幕大小
        webSettings.setGeolocationEnabled(true); // 启用地理定位
        webSettings.setBuiltInZoomControls(needZoom); // 设置放大，缩小图标
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAllowFileAccess(false);//关闭file协议
        webSettings.setSavePassword(false);//关闭密码保存提醒
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 强制字体不缩放
        webSettings.setTextZoom(100);
        // 添加自定义 UA
        if (webSettings.getUserAgentString() != null) {
            // originUA is captured before the append, so tracking reports the WebView's own UA
            // without the app suffix.
            String originUA = webSettings.getUserAgentString();
            String userAgent = getIntent().getStringExtra("appendUserAgent");
            if (userAgent != null && !userAgent.isEmpty()) {
                // For example, an extra of "f6car-android" becomes "
                // f6mobile-app-android-external", which is appended straight onto the existing UA
                // string.
                userAgent = userAgent.replace("f6car-android", " f6mobile-app-android-external");
                webSettings.setUserAgentString(webSettings.getUserAgentString() + userAgent);
            }
            MobileApplication.trackMessage("system_webview", originUA);
            // Takes the text between "Chrome/" and the next space, so "... Chrome/X.Y Mobile ..."
            // yields "X.Y". Nothing is reported when the UA lacks "Chrome/", starts with it (start
            // must be above 0), or has no space after the version.
            int start = originUA.indexOf("Chrome/");
            if (start > 0) {
                int versionEnd = originUA.indexOf(" ", start);
                if (versionEnd > start) {
                    String version = originUA.substring(start + 7, versionEnd);
                    MobileApplication.trackMessage("chrome_version", version);
                }
            }
        }
    }

    /**
     * 设置滚动条效果
     */
    private void configureScrollBars() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                // The bar is shown when a page starts and hidden when it finishes;
                // onProgressChanged moves its value in between.
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // This is the legacy error callback. Only the four codes below show the error page
                // and the error view; other codes change nothing here.
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // failingUrl是产生错误url
                switch (errorCode) {
                    case ERROR_CONNECT: // -6
                    case ERROR_TIMEOUT: // -8
                    case ERROR_HOST_LOOKUP: // -2
                    case ERROR_UNKNOWN:  // -1
                        MobileApplication.trackError("webview_error", "url:" + failingUrl + ",errorCocde:" + errorCode + ",description:" + description);
                        // 加载本地错误页面
                        NativeWebViewActivity.this.webView.loadDataWithBaseURL("file:///android_asset/www/error.html", "", "text/html", "utf-8", null);
                        // JSHookAop is given the same arguments after each WebView load in this
                        // class.
                        JSHookAop.loadDataWithBaseURL(NativeWebViewActivity.this.webView, "file:///android_asset/www/error.html", "", "text/html", "utf-8", null);
                        // 显示无网络错误提示
                        networkErrorView.setVisibility(View.VISIBLE);
                        break;
                }
            }

            // 处理证书校验错误：证书无效时不继续加载
            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
                // Both dialog buttons call handler.cancel(), so whichever the user picks, the load
                // with the certificate error does not go on; proceed is never called.
                MobileApplication.trackError("webview_error", "证书校验错误,url:" + NativeWebViewActivity.this.webView.getUrl());
                final AlertDialog.Builder builder = new AlertDialog.Builder(NativeWebViewActivity.this);
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            // 记录请求的 Referer，供 shouldOverrideUrlLoading 使用
            @Override
            @TargetApi(21)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Runs for every resource request, not only navigations. A request without the
                // header resets referer to null.
                Map<String, String> headers = request.getRequestHeaders();
                if (headers.containsKey("Referer")) {
                    referer = headers.get("Referer");
                } else {
                    referer = null;
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 处理自定义 scheme 拉起其他app
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // http and https links always return true here, so the WebView never runs its
                // default navigation for them.
                if (scheme.equals("http") || scheme.equals("https")) {
                    // 检测到 f6_action=open-subwebview 参数则打开子webView加载链接
                    if (url.contains("transfer/view") && url.contains("f6_action=open-subwebview")) {
                        Intent intent = new Intent().setClass(NativeWebViewActivity.this, SubWebViewActivity.class);
                        JSONObject args = new JSONObject();
                        try {
                            args.put("url", url);
                            args.put("needSwipeRight", true);
                            args.put("needDecrypt", false);
                            args.put("showTitleBar", false);
                            args.put("orientation", "portrait");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("args", args.toString());
                        intent.putExtra("serverUrl", Config.SERVER_URL);
                        startActivity(intent);
                        return true;
                    } else {
                        // 使用 loadUrl 的第二个参数 Extra Headers 方式传递 Referer
                        HashMap<String, String> extraHeaders = new HashMap<>();
                       // The map stays empty when no Referer was recorded, so both branches load
                       // with extra headers; only the referer key differs.
                       if (!TextUtils.isEmpty(referer)) {
                           extraHeaders.put("referer", referer);
                           view.loadUrl(url, extraHeaders);
                           JSHookAop.loadUrl(view, url, extraHeaders);
                       } else {
                           view.loadUrl(url, extraHeaders);
                           JSHookAop.loadUrl(view, url, extraHeaders);
                       }
                        return true;
                    }
                }
                // The listed app, phone, SMS and map schemes go to an external activity with
                // CATEGORY_BROWSABLE. If startActivity throws, for example because no app handles
                // the scheme, the exception is ignored. The switch then falls through to loading
                // the URL in the WebView, just as for every unlisted scheme.
                switch (scheme) {
                    // 微信
                    case "weixin":
                        // 支付宝
                    case "alipay":
                    case "alipays":
                        // 拨打电话
                    case "tel":
                        // 发短信
                    case "sms":
                        // 地图
                    case "geo":
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                        }
                }
                view.loadUrl(url);
                JSHookAop.loadUrl(view, url);
                return true;
            }
        });
    }

    /**
     * 分享网页
     */
    private void shareWebPage(int scene) {
        // Builds the JSON for ShareService.share with the keys shareType, sence (the scene from
        // the dialog), url, title and content. The title falls back to the title bar text, and
        // content is left out when empty. If a JSONException occurs, the partly filled object is
        // still shared.
        JSONObject object = new JSONObject();
        try {
            object.put("shareType", "webPage");
            object.put("sence", scene);
            object.put("url", webView.getUrl());

            if (shareTitle != null && !shareTitle.isEmpty()) {
                object.put("title", shareTitle);
            } else {
                // 没有分享标题时使用网页标题
                object.put("title", titleView.getText().toString());
            }

            if (shareContent != null && !shareContent.isEmpty()) {
                object.put("content", shareContent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ShareService.share(this, object);
    }

    /**
     * 显示分享弹框
     */
    private void showShareDialog() {
        // The dialog and its listener are built once; later calls only show it again.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(NativeWebViewActivity.this, R.style.ShareDialogStyle);
            shareDialog.setShareClickListener(new ShareDialog.ShareClickListener() {
                @Override
                public void onShareClick(int scene) {
                    // COPY_URL copies the current WebView URL and reports success or failure in a
                    // toast; any other scene shares the page. The dialog is hidden afterwards in
                    // both cases.
                    if (scene == ShareDialog.COPY_URL) {
                        if(Clipboard.copy(NativeWebViewActivity.this, webView.getUrl())){
                            Toast.makeText( NativeWebViewActivity.this, "复制链接成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText( NativeWebViewActivity.this, "复制链接失败", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        shareWebPage(scene);
                    }

                    hideShareDialog();
                }
            });
        }

        shareDialog.show();
    }

    /**
     * 隐藏分享弹框
     */
    private void hideShareDialog() {
        if (shareDialog != null) shareDialog.hide();
    }

    @Override
    public Resources getResources() {
        // Runs on every resource lookup. Whenever the system font scale is not 1, the resources
        // are updated with a fresh default Configuration whose fontScale is 1, so native text
        // ignores the user's font size; setTextZoom(100) does the same inside the page.
        final Resources resources = super.getResources();
        // 字体缩放固定为 1
        if (resources.getConfiguration().fontScale != 1) {
            final Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * When the new font scale is not 1, getResources is called only for its side effect of
     * resetting the scale, before the superclass handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 同 getResources 配置 处理 横竖屏时  字体变大问题
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android 5.0以上调用此代码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Handles only request code 2, which onShowFileChooser uses, and only while a callback
            // is pending; anything else goes to super.
            if (requestCode != 2 || this.uploadMessageAboveL == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                // A gallery pick yields a content URI, so the unused camera temp file is deleted.
                // A camera shot usually returns no data, so parseResult gives null and the
                // photoPath URI (e.g. "file:/.../JPEG_..._123.jpg") is returned instead.
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                if (results != null && results.length > 0) {
                    deletePhotoFile();
                } else if (photoPath != null) {
                    results = new Uri[]{Uri.parse(photoPath)};
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel the temp file is removed and the page receives null. Other result
                // codes also deliver null but keep the file.
                deletePhotoFile();
            }
            // The callback must be answered exactly once, even with null, and then cleared so
            // onShowFileChooser sees no pending request.
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        } else {
            // The pre-Lollipop path follows the same rules with request code 1 and a single Uri
            // instead of an array.
            if (requestCode != 1 || uploadMessage == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Uri result = null;
            if ((Activity.RESULT_OK == resultCode)) {
                if (data != null && (data.getAction() != null || data.getData() != null)) {
                    //相机拍摄后的decode会解析action = data，直接读取FileUri却为null，此时必须从intent中取
                    String dataString = data.getDataString();
                    // Only a non-null data string becomes the result. Otherwise the page gets
                    // null, and the photo file is still deleted.
                    result = (dataString == null) ? null : Uri.parse(dataString);
                    deletePhotoFile();
                } else if (photoPath != null) {
                    result = Uri.parse(photoPath);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                deletePhotoFile();
            }
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Back steps through page history first. Close, error-back and option-close all leave
        // through finishWithResult.
        switch (v.getId()) {
            case R.id.ib_back:
                // 点击回退按钮
                if (webView.canGoBack()) {
                    goBackInWebView();
                } else {
                    finishWithResult();
                }
                break;
            case R.id.ib_close:
                // 点击关闭子webview按钮
                finishWithResult();
                break;
            case R.id.bt_network_error_refresh:
                // 点击无网络 刷新按钮
                networkErrorView.setVisibility(View.GONE);
                webView.loadUrl(url);
                JSHookAop.loadUrl(webView, url);
                // 延迟清除历史记录，避免后退到错误页
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The null check covers the case where onDestroy runs within the
                                // 500 ms delay, since it sets the field to null.
                                if (webView != null) webView.clearHistory();
                            }
                        });
                    }
                }, 500);
                break;
            case R.id.bt_network_error_back:
                finishWithResult();
                break;
            case R.id.iv_webview_option_panel:
                showShareDialog();
                break;
            case R.id.iv_webview_option_close:
                finishWithResult();
                break;
        }
        // Tracking runs for every click, including ids not handled above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * addJsBridge exposes this to page scripts as "android". Its calls only add to the shared
     * MobileApplication.minjueJSONArray and may finish the activity.
     */
    public class JsBridge {

        /**
         * Android与HTML5交互的方法
         */
        @JavascriptInterface
        public void callAndroid(String param) {
            //此处可解析json
            try {
                // The parameter must be a JSON object string; anything else is ignored. Each
                // parsed object is appended to the shared array, which is created on first use and
                // later makes finishWithResult return a result. A "code" of 1 finishes at once; a
                // missing code defaults to 10000 and does not.
                JSONObject json = new JSONObject(param);
                if (MobileApplication.minjueJSONArray == null) {
                    MobileApplication.minjueJSONArray = new JSONArray();
                }
                MobileApplication.minjueJSONArray.put(json);

                if (json.optInt("code", 10000) == 1) {
                    finishWithResult();
                }
            } catch (JSONException jsonException) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();

        // Status bar flags are applied before the layout is set.
        setContentView(R.layout.native_webview_activity);

        webView = findViewById(R.id.webView);
        titleView = findViewById(R.id.title);
        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.ib_back);
        closeButton =  findViewById(R.id.ib_close);
        titleBar = findViewById(R.id.bar);
        videoContainer = findViewById(R.id.flVideoContainer);
        optionLayout = findViewById(R.id.ll_webview_option);
        networkErrorView =  findViewById(R.id.network_error);
        // The refresh and back buttons live inside the error view, so they are found through it.
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        networkErrorView.findViewById(R.id.bt_network_error_refresh).setOnClickListener(this);
        networkErrorView.findViewById(R.id.bt_network_error_back).setOnClickListener(this);

        // Missing, empty or malformed args, or a missing "url" key (getString throws), show a
        // toast and return before any WebView setup. The activity stays open with an empty page.
        String params = getIntent().getStringExtra("args");
        if (params == null || params.isEmpty()) {
            ToastUtil.shortToast(this, "参数错误，无法打开网页");
            return;
        }
        try {
            JSONObject object = new JSONObject(params);
            url = object.getString("url");
            showTitleBar = object.optBoolean("showTitleBar", true);
            showCloseButton = object.optBoolean("showCloseButton", true);
            externalTitle = object.optString("externalTitle", "");
            needDecrypt = object.optBoolean("needDecrypt", false);
            orientation = object.optString("orientation", "portrait");
            showMenu = object.optBoolean("showMenu", false);
            // optString without a default gives "" for absent keys, so the emptiness checks in
            // shareWebPage apply.
            shareTitle = object.optString("shareTitle");
            shareContent = object.optString("shareContent");
            needZoom = object.optBoolean("needZoom", false);
            // Any non-empty externalTitle fixes the title bar text; onReceivedTitle and
            // updateTitleFromHistory then leave it alone.
            if (!externalTitle.equals("")) hasExternalTitle = true;
        } catch (JSONException e) {
            ToastUtil.shortToast(this, "参数错误，无法打开网页");
            return;
        }

        if (!showTitleBar) {
            titleBar.setVisibility(View.GONE);
        }

        if (hasExternalTitle) {
            titleView.setText(externalTitle);
        }

        if (!showCloseButton) {
            closeButton.setVisibility(View.GONE);
        }

        // The option menu replaces the close button even when showCloseButton is true, and its two
        // buttons are wired only in this case.
        if (showMenu) {
            closeButton.setVisibility(View.GONE);
            optionLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_webview_option_panel).setOnClickListener(this);
            findViewById(R.id.iv_webview_option_close).setOnClickListener(this);
        }

        // Settings, clients and the bridge are installed before loadUrl, so the first request
        // already goes through them.
        configureScrollBars();

        configureWebSettings();

        // webViewClient生命周期事件处理
        setupWebViewClient();

        // 网页的更多交互
        setChromeClient();

        // 注册与 H5 交互的 JS 接口
        addJsBridge();

        // Decryption runs after the WebView is set up. A null or empty result shows the toast and
        // nothing is loaded.
        if (needDecrypt) {
            String decryptedUrl = AESUtil.decrypt(url);
            if (decryptedUrl == null || decryptedUrl.equals("")) {
                ToastUtil.shortToast(this, "参数错误，无法打开网页");
                return;
            } else {
                url = decryptedUrl;
            }
        }

        webView.loadUrl(url);
        JSHookAop.loadUrl(webView, url);

        // Orientation is requested after the load has started; other values keep the default.
        if (orientation.equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onDestroy() {
        // The page is blanked and history cleared, then the view is detached from its parent
        // before destroy. The field is set to null so the delayed clearHistory task skips it.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            JSHookAop.loadDataWithBaseURL(webView, null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is always consumed. It first leaves full-screen video, then steps back in
        // history, and otherwise finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView != null) {
                hideCustomView();
            } else if (webView.canGoBack()) {
                goBackInWebView();
            } else {
                finishWithResult();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards the new intent to PushAutoTrackHelper; the page is not reloaded.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

    // MIUI 状态栏深色字体设置
    public void setStatusBarDarkMode(boolean darkmode, Activity activity) {
        // Uses a vendor-specific LayoutParams class and a setExtraFlags method found by
        // reflection; where they don't exist, the exception is swallowed and nothing changes. With
        // that flag as the mask, darkmode true sets it and false clears it.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
        }
    }

    /**
     * Drives the progress bar and title from the page, swaps full-screen video into
     * videoContainer, and answers location and file-upload requests.
     */
    class CustomWebChromeClient extends WebChromeClient {

        @Override
        public View getVideoLoadingProgressView() {
            // An empty FrameLayout that fills the parent stands in while video loads.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            FrameLayout frameLayout = new FrameLayout(NativeWebViewActivity.this);
            frameLayout.setLayoutParams(layoutParams);
            return frameLayout;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // After the superclass call, hideCustomView restores the page and tells the stored
            // callback.
            hideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A fixed external title takes priority over the page's title.
            if (hasExternalTitle) {
                return;
            }
            titleView.setText(title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second show request while one view is active is turned down by telling its
            // callback at once that the view is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            webView.setVisibility(View.INVISIBLE);
            videoContainer.setVisibility(View.VISIBLE);
            videoContainer.addView(view);
            customView = view;
            // Passing false sets FLAG_FULLSCREEN, as setFullscreen defines it.
            setFullscreen(false);
            customViewCallback = callback;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // 由用户选择是否允许网页获取位置
            final AlertDialog.Builder builder = new AlertDialog.Builder(NativeWebViewActivity.this);
            // The dialog cannot be cancelled, so the user must choose and the callback is always
            // answered. The third argument false means the choice is not kept for later requests.
            builder.setMessage(origin + " 请求获取您的位置信息");
            builder.setCancelable(false);
            builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, true, false);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, false);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        // Android 5.0+
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
            // A still-pending earlier request is answered with null before the new callback
            // replaces it.
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
            }
            uploadMessageAboveL = filePathCallback;
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            Activity context = NativeWebViewActivity.this;
            // When applyPermissionForPhotoPicker returns true, storage permissions are checked
            // first and then the camera permission. A missing one shows a toast, answers the
            // callback with null and returns true, so no picker opens. When it returns false, the
            // picker opens without these checks.
            if (PermissionUtil.applyPermissionForPhotoPicker(context, /*needRequest=*/true, /*includeCamera=*/true)) {
                if (!PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !PermissionUtil.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(context, "您的存储权限未开启哦～去“权限管理-存储”开启吧～", Toast.LENGTH_LONG).show();
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                    return true;
                } else if (!PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
                    Toast.makeText(context, "您的相机权限未开启哦～去“权限管理-相机”开启吧～", Toast.LENGTH_LONG).show();
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                    return true;
                }
            }
            // The chooser from buildFileChooserIntent is wrapped once more by createChooser.
            // Request code 2 ties the result to the Lollipop branch of onActivityResult, and
            // returning true tells the WebView that this activity will answer filePathCallback.
            Intent intent = buildFileChooserIntent(context, acceptTypes);
            intent.putExtra(Intent.EXTRA_TITLE, "选择文件");
            NativeWebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "选择文件"), 2);
            return true;
        }
    }

    private File createImageFile() {
        // Returns null when external storage is not mounted or the temp file cannot be created;
        // buildFileChooserIntent then drops the camera option.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        // The prefix follows the pattern "JPEG_yyyyMMdd_HHmmss_"; createTempFile adds random
        // characters before ".jpg".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        try {
            return File.createTempFile(imageFileName,  /* prefix */ ".jpg",         /* suffix */ storageDir      /* directory */);
        } catch (IOException e) {
            return null;
        }
    }

    private boolean deletePhotoFile() {
        // For example, "file:/sdcard/Pictures/JPEG_x_1.jpg" splits into "" and
        // "/sdcard/Pictures/JPEG_x_1.jpg", and the second part is deleted. Returns false when
        // there is no path or no "file:" prefix.
        if (photoPath != null && photoPath.contains("file:")) {
            String path = photoPath.split("file:")[1];
            File photo = new File(path);
            return photo.delete();
        }
        return false;
    }

    /**
     * Returns an ACTION_CHOOSER whose main intent is GET_CONTENT; capture intents are added as
     * extra choices. As a side effect it sets photoPath.
     */
    private Intent buildFileChooserIntent(Context context, String[] acceptTypes) {
        // image
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When a camera app exists, the temp file is created and photoPath recorded before launch,
        // so onActivityResult can find the photo. If creation fails, the camera option is dropped.
        if (imageIntent.resolveActivity(context.getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                photoPath = "file:" + photoFile.getAbsolutePath();
                imageIntent.putExtra("PhotoPath", photoPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(context, "com.priritor.mobile.provider", photoFile));
                } else {
                    imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
            } else {
                imageIntent = null;
            }
        }
        // video
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // audio
        Intent audioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        // file
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);

        ArrayList<Intent> extraIntents = new ArrayList<>();
        if (isSpecificMimeType(acceptTypes)) {
            if (acceptTypes[0].startsWith("image/")) {
                if (imageIntent != null) {
                    extraIntents.add(imageIntent);
                }
                fileIntent.setType("image/*");
            } else if (acceptTypes[0].startsWith("video/")) {
                extraIntents.add(videoIntent);
                fileIntent.setType("video/*");
            } else if (acceptTypes[0].startsWith("audio/")) {
                extraIntents.add(audioIntent);
                fileIntent.setType("audio/*");
            }
        }
        if (extraIntents.isEmpty() && PermissionUtil.canWriteExternalStorage(context)) {
            if (imageIntent != null) {
                extraIntents.add(imageIntent);
            }
            extraIntents.add(videoIntent);
            extraIntents.add(audioIntent);
            fileIntent.setType("*/*");
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
        if (!extraIntents.isEmpty()) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new Intent[] {}));
        }
        return chooserIntent;
    }

    private boolean isSpecificMimeType(String[] acceptTypes) {
        return acceptTypes.length <= 1 && !acceptTypes[0].contains("*/*");
    }

    private void updateTitleFromHistory() {
        // Reads the current item of the back/forward list after goBack; skipped when an external
        // title is fixed.
        WebHistoryItem historyItem = webView.copyBackForwardList().getCurrentItem();
        if (historyItem != null && !hasExternalTitle) {
            titleView.setText(historyItem.getTitle());
        }
    }

    private void hideCustomView() {
        if (customView == null) {
            return;
        }

        // Passing true clears the FLAG_FULLSCREEN that onShowCustomView set.
        setFullscreen(true);
        videoContainer.removeAllViews();
        videoContainer.setVisibility(View.GONE);
        // Cleared before the callback runs, so if onCustomViewHidden leads back through
        // onHideCustomView, the re-entrant hideCustomView call returns at the guard.
        customView = null;    //Must be null
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }
}
