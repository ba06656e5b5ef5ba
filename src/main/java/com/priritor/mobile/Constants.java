/*
 * Each URL is concatenated once at class load from SERVER_URL, so later property changes never
 * reach them. For maintain id 42, the photo count URL is GET_PHOTO_COUNT_URL + "42".
 */
package com.priritor.mobile;

/**
 * Server endpoints of the app's own API, all under {@link Config#SERVER_URL}. GET_PHOTO_COUNT_URL
 * takes the maintain id as its last path segment.
 */
public class Constants {
    public static final String GET_AD_URL = Config.SERVER_URL + "/app/ad/getAdImage";
    public static final String GET_HO_URL = Config.SERVER_URL + "/app/holiday/getHolidayImage";
    public static final String GET_PHOTO_COUNT_URL = Config.SERVER_URL + "/app/photo/getPhotoCount/";
    public static final String SAVE_PHOTO_LIST_URL = Config.SERVER_URL + "/app/photo/savePhotoList";
}
