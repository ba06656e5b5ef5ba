/*
 * Overlay placed over a Cordova activity's content at start. It shows a four-page swipeable guide
 * when guide mode is on. Otherwise it shows a stored holiday image for 3 seconds, or the plain
 * splash image when there is none, and then a stored ad with a countdown skip button. The
 * constructor prepares either the guide pages or the holiday image. initSplashImageView must run
 * next, to start the holiday timer or show the plain splash image. showOver chains the stages
 * through listeners. The guide, holiday and ad listeners each clear themselves when they fire, so
 * every stage ends at most once.
 */
package org.apache.cordova.splashscreen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.priritor.mobile.R;
import com.priritor.mobile.SubWebViewActivity;
import com.priritor.mobile.bean.AdImage;
import com.priritor.mobile.service.ConfigService;
import com.priritor.mobile.utils.AdUtil;
import com.priritor.mobile.utils.HolidayUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

public class SplashGuideScreenView extends RelativeLayout {
    // 原生用ProgressBar做个loading
    private ProgressBar spinnerView;

    private ImageView splashImageView;
    /**
     * 节假日相关
     */
    private LinearLayout holidayLayout;
    private ImageView holidayImageView;
    private onHolidayFinishListener hoFinishListener;
    /**
     * Turned true by the 3000 ms timer that initSplashImageView starts.
     */
    private boolean canHideHoImg = false;   // 节假日页面是否能隐藏
    /**
     * 节假日相关
     */

    /**
     * 广告页相关
     */
    private RelativeLayout adLayout;
    private ImageView adImageView;
    private Button adSkipButton;
    private onAdFinishListener adFinishListener;
    /** 广告页相关 */

    /**
     * 引导页相关
     */
    private ArrayList<ImageView> guideImageViews; // 引导页图片

