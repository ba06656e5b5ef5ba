/*
 * Hosts a full-screen WebView that plays a video page whose url, start position, orientation and
 * zoom come from the JSON string extra "args", and reports playback figures back to the calling
 * activity. onCreate parses the arguments, then wires the download listener, settings,
 * WebViewClient, VideoChromeClient and the "android" JS bridge before loading the page. When the
 * page finishes, injected script seeks each video and attaches listeners whose callbacks reach
 * JsBridge.logVideoInfo, which updates the shared volatile duration, currentTime and play-timer
 * fields. Exits go through finishWithResult (RESULT_OK with totals) or showVideoError (a toast,
 * then RESULT_CANCELED three seconds later).
 */
package com.priritor.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.business.librarypublic.utils.ToastUtil;
import com.priritor.mobile.MobileApplication;
import com.priritor.mobile.R;
import com.priritor.mobile.utils.WindowUtil;
import com.priritor.mobile.view.NetworkErrorView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoWebViewActivity extends Activity implements View.OnClickListener {

    public WebView          webView;
    public WebSettings      webSettings;
    public NetworkErrorView networkErrorView;
    /**
     * Only "portrait" and "landscape" change the requested orientation in onCreate; any other
     * value leaves the system default.
     */
    public String           orientation  = "portrait";
    public String           url          = "";
    /**
     * Start position in seconds, written into every video's currentTime by the script injected in
     * onPageFinished.
     */
    public int              startTime    = 0;
    /**
     * Read by configureSettings, so it must be parsed from the arguments before that method runs.
     */
    public boolean          zoomEnabled  = false;

    // Media Error Code
    public static class MediaError {
        /**
         * These values mirror the HTML MediaError codes; the page's error listener sends the
         * numeric code and getErrorMessage maps it back to text.
         */
        public static final int MEDIA_ERR_ABORTED           = 1;
        public static final int MEDIA_ERR_NETWORK           = 2;
        public static final int MEDIA_ERR_DECODE            = 3;
        public static final int MEDIA_ERR_SRC_NOT_SUPPORTED = 4;
    }

    //player status
    public volatile boolean videoEnded   = false;

    //传递player 信息到上一个页面
    public volatile int     duration     = 0;

    /**
     * Accumulated watching time in milliseconds; finishWithResult divides it by 1000, so 12500 ms
     * is reported as 12.
     */
    public volatile long    playDuration = 0;
    public volatile int     currentTime  = 0;
    /**
     * Millisecond timestamp of the current play span; 0 means no span is open, which
     * accumulatePlayTime relies on to avoid counting twice.
     */
    public volatile long    playStartTime = 0;

    public ProgressBar progressBar;
    public ImageButton  closeButton;
    public FrameLayout  videoContainer;
    /**
     * Non-null exactly while a page-supplied full-screen view sits in videoContainer; the back key
     * and exitCustomView use it to decide what to close.
     */
    public View         customView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
    
    //使用@Override public Resources getResources()方法，重写该方法后禁制改变字体显示大小。
    @Override
    public Resources getResources() {
        // When the system font scale is not 1.0, the configuration is reset to defaults and pushed
        // back into the resources, so scaled system fonts never enlarge this screen's text.
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1.0f) {//非默认值
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calls getResources only for its side effect of resetting the font scale before the
        // superclass handles the change.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 配置webview
     */
    public final void configureSettings() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS弹出窗口
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setBuiltInZoomControls(zoomEnabled); // 使用内置缩放机制(关闭或开启网页显示可缩放内容)
        webSettings.setDisplayZoomControls(false);// 隐藏webview缩放按钮
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAllowFileAccess(false); //禁用file协议访问
        webSettings.setSavePassword(false);//不顯示保存密码框
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); //允许加载http和https混合的页面
        }
        webSettings.setTextZoom(100);// 使WebView中字体大小不受系统字体大小影响
        // The original user agent is kept in ua before any suffix is appended, so the tracked
        // string and the Chrome version come from the unmodified value.
        if (webSettings.getUserAgentString() != null) {
            String ua = webSettings.getUserAgentString();
            String appendUA = getIntent().getStringExtra("appendUserAgent");
            if (appendUA != null && !appendUA.isEmpty()) {
                // The extra is appended with no separator of its own; the replacement turns the
                // token "f6car-android" into text that starts with a space.
                appendUA = appendUA.replace("f6car-android", " f6mobile-app-android-external");
                webSettings.setUserAgentString(webSettings.getUserAgentString() + appendUA);
            }
            MobileApplication.trackMessage("system_webview", ua);
            String chromeVersionString = "Chrome/";
            // For a user agent containing "Chrome/X.Y Mobile", start points at "Chrome/", end at
            // the following space, and the substring is "X.Y"; a match at index 0 or no later
            // space skips tracking.
            int start = ua.indexOf(chromeVersionString);
            if (start > 0) {
                int end = ua.indexOf(" ", start);
                if (end > start) {
                    String chromeVersion = ua.substring(start + chromeVersionString.length(), end);
                    MobileApplication.trackMessage("chrome_version", chromeVersion);
                }
            }
        }
    }

    /**
     * 配置下载事件
     */
    public final void setupDownloadListener() {
        webView.setHorizontalScrollBarEnabled(false);// 水平不显示
        webView.setVerticalScrollbarOverlay(true); // 滚动条
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格，滚动条覆盖在网页上。
        // Any response the WebView would treat as a download is reported as an unsupported video
        // format and ends the activity through showVideoError.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                showVideoError("视频格式不支持");
            }
        });
    }

    /**
     * 配置WebViewClient
     */
    public final void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                // Runs after every page load, including reloads from the refresh button: it
                // disables the download control, sets autoplay and seeks each video to startTime.
                String jsString = "javascript:(function() { "
                    + "var videos = document.getElementsByTagName('video'); "
                    + "for (var i = 0; i < videos.length; i++) {"
                    + "     videos[i].setAttribute('controlsList', 'nodownload');"
                    + "     videos[i].setAttribute('autoplay', 'autoplay');"
                    + "     videos[i].currentTime = " + startTime + ";"
                    + "} "
                    + "})()";
                webView.loadUrl(jsString);
                JSHookAop.loadUrl(webView, jsString);
                // The event listeners are attached only after the page has finished, so a video
                // element added later by script is not observed; the play timer then starts from
                // page completion.
                injectVideoListener();
                startPlayTimer();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only these four codes are treated as network failures; any other error is merely
                // logged and the page stays as it is.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                        || errorCode == WebViewClient.ERROR_CONNECT
                        || errorCode == WebViewClient.ERROR_TIMEOUT
                        || errorCode == WebViewClient.ERROR_UNKNOWN) {
                    MobileApplication.trackError("webview_error",
                    "url:" + failingUrl + ",errorCocde:" + errorCode + ",description:" + description);
                    String errorHtmlPath = "file:///android_asset/www/error.html";
                    // Replaces the failed page with empty content under the error asset's base
                    // URL, then shows the native error view whose refresh button reloads url.
                    webView.loadDataWithBaseURL(errorHtmlPath, "", "text/html", "utf-8", null);
                    JSHookAop.loadDataWithBaseURL(webView, errorHtmlPath, "", "text/html", "utf-8", null);
                    networkErrorView.setVisibility(View.VISIBLE);
                }
                Log.e("AndroidtoJs", "onReceivedError: " + description + " " + errorCode);
                Log.e("AndroidtoJs", "onReceivedError failingUrl: " + failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                MobileApplication.trackError("webview_error", "证书校验错误,url:" + webView.getUrl());
                // Either button cancels the request, so a page with a certificate error is never
                // shown; the dialog only informs the user.
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoWebViewActivity.this);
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
        });
    }

    /**
     * Start the play timer
     */
    public final void startPlayTimer() {
        playStartTime = System.currentTimeMillis();
    }

    /**
     * Accumulate current play time into total duration
     */
    public final void accumulatePlayTime() {
        // Elapsed time is banked only once duration is known; with duration still 0 the span stays
        // open, so a play at t=1000 and a pause at t=5000 before any timeupdate leave
        // playStartTime at 1000 and the whole interval is counted later.
        if (playStartTime > 0 && duration > 0) {
            playDuration += System.currentTimeMillis() - playStartTime;
            playStartTime = 0;
        }
    }

    /**
     * Inject video listener into web page
     */
    public final void injectVideoListener() {
        // Only the first video element gets listeners. Each listener sends an object literal with
        // unquoted keys and values; the bridge parses it with org.json, whose lenient parser
        // accepts that form.
        String jsString = "var video = document.querySelector('video');" +
                "if (video) {" +
                "    video.addEventListener('timeupdate', function() {" +
                "        android.logVideoInfo('{ event: timeupdate, duration: ' + parseInt(video.duration) + ', currentTime: ' + parseInt(video.currentTime) + ' }');" +
                "    });" +
                "    video.addEventListener('ended', function() {" +
                "        android.logVideoInfo('{ event: ended, duration: ' + parseInt(video.duration) + ' }');" +
                "    });" +
                "    video.addEventListener('pause', function() {" +
                "        android.logVideoInfo('{ event: pause }');" +
                "    });" +
                "    video.addEventListener('play', function() {" +
                "        android.logVideoInfo('{ event: play }');" +
                "    });" +
                "    video.addEventListener('error', function() {" +
                "    var mediaError = video.error || {message: '', code: -1};" +
                "        android.logVideoInfo('{ event: error, message: \"'+mediaError.message+'\", code:' +mediaError.code+' }');" +
                "    });" +
                "} else {" +
                "    android.logVideoInfo('{ event: error, message: noVideoElementFound! }');" +
                "}";
        // The result is only logged; all further communication flows through the "android" bridge
        // methods.
        webView.evaluateJavascript(jsString, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.i("AndroidtoJs", "webview evaluateJavascript onReceiveValue! " + value);
            }
        });
    }


    /**
     * Finish the activity and return the result
     */
    public final void finishWithResult() {

        // Closes any open play span first, so the reported playDuration includes the time up to
        // this exit.
        accumulatePlayTime(); // Accumulate current play time

        // totalDuration and currentTime are whole seconds truncated by parseInt in the page;
        // playDuration is converted from milliseconds to seconds here.
        Intent returnIntent = new Intent();
            // Pass player info, get it in previous page
            returnIntent.putExtra("totalDuration", duration);
            returnIntent.putExtra("currentTime", currentTime);
            returnIntent.putExtra("playDuration", playDuration / 1000);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first leaves full-screen video if it is showing; only a second press finishes the
        // activity. Returning true consumes the key in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != customView) {
                exitCustomView();
            } else {
                finishWithResult();
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    public final void exitCustomView() {
        // The early return makes a second call, from the back key or onHideCustomView, do nothing.
        if (customView == null) {
            return;
        }
        // Passing true clears the window's fullscreen flag when the inline page comes back.
        setFullscreenFlag(true);
        videoContainer.removeAllViews();
        videoContainer.setVisibility(View.GONE);
        customView = null;
        // The callback is the one saved by onShowCustomView; it tells the WebView the full-screen
        // view has been released.
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtil.setTransParentStatusBar(this);
        // 全屏显示
        setFullscreenFlag(false);

        setContentView(R.layout.activity_video_webview);

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        closeButton = findViewById(R.id.btn_videoClose);
        videoContainer = findViewById(R.id.flVideoContainer);

        networkErrorView = findViewById(R.id.network_error);
        networkErrorView.findViewById(R.id.bt_network_error_refresh).setOnClickListener(this);
        networkErrorView.findViewById(R.id.bt_network_error_back).setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // With missing or unparsable arguments the method returns after inflating the layout,
        // leaving an empty screen open with no page loaded and no clients wired.
        String args = getIntent().getStringExtra("args");
        if (args == null || args.isEmpty()) {
            ToastUtil.shortToast(VideoWebViewActivity.this, "参数错误，无法打开");
            return;
        } else {
            try {
                JSONObject obj = new JSONObject(args);
                // getString throws when "url" is absent, which lands in the catch below; the other
                // keys fall back to defaults.
                url = obj.getString("url");
                startTime = obj.optInt("startTime", 0);
                orientation = obj.optString("orientation", "portrait");
                zoomEnabled = obj.optBoolean("needZoom", false);
            } catch (JSONException e) {
                ToastUtil.shortToast(VideoWebViewActivity.this, "参数错误，无法打开");
                return;
            }
        }

        // The listeners, settings, clients and bridge are all installed before the first loadUrl
        // so the first page is already observed.
        setupDownloadListener();

        configureSettings();

        setupWebViewClient();

        setupChromeClient();

        addJsBridge();

        webView.loadUrl(url);
        JSHookAop.loadUrl(webView, url);
        if (orientation.equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    @Override
    public void onDestroy() {
        // The WebView is emptied, detached from its parent and destroyed before being nulled; the
        // delayed refresh task checks for null because it may run after this.
        if (webView != null) {
            // 清空数据，再destroy
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            JSHookAop.loadDataWithBaseURL(webView, null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * 配置WebChromeClient
     */
    public final void setupChromeClient() {
        webView.setWebChromeClient(new VideoChromeClient());
    }

    public class VideoChromeClient extends WebChromeClient {

        @Override
        public View getVideoLoadingProgressView() {
            // VideoLoading progress view.
            FrameLayout loading = new FrameLayout(VideoWebViewActivity.this);
            // An empty frame filling its parent serves as the loading view while a video buffers.
            loading.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            return loading;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            exitCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 and feeds the bar directly; onPageFinished hides the
            // bar when loading ends.
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second full-screen request while one is showing is refused by releasing the new
            // callback at once.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The WebView is made invisible rather than gone while the page's video view fills
            // videoContainer; setFullscreenFlag(false) then sets the fullscreen window flag.
            webView.setVisibility(View.INVISIBLE);
            videoContainer.setVisibility(View.VISIBLE);
            videoContainer.addView(view);
            customView = view;
            setFullscreenFlag(false);
            customViewCallback = callback;
        }
    }

    /**
     * 设置全屏标志
     */
    public final void setFullscreenFlag(boolean isPortrait) {
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // The argument only chooses between setting and clearing: true passes 0 as the value, so
        // setFlags clears FLAG_FULLSCREEN under the same mask.
        if (isPortrait) flag = 0; // Remove Fullscreen flag if portrait.
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Add Javascript Interface
     */
    public final void addJsBridge() {
        // handle html invoke java
        webView.addJavascriptInterface(new JsBridge(), "android");
    }

    /**
     * Its methods are called by the page as android.logVideoInfo and run on a WebView background
     * thread, which is why the player fields they write are volatile.
     */
    public class JsBridge {
        @JavascriptInterface
        public void logVideoInfo(String message) {
            try {
                Log.i("AndroidtoJs", "logVideoInfo message: " + message);
                JSONObject jsObj = new JSONObject(message);
                String event = jsObj.optString("event", "");
                switch (event) {
                case "timeupdate":
                    // After "ended" the totals are frozen, so later timeupdate events cannot
                    // overwrite currentTime, which equals duration (e.g. 120 and 120).
                    if(!videoEnded) {
                        duration = jsObj.optInt("duration", 0);
                        currentTime = jsObj.optInt("currentTime", 0);
                    }
                    break;
                case "ended":
                    videoEnded = true;
                    duration = jsObj.optInt("duration", 0);
                    currentTime = duration;
                    break;
                case "play":
                    // record play start time in millisecond
                    startPlayTimer();
                    break;
                case "pause":
                    accumulatePlayTime(); // Accumulate current play time
                    break;
                // With no video element the page sends no code, so code is -1 and the text becomes
                // "发生未知错误。"; when the network error view is already visible no toast or exit is
                // triggered.
                case "error":
                    String errorMessage = jsObj.optString("message", "网络异常，请检查网络并稍后再试。");
                    int code = jsObj.optInt("code", -1);
                    if (networkErrorView.getVisibility() != View.VISIBLE) {
                        // The page's own message is replaced by the text for the code before being
                        // shown, and that replaced text is what gets logged.
                        errorMessage = getErrorMessage(code);
                        showVideoError(errorMessage + " code:" + String.valueOf(code));
                    }
                    Log.e("AndroidtoJs", "error: " + errorMessage);
                    break;
                }
            } catch (JSONException ex) {
                Log.e("AndroidtoJs", "logVideoInfo new JSONObject error!!" + ex.getMessage());
            }
        }

        /**
         * Codes 1 to 4 match the MediaError constants; any other value, including -1, gets the
         * generic unknown-error text.
         */
        public String getErrorMessage(int code) {
            String message;
            switch (code) {
                case MediaError.MEDIA_ERR_ABORTED:
                    message = "媒体加载被用户中止。";
                    break;
                case MediaError.MEDIA_ERR_NETWORK:
                    message = "网络异常，请检查网络并稍后再试。";
                    break;
                case MediaError.MEDIA_ERR_DECODE:
                    message = "媒体格式不支持或解码失败。";
                    break;
                case MediaError.MEDIA_ERR_SRC_NOT_SUPPORTED:
                    message = "媒体源不支持。";
                    break;
                default:
                    message = "发生未知错误。";
                    break;
            }
            return message;
        }
    }

    public final void showVideoError(final String message) {
        // Accumulate current play time
        accumulatePlayTime();

        Toast.makeText(VideoWebViewActivity.this, "视频打开失败：" + message, Toast.LENGTH_LONG).show();
        // The delayed task runs on the main looper, so it can set the result and finish even when
        // this method is called from the bridge thread; the three seconds leave the toast visible
        // first.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", "视频打开失败：" + message);
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        }, 3000); // Set duration to 3s.
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_videoClose:
            // The close button clears the fullscreen flag before returning the playback result.
            setFullscreenFlag(true);
            finishWithResult();
                break;
            case R.id.bt_network_error_refresh:
            // Hides the error view and reloads the original url; onPageFinished then re-injects
            // the seek script and listeners.
            networkErrorView.setVisibility(View.GONE);
                webView.loadUrl(url);
            JSHookAop.loadUrl(webView, url);
                // 加载后延迟后清空历史页面
                Handler handler = new Handler();
                // Clears the history 500 ms after the reload is issued so entries from before the
                // refresh, including the empty error content, are dropped; the Handler belongs to
                // the UI thread that runs onClick.
                handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              if (webView != null) webView.clearHistory();
                          }
                      });
                  }
                }, 500);
                break;
            case R.id.bt_network_error_back:
                finishWithResult();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
