package com.priritor.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.priritor.mobile.R;

/**
 * Shows a fixed network-error layout: each constructor inflates network_error with this
 * LinearLayout as the attached parent, so the layout's views become its children whether the view
 * is built in code or from XML.
 */
public class NetworkErrorView extends LinearLayout {

    public NetworkErrorView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.network_error, this);
    }

    public NetworkErrorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.network_error, this);
    }

    public NetworkErrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.network_error, this);
    }
}
