/*
 * Reads image file paths from the Android MediaStore. getDataColumn returns the file path in the
 * first row of a content query, or null. getPhotos builds the picker's folder list: it queries the
 * external image store for JPEG, PNG, HEIC and HEIF entries, newest modification first. Each image
 * is grouped under its parent directory and also added to one all-photos entry.
 */
package com.priritor.mobile.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.priritor.mobile.bean.Photo;
import com.priritor.mobile.bean.PhotoFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoUtil {

    /**
     * The caller's uri and selection decide the row, and only the DATA column is read. Any query
     * error, missing column or empty result yields null, and the cursor is closed in every case.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = { column };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            // Query failed; fall through and return null
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Get new photo folder list. Classify photo into folders
     */
    public static Map<String, PhotoFolder> getPhotos(Context context) {
        // Keys are the absolute paths of parent directories plus one fixed key for the all-photos
        // folder. The HashMap keeps no folder order, but each photo list follows the query's
        // newest-first order.
        final Map<String, PhotoFolder> photoFolderMap = new HashMap<>();

        //"所有图片"目录
        PhotoFolder allPhotoFolder = new PhotoFolder();
        allPhotoFolder.setName("所有图片");
        allPhotoFolder.setDirPath("所有图片");
        allPhotoFolder.setPhotoList(new ArrayList<>());
        photoFolderMap.put("所有图片", allPhotoFolder);

        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();

        String selection = MediaStore.Images.Media.MIME_TYPE + " in(?, ?, ?, ?, ?)";
        String[] selectionArg = new String[]{"image/jpeg", "image/png", "image/jpg", "image/heic", "image/heif"};
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";

        // A null projection returns every column; only DATA is read below.
        Cursor cursor = contentResolver.query(imageUri, null,
                selection, selectionArg, sortOrder);

        // A failed query still returns the map holding the all-photos folder, with an empty list.
        if(null == cursor) {
            return photoFolderMap;
        }

        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if(cursor.moveToFirst()) {
            do{
                String path = cursor.getString(index);
                File parentFile = new File(path).getParentFile();
                if(null == parentFile){
                    // A continue inside do-while jumps to the moveToNext condition, so the loop
                    // still advances past a path with no parent.
                    continue;
                }

                String parentPath = parentFile.getAbsolutePath();

                if(photoFolderMap.containsKey(parentPath)){
                    //Add a photo into existing folder
                    Photo photo = new Photo(path);

                    // The same Photo object goes into both its own folder's list and the
                    // all-photos list.
                    photoFolderMap.get(parentPath).getPhotoList().add(photo);
                    photoFolderMap.get("所有图片").getPhotoList().add(photo);

                    continue;
                } else{
                    //Create new folder
                    PhotoFolder photoFolder = new PhotoFolder();
                    List<Photo> photoList = new ArrayList<>();
                    Photo photo = new Photo(path);

                    photoList.add(photo);
                    photoFolder.setPhotoList(photoList);
                    photoFolder.setDirPath(parentPath);
                    // The folder name is the last path segment: "/storage/emulated/0/DCIM/Camera"
                    // gives "Camera".
                    photoFolder.setName(parentPath.substring(parentPath.lastIndexOf(File.separator) + 1, parentPath.length()));

                    photoFolderMap.put(parentPath, photoFolder);
                    photoFolderMap.get("所有图片").getPhotoList().add(photo);
                }
            } while (cursor.moveToNext());
        }

        // Reached only when the query succeeded; the cursor is closed once every row has been
        // read.
        cursor.close();

        return photoFolderMap;
    }

}