    //引导图片资源
    private Integer[] guideImgs = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3,R.drawable.guide4};
    private ViewPager guideViewPager;
    private ViewPagerAdapter guideViewPagerAdapter;
    //点
    private ImageView[] guideDotViews;
    private LinearLayout guideDotLayout;
    private Button enterBt;  //进入按钮
    private Button skipBt;  //跳过按钮
    private View guideViewLayout;
    private onGuideFinishListener guideFinishListener;
    /** 引导页相关 */

    private Context mContext;
    /**
     * showHoImg is true only when the constructor found an existing, non-empty holiday file.
     * showAdImg becomes true once an ad is shown and blocks a second showAdView.
     */
    private boolean showHoImg = false;
    private boolean showAdImg = false;

    /**
     * Guide mode takes priority, so the holiday image is loaded only without it. The init order
     * matters: the dots loop over guideImageViews, and the pager needs both the image list and the
     * dot array.
     */
    public SplashGuideScreenView(Context context, boolean canGuide, String holidayPath) {
        super(context);
        this.mContext = context;

        // Inflating with this as the root attaches the layout's children to this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.splash_guide_screen, this);

        this.spinnerView = findViewById(R.id.spinner);
        if (canGuide) {
            // 初始化引导页面所有的图片资源
            initGuideImageViews();
            // 初始化ViewPager下方点资源
            initGuideDots();
            // 初始化ViewPager相关
            initGuideViewPager();
        } else if (holidayPath != null && !holidayPath.equals("")){
            // initHoImageView also checks that the file exists and is non-empty before it sets
            // showHoImg.
            initHoImageView(holidayPath);
        }
    }

    /**
     * Shows the splash over the activity's content at start: the guide pages on the first start,
     * else the stored holiday image, then the stored ad (a tap opens its link in a sub page). When
     * they finish it is removed and "splash_hide" is posted, which releases the calls queued
     * meanwhile. The holiday and ad images for the next start are fetched here.
     */
    public static void showOver(final CordovaActivity activity, final CordovaWebView appView, String projectUrl) {
        final SharedPreferences pref = activity.getSharedPreferences("f6-mobile", Context.MODE_PRIVATE);
        // The flag is false until the guide has finished once, so the guide shows on starts before
        // that.
        final boolean canGuide = !pref.getBoolean("guide_shown", false);
        final FrameLayout content = activity.findViewById(android.R.id.content);
        final SplashGuideScreenView splash = new SplashGuideScreenView(activity, canGuide, HolidayUtil.getImagePath(activity));
        content.addView(splash, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Must run after the constructor, because it reads the showHoImg value the constructor
        // decided.
        splash.initSplashImageView(canGuide, activity.getWindowManager().getDefaultDisplay());
        final Runnable hide = () -> {
            content.removeView(splash);
            appView.postMessage("splash_hide", null);
        };
        final Runnable showAd = () -> {
            AdImage ad = AdUtil.getImage(activity);
            if (ad != null) {
                splash.setOnAdFinishListener(new onAdFinishListener() {
                    @Override
                    public void onFinish(boolean isSkip) {
                        hide.run();
                    }

                    @Override
                    public void onClick() {
                        hide.run();
                        if (!TextUtils.isEmpty(ad.getLinkUrl())) {
                            Intent intent = new Intent(activity, SubWebViewActivity.class);
                            intent.putExtra("args", "{\"url\":" + JSONObject.quote(ad.getLinkUrl()) + ",\"showTitleBar\":true}");
                            activity.startActivity(intent);
                        }
                    }
                });
                splash.showAdView(ad.getAdImgPath(), ad.getDuration());
            }
            // With no stored ad, or with an ad file that is missing or empty, showAdImg stays
            // false and the overlay is removed at once.
            if (!splash.isAdShowing()) {
                hide.run();
            }
        };
        // Three paths: finish the guide, then hide. Or, while the holiday image is still up, wait
        // for its timer and then try the ad. Or try the ad now. canHideHoImg() is true when there
        // is no holiday image, so that case goes straight to the ad.
        if (canGuide) {
            splash.showGuideView();
            splash.setOnGuideFinishListener(() -> {
                // apply saves the flag in the background, so later starts skip the guide.
                pref.edit().putBoolean("guide_shown", true).apply();
                hide.run();
            });
        } else if (!splash.canHideHoImg()) {
            // new Handler() posts to this thread's message loop, so the 3000 ms timer cannot fire
            // before this listener is set.
            splash.setOnHolidayFinishListener(showAd::run);
        } else {
            showAd.run();
        }
        // This refresh runs on every start, whichever path was taken above.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        String userId = ConfigService.getItem(activity, AdUtil.KEY_USER_ID);
        String passportId = ConfigService.getItem(activity, AdUtil.KEY_PASSPORT_ID);
        AdUtil.saveInfo(activity, dm.widthPixels, dm.heightPixels, userId, passportId, projectUrl);
        HolidayUtil.saveInfo(activity, dm.widthPixels, dm.heightPixels, userId, passportId, projectUrl);
    }

    public boolean isAdShowing(){
        return showAdImg;
    }

    public boolean canHideHoImg() {
        // True when there is no holiday image or its 3 seconds have passed.
        return !showHoImg || canHideHoImg;
    }

    public void showSpinner() {
        this.spinnerView.setVisibility(View.VISIBLE);
    }

    public void hideSpinner() {
        this.spinnerView.setVisibility(View.GONE);
    }

    public void updateSplashImageView(Drawable drawable) {
        splashImageView.setImageDrawable(drawable);
    }

    /**
     * With a holiday image, it shows the image and, after 3000 ms, marks it hideable and fires the
     * holiday listener once. Otherwise it looks up and shows the splash image. splashImageView is
     * found only in the else branch, so showGuideView and updateSplashImageView need that branch
     * to have run. Guide mode never loads a holiday image, so that branch does run there.
     */
    public void initSplashImageView(boolean canGuide, Display display) {
        if (showHoImg) {
            holidayLayout.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canHideHoImg = true;
                    if (hoFinishListener != null) {
                        hoFinishListener.onFinish();
                        hoFinishListener = null;
                    }
                }
            }, 3000);
        } else {
            splashImageView = findViewById(R.id.splash_iv);
            splashImageView.setVisibility(View.VISIBLE);
        }
    }

    public void showGuideView() {
        // INVISIBLE keeps the splash image's layout space while the pager shows on top.
        splashImageView.setVisibility(View.INVISIBLE);
        guideViewLayout.setVisibility(View.VISIBLE);
        guideDotLayout.setVisibility(View.VISIBLE);

    }

    /**
     * An absent or empty file leaves showHoImg false, so the holiday step is skipped.
     */
    private void initHoImageView(String path) {
        if (path == null || path.equals("")) return;
        File f = new File(path);
        if (f != null && f.exists() && f.length() > 0) {
            holidayLayout = findViewById(R.id.holiday_layout);
            holidayImageView = findViewById(R.id.holiday_iv);
            holidayImageView.setImageURI(Uri.fromFile(new File(path)));
            showHoImg = true;
        }

    }

    public void showAdView(String path, final int showTime) {
        // An empty path or an ad already on screen returns without changes, so showAdImg stays as
        // it was.
        if (path == null || path.equals("") || showAdImg) return;
        File f = new File(path);
        if (f != null && f.exists() && f.length() > 0) {
            showAdImg = true;
            adLayout = findViewById(R.id.ad_layout);
            adImageView = findViewById(R.id.ad_iv);
            adImageView.setImageURI(Uri.fromFile(new File(path)));
            adLayout.setVisibility(View.VISIBLE);
            adSkipButton = findViewById(R.id.skip_ad_bt);
            // The skip button sends isSkip true, the timer sends false, and an image tap calls
            // onClick. Each clears the listener, so whichever comes first wins and the rest do
            // nothing.
            adSkipButton.setOnClickListener(v -> {
                if (adFinishListener != null) {
                    adFinishListener.onFinish(true);
                    adFinishListener = null;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            adSkipButton.setText("跳过 " + showTime + "s");
            Handler handler = new Handler();
            // With showTime 0 or below, the delay is not positive, so the finish runs on the next
            // loop pass and the countdown loop below adds no labels.
            handler.postDelayed(() -> {
                if (adFinishListener != null) {
                    adFinishListener.onFinish(false);
                    adFinishListener = null;
                }
            }, showTime * 1000);

            // Counts the label down. For showTime 3 the text starts at "跳过 3s", becomes "跳过 2s" at
            // 1000 ms (i=2) and "跳过 1s" at 2000 ms (i=1), and the ad finishes at 3000 ms.
            for (int i = 1; i < showTime; i++) {
                final String label = "跳过 " + i + "s";
                handler.postDelayed(() -> {
                    adSkipButton.setText(label);
                }, (showTime - i) * 1000);
            }

            adImageView.setOnClickListener(v -> {
                if (adFinishListener != null) {
                    adFinishListener.onClick();
                    adFinishListener = null;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

    }

    /**
     * Builds one dot per guide page, with the first one selected. The array is sized by guideImgs
     * and filled by guideImageViews; these match because initGuideImageViews adds one view per
     * image. The margins are raw pixels.
     */
    private void initGuideDots() {
        guideDotLayout = findViewById(R.id.guide_ll);

        int width = (int)(mContext.getResources().getDimension(R.dimen.dotview_width));  // 点的宽度
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(2, 0, 2, 0);
        //初始化引导页的点
        guideDotViews = new ImageView[guideImgs.length];

        for (int i = 0; i < guideImageViews.size(); i++) {
            ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(params);
            iv.setImageResource(R.drawable.dot_selector);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            if (i == 0) {
                iv.setSelected(true);
            } else {
                iv.setSelected(false);
            }
            guideDotViews[i] = iv;
            guideDotLayout.addView(iv);
        }

        // The enter button is made visible only on the last page, by the page listener in
        // initGuideViewPager.
        enterBt = findViewById(R.id.enter);
        enterBt.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (guideFinishListener != null) {
                    guideFinishListener.onFinish();
                    guideFinishListener = null;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Builds one ImageView per guide picture, all sharing one LayoutParams object. A tap on the
     * last page also finishes the guide.
     */
    private void initGuideImageViews() {
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();

        guideImageViews = new ArrayList<>();
        for (int i = 0; i < guideImgs.length; i++) {
            ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(params);
            iv.setImageResource(guideImgs[i]);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            guideImageViews.add(iv);

            //最后一个轮播页面需要监听用户点击
            if (i == guideImgs.length - 1) {
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (guideFinishListener != null) {
                            guideFinishListener.onFinish();
                            guideFinishListener = null;

                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    /**
     * The skip button finishes the guide from any page. The page listener keeps the selected dot
     * and the enter button in step with the current page.
     */
    private void initGuideViewPager() {
        guideViewLayout = findViewById(R.id.guide_layout);
        skipBt = findViewById(R.id.skip_bt);
        skipBt.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (guideFinishListener != null) {
                    guideFinishListener.onFinish();
                    guideFinishListener = null;

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        guideViewPager = findViewById(R.id.guide_vp);
        guideViewPagerAdapter = new ViewPagerAdapter(guideImageViews);
        guideViewPager.setAdapter(guideViewPagerAdapter);
        guideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selects only the dot at the current page index and deselects all the others.
                for (int i = 0; i < guideDotViews.length; i++) {
                    if (position == i) {
                        guideDotViews[i].setSelected(true);
                    } else {
                        guideDotViews[i].setSelected(false);
                    }
                }

                //判断是否是最后一页,若是则显示按钮,否则隐藏该按钮
                if (position == guideDotViews.length - 1) {
                    guideDotLayout.setVisibility(View.GONE);
                    enterBt.setVisibility(View.VISIBLE);
                } else {
                    guideDotLayout.setVisibility(View.VISIBLE);
                    enterBt.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    public void setOnGuideFinishListener(onGuideFinishListener listener) {
        this.guideFinishListener = listener;
    }

    public void setOnHolidayFinishListener(onHolidayFinishListener listener) {
        this.hoFinishListener = listener;
    }

    public void setOnAdFinishListener(onAdFinishListener listener) {
        this.adFinishListener = listener;
    }

    public interface onGuideFinishListener {
        public void onFinish();
    }

    public interface onHolidayFinishListener {
        public void onFinish();
    }

    public interface onAdFinishListener {
        public void onFinish(boolean isSkip);
        public void onClick();
    }

    /**
     * Pages are the prebuilt ImageViews and are reused, not recreated. instantiateItem adds the
     * view and returns that same view as the page key, so isViewFromObject can compare by
     * identity. destroyItem removes the view from the container.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<ImageView> imageViews;

        public ViewPagerAdapter(ArrayList<ImageView> imageViews) {
            this.imageViews = imageViews;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(imageViews.get(position));
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }


    }
}
