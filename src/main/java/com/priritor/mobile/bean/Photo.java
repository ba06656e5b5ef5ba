/*
 * Holds one picture's file path; getPath returns the public field unchanged.
 */
package com.priritor.mobile.bean;

/**
 * A picture on the device, by its file path.
 */
public class Photo {

    public String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
