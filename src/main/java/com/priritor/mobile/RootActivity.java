/*
 * Decides at launch whether to open MainActivity directly or first show a consent page. onCreate
 * drops repeat launcher starts, forwards custom-scheme deep links, then reads the agreement and
 * second-confirmation state from MobileApplication. It either opens MainActivity or builds one of
 * two pages with setContentView. On both pages, agree leads to openMainActivity and cancel just
 * finishes. getResources and onConfigurationChanged pin the font scale so the system font size
 * does not resize these layouts.
 */
package com.priritor.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priritor.mobile.plugin.CallActivity;
import com.priritor.mobile.widgets.ClickText;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class RootActivity extends Activity {

    /**
     * Parses the HTML, then adds a click span over every URLSpan that Html.fromHtml produced,
     * searching the whole text from 0 to its length. Text with no anchors is returned with its
     * styling unchanged.
     */
    public final CharSequence linkifyHtml(String html) {
        Spanned spanned = Html.fromHtml(html);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        URLSpan[] spans = spannableStringBuilder.getSpans(0,
                spanned.length(), URLSpan.class);
        for (URLSpan span : spans) {
            makeSpanClickable(spannableStringBuilder, span);
        }
        return spannableStringBuilder;
    }

    /**
     * resolveActivity is checked first because startActivity would throw if no app handles the
     * intent. When nothing resolves, for example for a malformed url, a long toast is shown
     * instead of the chooser.
     */
    public final void launchBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(this, "链接错误或无浏览器", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Finishing here means pressing back from MainActivity does not return to the consent page.
     */
    public final void openMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Adds a ClickableSpan with the same start, end and flags as span, and does not remove the
     * original URLSpan. The added span's onClick only reports the click to the analytics helper.
     */
    public final void makeSpanClickable(SpannableStringBuilder spannable, final URLSpan span) {
        int start = spannable.getSpanStart(span);
        int end = spannable.getSpanEnd(span);
        int flags = spannable.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        spannable.setSpan(clickable, start, end, flags);
    }

    /**
     * setContentView must run first because every findViewById below looks up views in that
     * layout.
     */
    public final void showAgreementPage() {

        setContentView(R.layout.activity_root);

        TextView spanText = findViewById(R.id.span_text);
        String text = "您可阅读 《服务协议》 和 《隐私政策》 了解详细信息。如您同意，请点击下方按钮并开始接受我们的服务。";
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        // The two ClickText spans are attached further down at fixed character offsets into text.
        // Span 5 to 12 starts at index 5, the first opening bracket. Span 14 to 20 covers indices
        // 14 to 19, the six characters of the second bracketed title. Changing text means
        // recomputing both ranges.
        ClickText clickEula = new ClickText(this) {

            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                String url = "https://m.shop.example/privacy-agreement/view/serviceAgreement.html";
                launchBrowser(url);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

        };

        ClickText clickPrivate = new ClickText(this) {

            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                String url = "https://m.shop-intl.example/privacy-agreement/view/privacyAgreement.html";
                launchBrowser(url);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

        };

        //《服务协议》
        builder.setSpan(clickEula, 5, 12, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        //《隐私政策》
        builder.setSpan(clickPrivate, 14, 20, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the spans still render but never receive touches, so their
        // onClick would not run.
        spanText.setMovementMethod(LinkMovementMethod.getInstance());
        spanText.setText(builder);

        Button agreeButton = findViewById(R.id.agree_btn);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                MobileApplication.setUserAgree();
                openMainActivity();
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        });

        Button cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                RootActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        });

    }

    /**
     * When the reported fontScale is not 1, a fresh default Configuration is written back,
     * resetting every field rather than only fontScale. Text and dimensions therefore ignore the
     * user's font size.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1) {
            config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    public final void showSecondConfirmPage(String title, String content) {
        setContentView(R.layout.activity_root_second_confirm);

        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(title);

        TextView contentText = findViewById(R.id.content_text);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(linkifyHtml(content));

        Button agreeButton = findViewById(R.id.agree_btn);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                // Only the second-confirmation flag is cleared; the agreement flag stays as it
                // was.
                MobileApplication.setNeedSecondConfirm(false);
                openMainActivity();
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        });

        Button cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                RootActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher start into a task that already holds activities finishes at once, so the
        // existing task is shown instead of a second launch flow.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            // 获得scheme
            String scheme = uri.getScheme();
            // Links with this scheme skip both consent pages. The uri goes to CallActivity, and
            // MainActivity starts with CLEAR_TOP and SINGLE_TOP so an existing instance is reused
            // and receives the data.
            if (scheme != null && scheme.equals("f6car")) {
                CallActivity.setForwardUri(uri);
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(getIntent().getData());
                startActivity(intent);
                this.finish();
                return;
            }
        }
        
        boolean needSecondConfirm = MobileApplication.needSecondConfirm();
        String secondConfirmTitle = MobileApplication.getSecondConfirmTitle();
        String secondConfirmContent = MobileApplication.getSecondConfirmContent();
        // MainActivity opens directly only if the user has agreed and no confirmation is pending;
        // a confirmation is pending only if the flag is set and both title and content are
        // non-empty. Example: agreed with an empty content opens MainActivity. Agreed with both
        // texts set shows the confirmation. Not agreed shows the confirmation when one is pending,
        // otherwise the agreement page.
        if (!(needSecondConfirm
                    && ((secondConfirmTitle != null && !secondConfirmTitle.isEmpty())
                            && (secondConfirmContent != null && !secondConfirmContent.isEmpty())))
                && MobileApplication.isAgree()) {
            openMainActivity();
        } else {
            try {
                
                if (needSecondConfirm && !TextUtils.isEmpty(secondConfirmTitle) && !TextUtils.isEmpty(secondConfirmContent)) {
                    showSecondConfirmPage(secondConfirmTitle, secondConfirmContent);
                } else {
                    showAgreementPage();
                }
                
            } catch (Exception e) {
                // Any failure while building either page falls through to MainActivity.
                openMainActivity();
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

}
