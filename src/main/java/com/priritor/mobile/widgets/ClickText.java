package com.priritor.mobile.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Text span styled as a blue, underlined link; a click only reports the tapped widget to the
 * analytics auto-track helper and performs no other action, and the context passed in is kept in a
 * public field.
 */
public class ClickText extends ClickableSpan {

    public Context context;

    public ClickText(Context context) {
        this.context = context;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(@NonNull View widget) {
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#4a90e2"));
        ds.setUnderlineText(true);
    }


}
