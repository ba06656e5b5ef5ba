package com.priritor.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.priritor.mobile.utils.OtherUtil;

/**
 * Image view that always measures as a square. Its side is computed once, in the constructor, and
 * the parent's measure specs are ignored.
 */
public class SquareImageView extends androidx.appcompat.widget.AppCompatImageView {

    private Context mContext;

    private int mWidth = 0;

    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Side = (getWidthInPx − dip2px(4f)) / 3 with integer division; e.g. values of 1080 and 12
        // give 356.
        mWidth = (OtherUtil.getWidthInPx(mContext) - OtherUtil.dip2px(mContext,4f)) / 3;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mWidth);
    }
}
