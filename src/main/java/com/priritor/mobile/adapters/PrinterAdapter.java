/*
 * Supplies rows for a list of Bluetooth devices, showing each device's name and marking the ones
 * that are connected. The adapter holds the caller's list by reference and gives zero rows when it
 * is null. Each row is inflated once, its two child views cached in a PrinterViewHolder kept as
 * the view's tag, and rebound on every getView call.
 */
package com.priritor.mobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritor.mobile.R;
import com.priritor.mobile.bean.BTDevice;

import java.util.ArrayList;

public class PrinterAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<BTDevice> mData;

    public PrinterAdapter(Context context, ArrayList<BTDevice> list) {
        mData = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        if (mData == null) return 0;
        return mData.size();
    }

    @Override
    public BTDevice getItem(int i) {
        // Returns null for a null or empty list, and getView then hands back the row unbound.
        if (mData == null || mData.size() == 0) return null;
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PrinterViewHolder holder;
        if (view == null) {
            holder = new PrinterViewHolder();
            // Passing the parent with false applies its layout parameters without attaching the
            // row, which the list does itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_device_layout, viewGroup, false);
            holder.setDeviceName((TextView) view.findViewById(R.id.tv_device_name));
            holder.setStatusIcon((ImageView) view.findViewById(R.id.iv_device_status));
            view.setTag(holder);
        } else {
            holder = (PrinterViewHolder) view.getTag();
        }

        BTDevice device = getItem(i);
        if (device == null) return view;
        holder.getDeviceName().setText(device.getName());
        int orange = Color.parseColor("#F0871A");
        int gray = Color.parseColor("#333333");
        // Both branches set the text colour and icon visibility, so a recycled row never keeps the
        // previous device's connected look.
        if (device.isConnected()) {
            holder.getDeviceName().setTextColor(orange);
            holder.getStatusIcon().setVisibility(View.VISIBLE);
        } else {
            holder.getDeviceName().setTextColor(gray);
            holder.getStatusIcon().setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Holds the name text and status icon of one row so they are looked up only when the row is
     * first inflated.
     */
    public class PrinterViewHolder {
        public TextView deviceName;
        public ImageView statusIcon;

        public TextView getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(TextView deviceName) {
            this.deviceName = deviceName;
        }

        public ImageView getStatusIcon() {
            return statusIcon;
        }

        public void setStatusIcon(ImageView statusIcon) {
            this.statusIcon = statusIcon;
        }
    }
}
