/*
 * Hosts a Cordova web view for one page described by a JSON string in the intent's args extra.
 * onCreate parses that JSON into the public fields, loads the url, then adds an optional title bar
 * and a loading overlay to the content frame. Engine events arrive through onMessage and
 * onReceivedError and are moved onto the UI thread. There they remove the overlay, set the title,
 * swap the menu and close buttons, or show an error page with a retry view. The menu button opens
 * a lazily built share dialog that copies or shares the current url.
 */
package com.priritor.mobile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.business.librarypublic.utils.ToastUtil;
import com.priritor.mobile.service.ShareService;
import com.priritor.mobile.utils.Clipboard;
import com.priritor.mobile.view.NetworkErrorView;
import com.priritor.mobile.widgets.ShareDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SubWebViewActivity extends CordovaActivity implements View.OnClickListener {
    
    /**
     * Defaults for keys the args JSON omits; onCreate overwrites them before any view is built.
     */
    public boolean showTitleBar = false;
    public boolean hasExternalTitle = false;
    public boolean showCloseButton = true;
    public String orientation = "portrait";
    public String externalTitle = "";
    public boolean showMenu = false;
    public String shareTitle = "";
    public String shareContent = "";
    
    /**
     * titleView, closeButton and menuOptionLayout are set only by addTitleBar, so they stay null
     * unless showTitleBar is true.
     */
    public RelativeLayout loadingLayout;
    public TextView titleView;
    public ImageButton closeButton;
    public LinearLayout menuOptionLayout;
    public ShareDialog shareDialog;
    public boolean pendingFlag = true;
    
    /**
     * Removes the loading overlay and nulls the field so a later call skips it. It then shows the
     * page's own non-empty title, unless there is no title bar or an external title was given.
     */
    private void restoreWebTitle() {
        if(loadingLayout != null) {
            FrameLayout layout = findViewById(android.R.id.content);
            layout.removeView(loadingLayout);
            loadingLayout = null;
        }
        
        if(showTitleBar) {
            String title = ((WebView) appView.getView()).getTitle();
            if(title != null && !title.equals("") && !hasExternalTitle) {
                titleView.setText(title);
            }
        }
    }
    
    /**
     * With hasExternalTitle set, titles reported by the page are ignored.
     */
    private void setTitleFromMessage(Object data) {
        if(showTitleBar && data != null && !hasExternalTitle) {
            String title = (String)data;
            titleView.setText(title);
        }
    }
    
    /**
     * Same font-scale pin as in RootActivity: any scale other than 1 is replaced by a default
     * Configuration.
     */
    @Override
    public Resources getResources () {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if(config.fontScale != 1) {
            config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }
    
    /**
     * Builds an opaque white, full-size layer with a centered loading animation sized from
     * dimension resources. It is added after the web view and title bar, so as the frame's last
     * child it draws above both until restoreWebTitle removes it.
     */
    public final void addLoadingView(FrameLayout layout) {
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(0xFFFFFFFF);
        
        GifImageView gifImageView = new GifImageView(this);        
        gifImageView.setImageResource(R.drawable.loading);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.loading_width), 
                (int)getResources().getDimension(R.dimen.loading_height));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(gifImageView, layoutParams);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(loadingLayout, lp);
        
        GifDrawable gifDrawable = (GifDrawable)gifImageView.getDrawable();
        gifDrawable.start();
        gifDrawable.setLoopCount(100);
    }
    
    /**
     * Overlays the error view. Refresh removes the overlay and reloads launchUrl; back finishes
     * the activity.
     */
    public final void addNetworkErrorView() {
        final FrameLayout contentLayout = findViewById(android.R.id.content);
        final View errorView = new NetworkErrorView(this);
        contentLayout.addView(errorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        errorView.findViewById(R.id.bt_network_error_refresh).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                contentLayout.removeView(errorView);
                appView.loadUrlIntoView(launchUrl, false);
                // History is cleared 500 ms after the reload call so that back no longer returns
                // to the error page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                appView.clearHistory();
                            }
                        });
                    }
                }, 500);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        errorView.findViewById(R.id.bt_network_error_back).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                SubWebViewActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }
    
    /**
     * The bar's height comes from R.dimen.title_bar_height; adjustWebViewMargin offsets the web
     * view by the same height so the two do not overlap. The back, close and menu buttons all
     * route to this activity's onClick.
     */
    public final void addTitleBar(FrameLayout layout) {
        int titleBarHeight = (int)getResources().getDimension(R.dimen.title_bar_height);        
        View titleBar = LayoutInflater.from(this).inflate(R.layout.title_bar_layout, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleBarHeight);
        titleView = titleBar.findViewById(R.id.title);
        layout.addView(titleBar, lp);
        
        if(hasExternalTitle) {
            titleView.setText(externalTitle);
        }
        
        ImageButton backButton = titleBar.findViewById(R.id.ib_back);
        closeButton = titleBar.findViewById(R.id.ib_close);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        
        if(!showCloseButton) {
            closeButton.setVisibility(View.GONE);
        }
        
        menuOptionLayout = titleBar.findViewById(R.id.ll_webview_option);
        if(showMenu) {
            menuOptionLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        }
        // These buttons are looked up on the activity, not on titleBar, which works only because
        // titleBar was attached to the content frame just above.
        View openMenuButton = findViewById(R.id.iv_webview_option_panel);
        openMenuButton.setOnClickListener(this);
        View closeMenuButton = findViewById(R.id.iv_webview_option_close);
        closeMenuButton.setOnClickListener(this);
        
    }
    
    public final void hideShareDialog() {
        if(shareDialog != null) {
            shareDialog.hide();
        }
    }
    
    /**
     * Back walks the web view history and finishes only when there is nothing left. Both close
     * buttons finish at once, and the menu button opens the share dialog.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
            case R.id.ib_back:
                if(appView != null && appView.canGoBack()) {
                    appView.backHistory();
                }
                else {
                    this.finish();
                }
                break;
            case R.id.ib_close:
            case R.id.iv_webview_option_close:
                this.finish();
                break;
            case R.id.iv_webview_option_panel:
                showShareDialog();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        
        // Runs before the web view loads, inserting an extra token in front of the matched one;
        // replace changes every occurrence. The value is read with a null default and used
        // directly, so the preference must already exist.
        String userAgent = preferences.getString("AppendUserAgent", null);
        userAgent = userAgent.replace("f6car-android", "f6mobile-app-android-internal f6car-android");
        preferences.set("AppendUserAgent", userAgent);
        
        Intent intent = getIntent();
        String args = intent.getStringExtra("args");
        String url = "";
        // A missing or empty args extra only shows a toast. No page loads and the activity stays
        // open.
        if (args == null || args.isEmpty()) {
            ToastUtil.shortToast(this, "参数错误，无法打开网页");
            return;
        }
        else {
            try {
                JSONObject argObject = new JSONObject(args);
                // url is required: getString throws JSONException when it is absent, and the catch
                // below handles that. Every other key falls back to the defaults shown.
                url = argObject.getString("url");
                showTitleBar = argObject.optBoolean("showTitleBar", false);
                externalTitle = argObject.optString("externalTitle", "");
                showCloseButton = argObject.optBoolean("showCloseButton", true);
                orientation = argObject.optString("orientation", "portrait");
                showMenu = argObject.optBoolean("showMenu", false);
                shareTitle = argObject.optString("shareTitle");
                shareContent = argObject.optString("shareContent");
                
                if(!externalTitle.equals("")) {
                    hasExternalTitle = true;
                }
                
                boolean needZoom = argObject.optBoolean("needZoom", false);
                preferences.set("needZoom", needZoom);
                
            } catch (JSONException e) {
                // Malformed JSON still returns RESULT_OK, so callers must check the result extra
                // for error.
                Intent data = new Intent();
                data.putExtra("result", "error");
                this.setResult(RESULT_OK, data);
                ToastUtil.shortToast(this, "参数错误，无法打开网页");
                this.finish();
                return;
            }
            launchUrl = url;
            // loadUrl comes before the view code below because it creates appView, which
            // adjustWebViewMargin and isChromeSupported read.
            loadUrl(launchUrl);
            
            FrameLayout layout = findViewById(android.R.id.content);
            if (showTitleBar) {
                addTitleBar(layout);
            }
            
            // Without a title bar, the margin changes only when the web view reports Chrome 109 or
            // later; then it gets a 1-pixel bottom margin.
            if(showTitleBar || isChromeSupported()) {
                adjustWebViewMargin();
            }
            
            addLoadingView(layout);
            
            // Any value other than portrait or landscape lets the sensor decide.
            if(orientation.equals("portrait")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else if(orientation.equals("landscape")){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }
    
    /**
     * View updates go through runOnUiThread so they run on the UI thread whatever thread delivers
     * the message. Menu messages are ignored without a title bar because the views they touch
     * would be null. Every message is still passed to super.
     */
    @Override
    public Object onMessage(String id, Object data) {
        
        if(id.equals("onPageFinished")) {
            runOnUiThread(() -> restoreWebTitle());
        }
        else if(id.equals("onReceivedTitle")) {           
            runOnUiThread(() -> setTitleFromMessage(data));
        }
        else if(id.equals("showMenuOption")) {
            if(showTitleBar) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        menuOptionLayout.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.GONE);
                    }
                });
            }
        }
        else if(id.equals("hideMenuOption")) {
            if(showTitleBar) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        menuOptionLayout.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        
        return super.onMessage(id, data);
    }
    
    /**
     * Only host lookup failures are handled here: each is tracked, the bundled error page is
     * loaded and the retry overlay is added. Other error codes do nothing here.
     */
    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        if (errorCode==WebViewClient.ERROR_HOST_LOOKUP) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MobileApplication.trackError("webview_error", "url:" + failingUrl + ",errorCocde:" + errorCode + ",description:" +description);
                    //加载错误页面
                    appView.loadUrlIntoView("file:///android_asset/www/error.html", false);
                    //显示提示
                    addNetworkErrorView();
                }
            });
        }
    }
    
    /**
     * Edits the web view's existing FrameLayout params in place: with a title bar the top margin
     * equals the bar height, otherwise the bottom margin is 1 pixel.
     */
    public final void adjustWebViewMargin() {
        int titleBarHeight = (int)getResources().getDimension(R.dimen.title_bar_height);
        FrameLayout.LayoutParams webViewLayoutParams = (FrameLayout.LayoutParams) appView.getView().getLayoutParams();
        if (showTitleBar) {
            webViewLayoutParams.setMargins(0, titleBarHeight, 0, 0);
        } else {
            //设置1像素的bottom margin
            webViewLayoutParams.setMargins(0, 0, 0, 1);
        }
    }

    /**
     * Reads the major version as the digits between "Chrome/" and the next dot. Example: for
     * "Chrome/120.0.6099.0", substring(index + 7, dot) gives "120", and 120 ≥ 109 returns true. A
     * null appView, a missing token or one at index 0, no following dot, or a parse error all
     * return false.
     */
    public final boolean isChromeSupported() {
        boolean chromeSupported = false;
        try {
            String ua;
            if (this.appView != null) {
                ua = ((WebView) this.appView.getView()).getSettings().getUserAgentString();
                if (ua != null && !ua.isEmpty()) {
                    int chromeIndex = ua.indexOf("Chrome/");
                    if (chromeIndex > 0) {
                        int versionEnd = ua.indexOf(".", chromeIndex);
                        if (versionEnd > chromeIndex) {
                            int majorVersion = Integer.parseInt(ua.substring(chromeIndex+7, versionEnd));
                            if (majorVersion >= 109) {
                                chromeSupported= true;
                            }
                        }
                    }
                }
            }
        } catch(Exception exp) {
            //ignore
        }
        
        return chromeSupported;
    }
    
    /**
     * The chosen scene goes under the key sence. The title is shareTitle, or the title bar's text
     * when shareTitle is empty, and content is added only when non-empty. A JSONException is only
     * printed, and whatever was put before it is still shared.
     */
    public final void shareWebPage(int scene) {
        
        JSONObject params = new JSONObject();
        try {
            
            params.put("shareType", "webPage");
            params.put("sence", scene);
            params.put("url",appView.getUrl());
            if(shareTitle != null && !shareTitle.isEmpty()) {
                params.put("title", shareTitle);
            }
            else {
                params.put("title",titleView.getText().toString());
            }
        
            if(shareContent != null && !shareContent.isEmpty()) {
                params.put("content", shareContent);
            }
        }catch(JSONException e) {
            e.printStackTrace();
        }
        
        ShareService.share(this, params);
        
    }
    
    /**
     * The dialog is built once and reused. Copy-URL puts the current url on the clipboard and
     * toasts success or failure, every other scene goes to shareWebPage, and the dialog is hidden
     * afterwards.
     */
    public final void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, R.style.ShareDialogStyle);
            shareDialog.setShareClickListener(new ShareDialog.ShareClickListener() {
                @Override
                public void onShareClick(int scene) {
                    if (scene == ShareDialog.COPY_URL) {
                        if (Clipboard.copy(SubWebViewActivity.this,appView.getUrl())) {
                            Toast.makeText(SubWebViewActivity.this,"复制链接成功",Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(SubWebViewActivity.this,"复制链接失败",Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        shareWebPage(scene);
                    }
                    hideShareDialog();
                }
            });
        }
        shareDialog.show();
    }
}
