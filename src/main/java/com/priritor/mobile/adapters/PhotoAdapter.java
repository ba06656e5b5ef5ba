/*
 * Backs a grid that can put a camera cell before the photos. getCount, getItem and getItemViewType
 * all shift positions by one while the camera cell shows, so position 0 is the camera and position
 * n is the photo at n - 1. The selection is a list of paths owned by the adapter; a photo cell's
 * click listener changes it and getSelectedPhotos reads it back. Each change redraws the grid
 * before the callback runs.
 */
package com.priritor.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.priritor.mobile.R;
import com.priritor.mobile.bean.Photo;
import com.priritor.mobile.utils.ImageConfig;
import com.priritor.mobile.utils.ImageLoader;
import com.priritor.mobile.utils.OtherUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the pickers: an optional camera cell first, then the photos. A tap on a photo selects or
 * unselects it (select mode 1: up to maxNum photos; mode 2: one photo, a new tap replaces it) and
 * tells the callback. The camera cell is left to the grid's item click.
 */
public class PhotoAdapter extends BaseAdapter {

    public static final int MODE_MULTI = 1;
    public static final int MODE_SINGLE = 2;

    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;

    private Context mContext;
    private List<Photo> mDatas;
    /**
     * Stores paths, not Photo objects, so the selection survives setDatas with new objects for the
     * same files, and one path shown twice counts once.
     */
    private List<String> mSelectedPhotos = new ArrayList<>();
    private boolean mIsShowCamera = false;
    private int mSelectMode = MODE_MULTI;
    private int mMaxNum = 9;
    /**
     * Pixel size that every thumbnail is decoded at.
     */
    private int mWidth;
    private PhotoClickCallBack mCallBack;
    public ImageConfig mImageConfig;

    public interface PhotoClickCallBack {
        void onPhotoClick();
    }

    /**
     * Example: on a screen 1080 px wide at density 3, 4 dp is 12 px, so each cell is (1080 - 12) /
     * 3 = 356 px.
     */
    public PhotoAdapter(Context context, List<Photo> datas) {
        this.mContext = context;
        this.mDatas = datas;
        // Three cells a row, as SquareImageView sizes them.
        mWidth = (OtherUtil.getWidthInPx(context) - OtherUtil.dip2px(context, 4f)) / 3;
    }

    /**
     * Neither redraws nor clears the selection, so the caller must call notifyDataSetChanged.
     */
    public void setDatas(List<Photo> datas) {
        this.mDatas = datas;
    }

    public boolean isShowCamera() {
        return mIsShowCamera;
    }

    /**
     * Changes what every position means, so the grid must be redrawn after this call.
     */
    public void setIsShowCamera(boolean isShowCamera) {
        this.mIsShowCamera = isShowCamera;
    }

    public void setSelectMode(int selectMode) {
        this.mSelectMode = selectMode;
    }

    public void setMaxNum(int maxNum) {
        this.mMaxNum = maxNum;
    }

    public void setPhotoClickCallBack(PhotoClickCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it change the selection.
     */
    public List<String> getSelectedPhotos() {
        return mSelectedPhotos;
    }

    /**
     * Does not redraw; the checkmarks update at the next notifyDataSetChanged.
     */
    public void clearSelectedPhotos() {
        mSelectedPhotos.clear();
    }

    @Override
    public int getCount() {
        // With the camera cell and 5 photos this returns 6; with no data list, only a shown camera
        // cell counts.
        return (mDatas == null ? 0 : mDatas.size()) + (mIsShowCamera ? 1 : 0);
    }

    @Override
    public Photo getItem(int position) {
        // Returns null for the camera cell, so callers must check the position or view type first.
        if (mIsShowCamera) {
            if (position == 0) return null;
            return mDatas.get(position - 1);
        }
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make the grid recycle camera and photo cells separately, so the
        // convertView handed to getView always matches the position's type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (mIsShowCamera && position == 0) ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_camera_layout, parent, false);
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_layout, parent, false);
        }
        final Photo photo = getItem(position);
        ImageView photoView = convertView.findViewById(R.id.imageview_photo);
        final View selectView = convertView.findViewById(R.id.checkmark);
        // The placeholder is set first so that a recycled cell doesn't show its previous photo
        // while the new one loads.
        photoView.setImageResource(R.drawable.ic_photo_loading);
        ImageLoader.getInstance().display(photo.getPath(), photoView, mWidth, mWidth);
        // The checkmark is recomputed from the path list on every bind, because recycled views
        // keep their old state.
        selectView.setSelected(mSelectedPhotos.contains(photo.getPath()));
        // Each bind sets a new listener that captures this position's photo, replacing the
        // recycled view's old listener.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = photo.getPath();
                // The checks run in this order: a selected photo is always removed, even at the
                // limit; single mode then replaces the selection; multi mode refuses a new path
                // once the limit is reached.
                if (mSelectedPhotos.contains(path)) {
                    mSelectedPhotos.remove(path);
                } else if (mSelectMode == MODE_SINGLE) {
                    mSelectedPhotos.clear();
                    mSelectedPhotos.add(path);
                } else if (mSelectedPhotos.size() >= mMaxNum) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.photo_max_num_hint, mMaxNum), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mSelectedPhotos.add(path);
                }
                // Redraws every cell so that all checkmarks, including one cleared by single mode,
                // follow the list.
                notifyDataSetChanged();
                if (mCallBack != null) mCallBack.onPhotoClick();
            }
        });
        return convertView;
    }
}
