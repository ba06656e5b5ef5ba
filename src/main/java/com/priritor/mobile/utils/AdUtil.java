/*
 * Fetches the server's ad list, downloads one image per ad into app storage and picks the ad to
 * show now. saveInfo hands the list to saveAdList, which resets the stored slots and calls
 * downloadAdImage for each entry. The download callbacks then store each AdImage as text under
 * ad_new_imgN and record the whole list under ad_new_detail. State lives in the private
 * preferences file f6-mobile and in the static failedAdList, and getImage later reads slots 0 to 2
 * back to choose the ad whose time window covers now.
 */
package com.priritor.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.priritor.mobile.Constants;
import com.priritor.mobile.bean.AdImage;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AdUtil {
    public static final String KEY_USER_ID = "USER_ID";
    public static final String KEY_PASSPORT_ID = "PASSPORT_ID";
    // 有图片下载失败的广告列表，不记为 ad_new_detail，下次重试
    private static String failedAdList;

    /**
     * Runs asynchronously. A non-200 code, unparsable JSON or a network error leaves the stored
     * ads untouched, while info that is empty, "null" or "[]" clears them.
     */
    public static void saveInfo(final Context context, int deviceWidth, int deviceHeight, String userId, String passportId, String projectUrl) {
        RequestParams params = new RequestParams(Constants.GET_AD_URL);
        params.addParameter("deviceWidth", deviceWidth);
        params.addParameter("deviceHeight", deviceHeight);
        params.addParameter("userId", userId);
        params.addParameter("passportId", passportId);
        params.addParameter("projectUrl", projectUrl);
        String versionName = UpdateApkUtil.getVersionName(context);
        params.addParameter("appVersion", versionName);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.optInt("code", 0);
                    String info = obj.optString("info", "");
                    if (code != 200)
                        return;
                    if (null == info || info.equals("") || info.equals("null") || info.equals("[]"))
                        clearAds(context);
                    else
                        updateAdList(context, info);
                } catch (JSONException ex) {
                    return;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    public static void clearAds(Context context) {
        clearAdImages(context);
    }

    //更新广告列表
    public static void updateAdList(Context context, String adsData) {
        saveAdList(context, adsData);
    }
    //移除广告图片
    public static void clearAdImages(Context context) {
        // The slots are read before being removed so their image paths are still known when the
        // files are deleted. Removing ad_new_detail makes the next non-empty list count as new.
        SharedPreferences pref = context.getSharedPreferences("f6-mobile", Context.MODE_PRIVATE);
        String adImg0Src = pref.getString("ad_new_img0", "");
        String adImg1Src = pref.getString("ad_new_img1", "");
        String adImg2Src = pref.getString("ad_new_img2", "");
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("ad_new_img0");
        editor.remove("ad_new_img1");
        editor.remove("ad_new_img2");
        editor.remove("ad_new_detail");
        editor.apply();
        AdImage oldAdImg0 = new AdImage(adImg0Src);
        AdImage oldAdImg1 = new AdImage(adImg1Src);
        AdImage oldAdImg2 = new AdImage(adImg2Src);
        FileUtil.deleteFile(oldAdImg0.getAdImgPath());
        FileUtil.deleteFile(oldAdImg1.getAdImgPath());
        FileUtil.deleteFile(oldAdImg2.getAdImgPath());
    }

    //下载广告图片
    public static void downloadAdImage(Context context, final AdImage adImage, final String key, final String allAdList) {
        final SharedPreferences pref = context.getSharedPreferences("f6-mobile", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        if (adImage.getAdImgPath() != null && adImage.getAdImgPath().length() > 0) {
            editor.putString(key, adImage.toString());
            editor.apply();
        } else if (adImage.getAdImgUrl() != null && !adImage.getAdImgUrl().equals("") && !adImage.getAdImgUrl().equals("null")) {
            String endDateStr = adImage.getAdEndTime();
            String downloadUrl = adImage.getAdImgUrl();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date endDate;
            try {
                endDate = formatter.parse(endDateStr);
            } catch (ParseException ex) {
                return;
            }
            Date currentDate = new Date();
            // 广告已过期则不下载
            if (endDate.before(currentDate))
                return;
            RequestParams params = new RequestParams(downloadUrl);
            // Deleting first keeps an earlier ad's image from staying under this key, and a cache
            // max age of 0 forces a fresh fetch.
            FileUtil.deleteFile(FileUtil.getAppStoragePath() + "/ad/" + key + ".jpg");
            params.setSaveFilePath(FileUtil.getAppStoragePath() + "/ad/" + key + ".jpg");
            params.setCacheMaxAge(0);
            x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onWaiting() {
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                }

                @Override
                public void onSuccess(File file) {
                    // An empty or missing file leaves the slot unset. The list is recorded unless
                    // this same list already had a failed image. So ad_new_detail appears after
                    // the first success and is absent once any image of the list fails, whatever
                    // order the callbacks finish in.
                    if (file.exists() && file.length() > 0) {
                        adImage.setAdImgPath(file.getAbsolutePath());
                        editor.putString(key, adImage.toString());
                        if (!allAdList.equals(failedAdList))
                            editor.putString("ad_new_detail", allAdList);
                        editor.apply();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    // Dropping ad_new_detail means the next saveInfo with the same list is not
                    // short-circuited in saveAdList, so the images are fetched again.
                    failedAdList = allAdList;
                    editor.remove("ad_new_detail");
                    editor.apply();
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    //保存广告列表
    public static void saveAdList(Context context, String adsData) {
        SharedPreferences pref = context.getSharedPreferences("f6-mobile", Context.MODE_PRIVATE);
        String preAdsData = pref.getString("ad_new_detail", "");
        if (preAdsData != null && adsData.equals(preAdsData))
            return;
        failedAdList = null;
        SharedPreferences.Editor editor = pref.edit();
        AdImage oldAdImg0 = new AdImage(pref.getString("ad_new_img0", ""));
        AdImage oldAdImg1 = new AdImage(pref.getString("ad_new_img1", ""));
        AdImage oldAdImg2 = new AdImage(pref.getString("ad_new_img2", ""));
        editor.remove("ad_new_img0");
        editor.remove("ad_new_img1");
        editor.remove("ad_new_img2");
        editor.apply();
        List<AdImage> adImgList = new ArrayList<AdImage>();
        try {
            JSONArray jsonArray = new JSONArray(adsData);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj == null)
                    continue;
                AdImage adImg = new AdImage(obj);
                // A new entry keeps an old local path, and so skips downloading, only when it
                // equals the old slot at the same index, as AdImage.equals defines it. For
                // example, old slot 1 is reused by new element 1 but never by element 0.
                if (i == 0 && adImg.equals(oldAdImg0))
                    adImg.setAdImgPath(oldAdImg0.getAdImgPath());
                else if (i == 1 && adImg.equals(oldAdImg1))
                    adImg.setAdImgPath(oldAdImg1.getAdImgPath());
                else if (i == 2 && adImg.equals(oldAdImg2))
                    adImg.setAdImgPath(oldAdImg2.getAdImgPath());
                adImgList.add(adImg);
            }
        } catch (JSONException ex) {

        }
        // Entries parsed before a JSON error are still downloaded. Keys follow list position, so a
        // fourth entry is written as ad_new_img3, which getImage never reads.
        for (int i = 0; i < adImgList.size(); ++i)
            downloadAdImage(context, adImgList.get(i), "ad_new_img" + i, adsData);
    }

    //获取正在使用中的广告
    public static AdImage getActiveAd(String adImageTxt) {
        // Active means the image is on disk and the current time lies strictly between the start
        // and end times. A missing path or a time that fails to parse gives null.
        AdImage adImg = new AdImage(adImageTxt);
        if (adImg.getAdImgPath() != null && adImg.getAdImgPath().length() > 0) {
            String startDateStr = adImg.getAdStartTime();
            String endDateStr = adImg.getAdEndTime();
            Date currentDate = new Date();
            Date startDate = parseDate(startDateStr, "yyyy-MM-dd HH:mm:ss");
            Date endDate = parseDate(endDateStr, "yyyy-MM-dd HH:mm:ss");
            if (startDate != null && endDate != null) {
                if (currentDate.after(startDate) && currentDate.before(endDate))
                    return adImg;
            }
        }
        return null;
    }

    public static Date parseDate(String input, String format) {
        Date result = null;
        try {
            SimpleDateFormat f = new SimpleDateFormat(format);
            result = f.parse(input);
        } catch (ParseException ex) {
            result = null;
        }
        return result;
    }

    /**
     * Checks slots 0, 1 and 2 in order and returns the first active ad, or null if none is active.
     * For example, if slot 0 has expired and slots 1 and 2 are both active, slot 1 wins.
     */
    public static AdImage getImage(Context context) {
        SharedPreferences pref = context.getSharedPreferences("f6-mobile", Context.MODE_PRIVATE);
        String adImg0Src = pref.getString("ad_new_img0", "");
        String adImg1Src = pref.getString("ad_new_img1", "");
        String adImg2Src = pref.getString("ad_new_img2", "");
        AdImage adImg = getActiveAd(adImg0Src);
        if (adImg == null) {
            adImg = getActiveAd(adImg1Src);
        }
        return adImg == null ? getActiveAd(adImg2Src) : adImg;
    }
}
