/*
 * Runs a one-tap phone number login. onCreate reads options from the args extra and shows a
 * loading overlay when no valid pre-fetched token exists. It then asks OneLoginHelper to open its
 * auth page, styled by buildThemeConfig. OneLoginAuthListener relays the SDK's events: it removes
 * the overlay when the auth page appears, locks the back controls and starts a timeout on a login
 * tap, and hands the final JSON to handleOLResult. Every outcome is posted on EventBus as a
 * OneLoginResEvent. dismissAndFinish cancels the timer, closes the auth page and finishes this
 * activity. A close broadcast can also end the flow as a success.
 */
package com.priritor.mobile.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.priritor.mobile.Config;
import com.priritor.mobile.MobileApplication;
import com.priritor.mobile.R;
import com.priritor.mobile.utils.LogUtils;
import com.priritor.mobile.utils.OtherUtil;
import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.config.ProtocolShakeStyle;
import com.geetest.onelogin.config.UserInterfaceStyle;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.geetest.onelogin.view.GTContainerWithLifecycle;
import com.geetest.onelogin.view.GTGifView;
import com.geetest.onelogin.view.GTVideoView;
import com.geetest.onelogin.view.LoadingImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class OneLoginActivity extends Activity {
    /**
     * Seconds to wait after a login tap before timeout code 304 is posted. onCreate overwrites it
     * from args with a default of 5, which gives a 5000 ms delay.
     */
    public int maxLoadingTime = 5;
    /**
     * Created by waitUntilMaxLoadingTime. Cancelled and set to null by dismissAndFinish and
     * onDestroy.
     */
    public Timer timeoutTimer;
    /**
     * When true, handleOLResult closes the activity even after a success that arrives with the
     * back controls locked. It is read from args in onCreate.
     */
    public boolean closeAfterRequestToken = false;
    /**
     * Action matched by closeReceiver. On API 33 and up the receiver is registered as not
     * exported.
     */
    public static final String ACTION_CLOSE_ONELOGIN = "com.priritor.mobile.ACTION_CLOSE_ONELOGIN";

    /**
     * Overlay created once by showLoadingView and removed from the content frame when the auth
     * page is created.
     */
    public RelativeLayout loadingLayout;

    /**
     * These static entry points let the static listener class and the close receiver reach the
     * instance's methods.
     */
    public static void triggerSuccessExit(OneLoginActivity activity) {
        activity.postSuccessResult();
    }
    public static void triggerDismiss(OneLoginActivity activity) {
        activity.dismissAndFinish();
    }

    public static void triggerRemoveLoading(OneLoginActivity activity) {
        activity.removeLoadingView();
    }

    /**
     * Anchor in dp, set in buildThemeConfig. Every SDK view's top offset and the custom view's
     * margin derive from it, so it must be set before addCustomLoginView reads it.
     */
    public int contentTopOffset;

   // 广播接收器，监听关闭授权页的广播
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            // Only the close action counts, and any other action is ignored. A match posts the
            // code 0 success event and closes everything.
            if (ACTION_CLOSE_ONELOGIN.equals(intent.getAction())) {
                triggerSuccessExit(OneLoginActivity.this);
            }
        }
    };

    /**
     * Inflates the custom layout and registers it with OneLoginHelper under the key
     * third_login_button, so the SDK places it on the auth page. The top margin is
     * contentTopOffset minus 25 dp converted to px. For example, an offset of 301 gives 276 dp.
     */
    public final void addCustomLoginView() {
        //提前加载自定义view的布局
        RelativeLayout customButtonLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.one_login_custom_view, null);

        //设置content位置
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(0, OtherUtil.dip2px( this, contentTopOffset-25 ), 0, 0);
        customButtonLayout.setLayoutParams(contentParams);

        //自定义按钮设置 view
        AuthRegisterViewConfig config = new AuthRegisterViewConfig.Builder()
                .setView(customButtonLayout)
                .setRootViewId(0)
                .build();
        //添加自定义view
        OneLoginHelper.with().addOneLoginRegisterViewConfig("third_login_button", config);
    }

    /**
     * Holds the activity and the auth page's back container, back icon and privacy checkbox only
     * through weak references, so the listener kept by the SDK does not keep them alive. The three
     * view references are set only in onAuthActivityViewInit, so that call must come before
     * onLoginButtonClick uses them; onResult checks for a null layoutRef instead.
     */
    public static class OneLoginAuthListener extends AbstractOneLoginListener {
        public WeakReference<OneLoginActivity> activityRef;
        public WeakReference<FrameLayout> layoutRef;
        public WeakReference<ImageView> imageRef;

        public WeakReference<CheckBox> checkBoxRef;

        public OneLoginAuthListener(OneLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAuthActivityCreate(Activity activity) {
            LogUtils.d("ONELOGIN", "当前弹起授权页面:" + activity.getClass().getSimpleName());
            OneLoginActivity loginActivity = activityRef.get();
            if (loginActivity == null) return;
            // The auth page now exists, so the loading overlay is taken off. If the activity has
            // already been collected, nothing is done.
            triggerRemoveLoading(loginActivity);
        }

        /**
         * 功能描述：当前点击了授权页的关闭按钮
         */
        @Override
        public void onBackButtonClick() {
            super.onBackButtonClick();
        }

        /**
         * 功能描述：当前点击了登录按钮
         */
        @Override
        public void onLoginButtonClick() {
            // With the privacy box unchecked the tap returns here, so no lock and no timer. The
            // SDK's shake and toast handle that case.
            if( !checkBoxRef.get().isChecked() ){
                return;
            }
            OneLoginActivity loginActivity = activityRef.get();
            // Making the back container and icon unclickable blocks leaving mid-login. It also
            // marks that a login was started: onResult reads the container's clickable state to
            // decide whether the activity may stay open.
            layoutRef.get().setClickable(false);
            imageRef.get().setClickable(false);
            // From here, maxLoadingTime seconds pass before timeout code 304 is posted, unless
            // dismissAndFinish cancels the timer first.
            loginActivity.waitUntilMaxLoadingTime();
        }

        /**
         * 功能描述：点击了授权页的协议check框
         *
         * 参数说明：
         * @param currentState CheckBox当前状态
         */
        @Override
        public void onPrivacyCheckBoxClick(boolean currentState) {
            LogUtils.d("ONELOGIN", "当前点击了CheckBox, CheckBox 选择状态:" + currentState);
        }

        /**
         * 功能描述：授权页开始加载
         */
        @Override
        public void onLoginLoading() {
            LogUtils.d("ONELOGIN", "开始加载 loading");
        }

        /**
         * 功能描述：当前点击了授权页的协议栏
         */
        @Override
        public void onPrivacyClick(String protocolUrl, String protocolName) {}

        /**
         * 功能描述：当前点击了授权页的换号按钮
         */
        @Override
        public void onSwitchButtonClick() {
            super.onSwitchButtonClick();
        }

        /**
         * 功能描述：授权页初始化成功
         */
        @Override
        public void onAuthActivityViewInit(TextView logo, TextView slogan,
                                           TextView logBtn, TextView numberTextView, TextView switchTextView,
                                           TextView privacyTextView, CheckBox privacyCheckbox, RelativeLayout checkBoxWriteLayout,
                                           RelativeLayout checkBoxLayout, RelativeLayout privacyLayout,
                                           RelativeLayout numberLayout, LinearLayout socialContainer, RelativeLayout rootLayout,
                                           RelativeLayout bodyLayout, ImageView backIcon, ImageView mobileLogo,
                                           LoadingImageView loadingImageView, GTGifView gtGifView, GTContainerWithLifecycle socialContainerWithLifecycle,
                                           GTVideoView gtVideoView, ImageView loadingIcon, FrameLayout backContainer) {
            layoutRef = new WeakReference<>(backContainer);
            imageRef = new WeakReference<>(backIcon);
            checkBoxRef = new WeakReference<>(privacyCheckbox);
        }

        /**
         * 功能描述：当前弹起授权流程中的Web页面
         */
        @Override
        public void onAuthWebActivityCreate(Activity activity) {
            LogUtils.d("ONELOGIN", "当前弹起授权Web页面:" + activity.getClass().getSimpleName());
        }

        @Override
        public void onAuthActivityResult(int requestCode, int resultCode, Intent data) {
            super.onAuthActivityResult(requestCode, resultCode, data);
        }


        @Override
        public void onResult(JSONObject jResult) {
            OneLoginActivity loginActivity = activityRef.get();
            // exited is true only when the view references exist and the back container was locked
            // by a login tap. Before onAuthActivityViewInit, layoutRef is null and false is
            // passed.
            if( layoutRef != null ){
                FrameLayout layout = layoutRef.get();
                loginActivity.handleOLResult(jResult, layout != null && !layout.isClickable());
            }else{
                loginActivity.handleOLResult(jResult, false);
            }
        }



        @Override
        public void onRequestTokenSecurityPhone(String phone) {
            super.onRequestTokenSecurityPhone(phone);
        }
    }

    /**
     * The timer is cancelled before closing, so a pending timeout no longer fires. Each caller
     * posts its own result before reaching this method.
     */
    public final void dismissAndFinish() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        OneLoginHelper.with().dismissAuthActivity();
        finish();
    }

    /**
     * Removes the overlay from the content frame. If it was never created, this is skipped.
     */
    public final void removeLoadingView() {
        if (loadingLayout != null) {
            ((FrameLayout) this.findViewById(android.R.id.content)).removeView(loadingLayout);
        }
    }

    public final OneLoginThemeConfig buildThemeConfig() {
        int screenHeight = OtherUtil.px2dip(this, getResources().getDisplayMetrics().heightPixels);
        int statusBarHeight = OtherUtil.px2dip(this, OtherUtil.getStatusBarHeight(this));
        // Half the screen height minus the status bar minus 75, all in dp. For example, an 800 dp
        // screen with a 24 dp status bar gives 400 - 24 - 75 = 301. The logo then sits at 141, the
        // number at 301, the slogan at 371, the login button at 452, the switch at 511 and the
        // privacy bar at 566.
        contentTopOffset = (screenHeight)/2 - statusBarHeight - 75;
        // Must come after the offset is computed, since the custom view's margin reads
        // contentTopOffset.
        addCustomLoginView();
        // setLogBtnDisableIfUnChecked(false) keeps the button tappable without consent. The
        // unchecked case is then stopped by onLoginButtonClick and shown by the shake style and
        // toast. The two agreement URLs are built from Config.SERVER_URL.
        OneLoginThemeConfig.Builder builder = new OneLoginThemeConfig.Builder()
                // 设置状态栏颜色及颜色模式
                .setStatusBar(0x00000000, UserInterfaceStyle.UNSPECIFIED, true)
                // 授权页背景图设置
                .setAuthBGImgPath("one_login_bg")
                // 设置授权页导航栏
                .setAuthNavLayout(Color.TRANSPARENT, 50, true, false)
                // 导航栏返回按钮配置
                .setAuthNavReturnImgView("icon_back", 30, 30, false, 10)
                // 授权页Logo配置
                .setLogoImgView("one_login_logo", 115, 115, false, contentTopOffset-160, 0, 0)
                // 授权页登录按钮配置
                .setLogBtnLayout("one_login_bt_normal_bg", "one_login_bt_disable_bg", 310, 42, contentTopOffset+151, 0, 0)
                // 登录文字内容配置
                .setLogBtnTextView("本机号一键登录", 0xffffffff, 15)
                // 登录loading图
                .setLogBtnLoadingView("umcsdk_load_dot_white", 20, 20, 12)
                // 未勾选协议时登录按钮不置灰
                .setLogBtnDisableIfUnChecked(false)
                // 授权页本机号码配置
                .setNumberView(R.color.GOColorNumberText, 38, contentTopOffset, 0, 0)
                // 授权页切换其他号码按钮配置
                .setSwitchViewLayout("one_login_bt_other_phone", 310, 42)
                // 授权页切换其他号码文字内容配置
                .setSwitchView("其他手机号登录", R.color.GOColorOtherPhoneText, 15, false, contentTopOffset+210, 0, 0)
                // 授权页slogan配置。
                .setSloganView(R.color.GOColorSloganText, 13, contentTopOffset+70, 0, 0)
                // 授权页协议栏配置
                .setPrivacyLayout(316, contentTopOffset+265, 0, 0, true)
                        // CheckBox配置
                        .setPrivacyCheckBox("one_login_privacy_uncheck", "one_login_privacy_check", false, 17, 17, 0)
                        // 授权页协议详细内容配置。
                        .setPrivacyClauseView(Color.parseColor("#80838A"), Color.parseColor("#4980F2"), 13)
                // 协议栏开发者配置的文字字体。
                .setPrivacyClauseViewTypeface(
                        Typeface.defaultFromStyle(Typeface.NORMAL),
                        Typeface.defaultFromStyle(Typeface.NORMAL)
                )
                // 协议栏开发者配置的协议文本
                .setPrivacyClauseTextStrings(new String[]{
                        "我已阅读并同意",
                        "",
                        "",
                        "和",
                        "F6",
                        "《服务协议》",
                        Config.SERVER_URL + "/privacy-agreement/view/serviceAgreement.html",
                        "、",
                        "",
                        "《隐私政策》",
                        Config.SERVER_URL + "/privacy-agreement/view/privacyAgreement.html",
                        "，未注册的手机号验证通过后将自动注册"
                })
                // 给协议栏开发者配置的文字添加书名号
                .setPrivacyAddFrenchQuotes(true)
                // 当协议栏勾选框没有勾选时，点击登录按钮的协议抖动样式配置
                .setProtocolShakeStyle(ProtocolShakeStyle.SHAKE_HORIZONTAL)
                .setPrivacyUnCheckedToastText("请阅读并同意服务与隐私条款");

        return builder.build();
    }

    /**
     * Maps the SDK result to a code. Status 200 gives 200. errorCode -20301 or -20302 gives 301,
     * and -20303 gives 300. Any other error keeps 302. Status, errorCode or process_id being
     * missing or of the wrong type gives 303. In that case msg stays at its failure text and
     * result becomes a fixed text instead of the JSON.
     */
    public void handleOLResult(JSONObject jResult, boolean exited) {
        int code = 302; // 获取失败
        String msg = "获取失败";
        String result;
        try {
            int status = jResult.getInt("status");
            if( status == 200 ){
                // 将 process_id 同步为 processID 字段
                jResult.put("processID", jResult.get("process_id"));
                result = jResult.toString();
                code = 200;
                msg = "获取成功";
            }else{
                String errorCode = jResult.getString("errorCode");
                if (errorCode.equals("-20301") || errorCode.equals("-20302")) {
                    code = 301;
                    msg = "返回";
                } else if (errorCode.equals("-20303")) {
                    code = 300;
                    msg = "切换账号";
                }

                result = jResult.toString();
            }
        } catch (JSONException e) {
            code = 303;
            result = "JSONException 出错";
        }
        setOLResult(code, msg, result);
        // The activity stays open only when a success arrives after a login tap locked the back
        // controls and closeAfterRequestToken is false. For example, exited true, code 200 and
        // flag false keep it open, and the close broadcast or the timeout ends it later. Every
        // other case closes now.
        if( !exited || code != 200 || closeAfterRequestToken ){
            dismissAndFinish();
        }
    }

    /**
     * Posts a success event with code 0 and an empty message and result, which differs from the
     * code 200 event from handleOLResult. It then closes the auth page and the activity.
     */
    public final void postSuccessResult() {
        OneLoginResEvent res = new OneLoginResEvent(true, 0, "", "");
        EventBus.getDefault().post(res);
        dismissAndFinish();
    }

    public final void applyStatusBarColor(String color) {
        // Applied only on API 21 and up with a non-empty color. Translucent status must be cleared
        // and system bar backgrounds enabled for the color to show. The setter is called by
        // reflection, and any failure, including a color that cannot be parsed, leaves the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && color != null && !color.isEmpty()) {
            Window window = this.getWindow();
            // 清除可能影响背景色的标志位
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 请求绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            try {
                // 通过反射设置状态栏颜色
                Method statusBarColorSetter = window.getClass().getMethod("setStatusBarColor", int.class);
                statusBarColorSetter.invoke(window, Color.parseColor(color));
            } catch (Exception e) {
                // 忽略异常，保留默认颜色
            }
        }
    }

    /**
     * 显示加载中
     */
    public final void showLoadingView() {
        // The overlay and its gif are built only once and reused. The gif is started and given a
        // loop count of 100.
        if (loadingLayout == null) {
            loadingLayout = new RelativeLayout(this);
            loadingLayout.setBackgroundColor(0);
            // 添加加载中的图片
            GifImageView gifImageView = new GifImageView(this);
            gifImageView.setImageResource(R.drawable.loading);
            // 图片居中显示
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.loading_width), (int) getResources().getDimension(R.dimen.loading_height));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            loadingLayout.addView(gifImageView, layoutParams);
            // 动态设置Gif播放次数
            GifDrawable gifFromResource = (GifDrawable) gifImageView.getDrawable();
            gifFromResource.start();
            gifFromResource.setLoopCount(100);
        }
        // Each call adds the overlay over the whole content frame.
        LinearLayout.LayoutParams windowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ((FrameLayout) this.findViewById(android.R.id.content)).addView(loadingLayout, windowParams);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, together with the API 26 orientation change, so the window
        // and activity info are adjusted first.
        applyStatusBarColor("#FFFFFF");

        // Only on API 26 is the declared orientation forced to unspecified.
        // setRequestedOrientation also ignores calls on that version.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            //在屏蔽旋转前调用屏蔽前必须调用本方法
            forceUnspecifiedOrientation();
        }
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            String args = bundle.getString("args");
            try {
                // If the args cannot be parsed, the exception is printed and the defaults 5 and
                // false remain.
                JSONObject jparams = new JSONObject(args);
                maxLoadingTime = jparams.optInt("maxLoadingTime", 5);
                closeAfterRequestToken = jparams.optBoolean("closeAfterRequestToken", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        boolean valid = OneLoginHelper.with().isPreGetTokenResultValidate();
        // The overlay is shown only when isPreGetTokenResultValidate is false. It stays until
        // onAuthActivityCreate removes it.
        if( !valid ){
            showLoadingView();
        }

        // buildThemeConfig runs here, so contentTopOffset is set and the custom view is registered
        // before the token request.
        OneLoginHelper.with().requestToken(this.buildThemeConfig(), new OneLoginAuthListener(this));

        IntentFilter filter = new IntentFilter(ACTION_CLOSE_ONELOGIN);
        // From API 33 a runtime receiver must declare its export state. RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreate and stops any pending timeout, so it cannot
        // fire after the activity is destroyed.
        super.onDestroy();
        // 解注册广播接收器
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        // 取消定时器任务
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    public void setOLResult(int code, String msg, String result) {
        // isSuccess is true only for code 200. Codes 300 and 301 also skip error tracking, so only
        // 302, 303 and 304 reach MobileApplication.trackError, with the result text.
        OneLoginResEvent res = new OneLoginResEvent(code == 200, code, msg, result);
        EventBus.getDefault().post(res);
        if( code != 200 && code != 300 && code != 301 ){
            MobileApplication.trackError("一键登录", result, true);
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 every orientation request is dropped, matching the unspecified orientation set
        // in onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }
    /**
     * Uses reflection to set the private mActivityInfo's screenOrientation to unspecified. Returns
     * true on success. Any failure, such as the field being absent, is printed and returns false.
     */
    public final boolean forceUnspecifiedOrientation() {
        try {
            // 获取 Activity 中隐藏的 mActivityInfo 字段
            Field activityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            activityInfoField.setAccessible(true);

            // 获取 ActivityInfo 实例
            ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(this);

            // 修改 screenOrientation 属性
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

            // 重置访问权限
            activityInfoField.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void waitUntilMaxLoadingTime() {
        // The task posts timeout code 304 and then dismisses. It runs once, on the Timer's own
        // thread.
        TimerTask timeoutTask = new TimerTask() {
            @Override
            public void run() {
                setOLResult(304, "页面超时", "");
                triggerDismiss(OneLoginActivity.this);
            }
        };
        timeoutTimer = new Timer();
        // The delay is given in milliseconds. For example, a maxLoadingTime of 5 gives 5000.
        timeoutTimer.schedule(timeoutTask, maxLoadingTime * 1000);
    }

    @SensorsDataInstrumented
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After the platform handles the new intent, it is passed to the Sensors Data push
        // tracker.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
