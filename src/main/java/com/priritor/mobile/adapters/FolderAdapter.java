/*
 * Supplies rows for a list of photo folders, where each row shows the folder name, a photo count,
 * a cover thumbnail taken from the folder's first photo and a marker when the folder is selected.
 * The constructor's list is held by reference, so rows follow whatever the caller later puts in
 * it, and a null list gives zero rows. Row views are recycled through a FolderViewHolder kept as
 * each view's tag, which is why getView resets the marker and thumbnail before binding.
 */
package com.priritor.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritor.mobile.R;
import com.priritor.mobile.bean.PhotoFolder;
import com.priritor.mobile.utils.ImageLoader;
import com.priritor.mobile.utils.OtherUtil;

import java.util.List;

public class FolderAdapter extends BaseAdapter {
    private Context mContext;
    private List<PhotoFolder> mData;
    /**
     * Size returned by OtherUtil.dip2px for 90, used as both target width and height when loading
     * cover thumbnails.
     */
    private int mWidth;

    public FolderAdapter(Context context, List<PhotoFolder> data) {
        this.mData = data;
        this.mContext = context;
        mWidth = OtherUtil.dip2px(context, 90.0F);
    }

    @Override
    public int getCount() {
        if (mData == null) return 0;
        return mData.size();
    }

    @Override
    public PhotoFolder getItem(int position) {
        // An empty or null list yields null, which getView treats as a row with nothing to bind.
        if (mData == null || mData.size() == 0) return null;
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            holder = new FolderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_folder_layout, null);
            holder.setFolderImage(convertView.findViewById(R.id.imageview_folder_img));
            holder.setFolderName(convertView.findViewById(R.id.textview_folder_name));
            holder.setPhotoNum(convertView.findViewById(R.id.textview_photo_num));
            holder.setSelectIcon(convertView.findViewById(R.id.imageview_folder_select));
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups on
            // its next use.
            convertView.setTag(holder);
        } else
            holder = (FolderViewHolder) convertView.getTag();

        PhotoFolder folder = getItem(position);
        // A folder without photos has no first photo to use as a cover, so binding stops here.
        if (folder == null || folder.getPhotoList() == null || folder.getPhotoList().size() == 0) return convertView;
        // A recycled row still carries the previous folder's marker and image, so both are reset
        // before this folder's state is applied.
        holder.getSelectIcon().setVisibility(View.GONE);
        holder.getFolderImage().setImageResource(R.drawable.ic_photo_loading);
        if (folder.isSelected()) {
            holder.getSelectIcon().setVisibility(View.VISIBLE);
        }
        holder.getFolderName().setText(folder.getName());
        // The photos_num format string receives the list size, so a folder of 12 photos fills its
        // placeholder with 12.
        holder.getPhotoNum().setText(mContext.getResources().getString(R.string.photos_num, folder.getPhotoList().size()));

        ImageLoader.getInstance().display(folder.getPhotoList().get(0).getPath(), holder.getFolderImage(), mWidth, mWidth);

        return convertView;
    }

    /**
     * Caches the four child views of one row so they are looked up once, when the row is inflated.
     */
    public class FolderViewHolder {
        public ImageView folderImage;
        public TextView folderName;
        public TextView photoNum;
        public ImageView selectIcon;

        ImageView getFolderImage() {
            return folderImage;
        }

        void setFolderImage(ImageView folderImage) {
            this.folderImage = folderImage;
        }

        TextView getFolderName() {
            return folderName;
        }

        void setFolderName(TextView folderName) {
            this.folderName = folderName;
        }

        TextView getPhotoNum() {
            return photoNum;
        }

        void setPhotoNum(TextView photoNum) {
            this.photoNum = photoNum;
        }

        ImageView getSelectIcon() {
            return selectIcon;
        }

        void setSelectIcon(ImageView selectIcon) {
            this.selectIcon = selectIcon;
        }
    }

}
