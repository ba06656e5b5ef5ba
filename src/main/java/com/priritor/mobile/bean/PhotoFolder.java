/*
 * Plain data for one folder entry: its display name, directory path, photos and a selection flag.
 * Every field is public and also has an accessor, so both routes change the same state.
 */
package com.priritor.mobile.bean;

import java.util.List;

/**
 * A folder of pictures as the picker's folder panel lists it.
 */
public class PhotoFolder {

    public String name;

    public String dirPath;

    public List<Photo> photoList;

    /**
     * Kept per folder: nothing here ensures that only one folder is selected, so whoever sets the
     * flag must clear the others.
     */
    public boolean isSelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<Photo> photoList) {
        this.photoList = photoList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
