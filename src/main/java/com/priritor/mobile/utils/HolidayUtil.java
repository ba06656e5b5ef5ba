/*
 * Fetches a list of timed ads from the server, downloads their images and picks the one to show
 * now. saveInfo requests the list; an empty answer clears everything, otherwise storeAdImages
 * clears the slot keys and hands each parsed ad to downloadAdImage. That method writes the slot at
 * once when the ad already has a local file, or downloads the image under FileUtil's storage path,
 * so FileUtil.initAppStoragePath must have run. The static failedDetail links the download
 * callbacks so that a list with any failed image never becomes ad_detail. getImagePath reads the
 * slots in order and returns the first image valid now.
 */
package com.priritor.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.priritor.mobile.Constants;
import com.priritor.mobile.bean.HolidayImage;
import com.priritor.mobile.bean.JsonResult;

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

/**
 * Keeps up to three ads in the "f6-mobile" preferences under ad_img0 to ad_img2, each a serialized
 * HolidayImage. ad_detail holds the last raw ad list whose images finished downloading.
 */
public class HolidayUtil {

    /** The ad list one of whose images failed to download: it is not recorded as ad_detail. */
    private static String failedDetail;

    /**
     * clearAdImages and updateAdImages only forward to removeAdImages and storeAdImages.
     */
    public static void clearAdImages(Context context) {
        removeAdImages(context);
    }

    public static void updateAdImages(Context context, String adInfos) {
        storeAdImages(context, adInfos);
    }

    public static void removeAdImages(Context context) {
        SharedPreferences pref = context.getSharedPreferences("f6-mobile", Context.MODE_PRIVATE);
        // Slot values are read before their keys are removed, because their stored paths are
        // needed afterwards to delete the downloaded files.
        String adImg0 = pref.getString("ad_img0", "");
        String adImg1 = pref.getString("ad_img1", "");
        String adImg2 = pref.getString("ad_img2", "");
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("ad_img0");
        editor.remove("ad_img1");
        editor.remove("ad_img2");
        editor.remove("ad_detail");
        editor.apply();
        HolidayImage holidayImage0 = new HolidayImage(adImg0);
        HolidayImage holidayImage1 = new HolidayImage(adImg1);
        HolidayImage holidayImage2 = new HolidayImage(adImg2);
        // deleteFile returns at once for a null or empty path, so a slot without a file costs
        // nothing here.
        FileUtil.deleteFile(holidayImage0.getAdImgPath());
        FileUtil.deleteFile(holidayImage1.getAdImgPath());
        FileUtil.deleteFile(holidayImage2.getAdImgPath());
    }

    public static void downloadAdImage(Context context, HolidayImage imageInfo, String tag, String detail) {
        SharedPreferences pref = context.getSharedPreferences("f6-mobile", Context.MODE_PRIVATE);
        // One editor is created per call and kept by the download callbacks, so their writes go
        // through it after this method has returned.
        final SharedPreferences.Editor editor = pref.edit();
        // An ad that kept its file from the previous list is written back to its slot at once,
        // with no end time check and no download.
        if (imageInfo.getAdImgPath() != null && imageInfo.getAdImgPath().length() > 0) {
            editor.putString(tag, imageInfo.toString());
            editor.apply();
        } else if (imageInfo.getAdImgUrl() != null && !imageInfo.getAdImgUrl().equals("") && !imageInfo.getAdImgUrl().equals("null")) {
            String endTimeStr = imageInfo.getAdEndTime();
            String imgUrl = imageInfo.getAdImgUrl();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date endTime;
            // An end time that does not parse in this pattern, or one already in the past, skips
            // the ad. Its slot key was already removed by storeAdImages, so the slot stays empty.
            try {
                endTime = sdf.parse(endTimeStr);
            } catch (ParseException e) {
                return;
            }
            Date now = new Date();
            if (endTime.before(now)) {
                return;
            }
            RequestParams params = new RequestParams(imgUrl);
            // Each slot downloads to a fixed name: tag ad_img1 saves as
            // appStoragePath/ad/ad_img1.jpg. The slot's old file is deleted before the new one is
            // saved.
            FileUtil.deleteFile(FileUtil.getAppStoragePath() + "/ad/" + tag + ".jpg");
            params.setSaveFilePath(FileUtil.getAppStoragePath() + "/ad/" + tag + ".jpg");
            params.setCacheMaxAge(0);
            x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    // Only a non-empty file is recorded. ad_detail is written only here and not for
                    // a list one of whose images failed, so the next storeAdImages call retries it.
                    if (result.exists() && result.length() > 0) {
                        imageInfo.setAdImgPath(result.getAbsolutePath());
                        editor.putString(tag, imageInfo.toString());
                        if (!detail.equals(failedDetail)) editor.putString("ad_detail", detail);
                        editor.apply();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Remembering the failed list makes later successes for it skip ad_detail, and
                    // removing ad_detail undoes one already written. If slot 0 succeeds first and
                    // slot 1 then fails, ad_detail is written and then removed; if slot 1 fails
                    // first, slot 0's success skips it.
                    failedDetail = detail;
                    editor.remove("ad_detail");
                    editor.apply();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                }
            });
        }
    }

    public static void storeAdImages(Context context, String adInfos) {
        SharedPreferences pref = context.getSharedPreferences("f6-mobile", Context.MODE_PRIVATE);
        String detail = pref.getString("ad_detail", "");
        // A list that is unchanged and finished downloading is not processed again. adInfos must
        // be non-null, since equals is called on it.
        if (detail != null && adInfos.equals(detail)) {
            return;
        }
        // Cleared for the new round, so a failure recorded for an earlier list cannot stop this
        // one from becoming ad_detail.
        failedDetail = null;
        SharedPreferences.Editor editor = pref.edit();
        // Old entries are read before their keys are removed so that an ad equal to the old one in
        // its own slot, by HolidayImage.equals, reuses that slot's downloaded file.
        HolidayImage oldImage0 = new HolidayImage(pref.getString("ad_img0", ""));
        HolidayImage oldImage1 = new HolidayImage(pref.getString("ad_img1", ""));
        HolidayImage oldImage2 = new HolidayImage(pref.getString("ad_img2", ""));
        editor.remove("ad_img0");
        editor.remove("ad_img1");
        editor.remove("ad_img2");
        editor.apply();
        List<HolidayImage> adImages = new ArrayList<>();
        // A JSON error stops parsing, but the ads parsed before it are still downloaded below.
        try {
            JSONArray array = new JSONArray(adInfos);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (obj != null) {
                    HolidayImage holidayImage = new HolidayImage(obj);
                    // Matching is by position only, so an ad that moved from slot 1 to slot 0 is
                    // not matched and is downloaded again.
                    if (i == 0 && holidayImage.equals(oldImage0)) {
                        holidayImage.setAdImgPath(oldImage0.getAdImgPath());
                    } else if (i == 1 && holidayImage.equals(oldImage1)) {
                        holidayImage.setAdImgPath(oldImage1.getAdImgPath());
                    } else if (i == 2 && holidayImage.equals(oldImage2)) {
                        holidayImage.setAdImgPath(oldImage2.getAdImgPath());
                    }
                    adImages.add(holidayImage);
                }
            }
        } catch (JSONException ignored) {}
        for (int i = 0; i < adImages.size(); i++) {
            // Slot keys follow the list index, ad_img0, ad_img1 and so on, and each call passes
            // the whole list text as detail for the callbacks.
            downloadAdImage(context, adImages.get(i), "ad_img" + i, adInfos);
        }
    }

    public static String getValidAdImagePath(String adImgJsonStr) {
        HolidayImage holiday = new HolidayImage(adImgJsonStr);
        // An entry without a local file path is never shown.
        if (holiday.getAdImgPath() == null || holiday.getAdImgPath().length() <= 0) {
            return null;
        }
        String start = holiday.getAdStartTime();
        String end = holiday.getAdEndTime();
        Date now = new Date();
        Date startDate = parseDate(start, "yyyy-MM-dd HH:mm:ss");
        Date endDate = parseDate(end, "yyyy-MM-dd HH:mm:ss");
        if (startDate != null && endDate != null) {
            // Both bounds are exclusive, so at exactly the start or end instant the ad is not
            // valid. An unparsable start or end also gives null.
            return now.after(startDate) && now.before(endDate) ? holiday.getAdImgPath() : null;
        }
        return null;
    }

    /**
     * Returns null instead of throwing when the text does not match pattern.
     */
    public static Date parseDate(String date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date d;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            return null;
        }
        return d;
    }

    public static String getImagePath(Context context) {
        SharedPreferences pref = context.getSharedPreferences("f6-mobile", Context.MODE_PRIVATE);
        String adImg0 = pref.getString("ad_img0", "");
        String adImg1 = pref.getString("ad_img1", "");
        String adImg2 = pref.getString("ad_img2", "");
        // Slots are tried in the order 0, 1, 2. If slot 0 is outside its window and slot 1 is
        // inside, slot 1's path is returned; the result is null when none qualifies.
        String result = getValidAdImagePath(adImg0);
        if (result == null) {
            result = getValidAdImagePath(adImg1);
        }
        if (result == null) {
            result = getValidAdImagePath(adImg2);
        }
        return result;
    }

    public static void saveInfo(final Context context, int deviceWidth, int deviceHeight, String userId, String passportId, String projectUrl) {
        // The device size, user, passport, project URL and app version go out as request
        // parameters; the reply is read as a JSON object with code and info.
        RequestParams params = new RequestParams(Constants.GET_HO_URL);
        params.addParameter("deviceWidth", deviceWidth);
        params.addParameter("deviceHeight", deviceHeight);
        params.addParameter("userId", userId);
        params.addParameter("passportId", passportId);
        params.addParameter("projectUrl", projectUrl);
        params.addParameter("appVersion", UpdateApkUtil.getVersionName(context));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                int code = 0;
                String info = "";
                try {
                    JSONObject obj = new JSONObject(result);
                    // If the reply is not JSON, code stays 0 and nothing changes locally; only
                    // code 200 updates or clears the ads.
                    code = obj.optInt("code", 0);
                    info = obj.optString("info", "");
                } catch (JSONException ignored) {}
                if (code == 200) {
                    // An empty info, the text null or an empty JSON array all mean no ads, so
                    // every slot and downloaded file is removed.
                    if (info == null || info.equals("") || info.equals("null") || info.equals("[]")) {
                        // 清空本地缓存
                        HolidayUtil.clearAdImages(context);
                    } else {
                        HolidayUtil.updateAdImages(context, info);
                    }
                }
            }

            // A failed request leaves the stored ads as they are.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public static void saveInfo(final Context context) {
        RequestParams params = new RequestParams(Constants.GET_HO_URL);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // This form reads the reply as status and detail instead of code and info.
                JsonResult jsonResult = HttpClientUtil.parseResponseToJsonResult(result);
                if (TextUtils.equals("ok", jsonResult.getStatus())) {
                    // String.valueOf turns a JSON array detail into its JSON text and a JSON null
                    // into the text null, which is then handled as no ads.
                    String info = String.valueOf(jsonResult.getDetail());
                    if (info.equals("") || info.equals("null") || info.equals("[]")) {
                        // 清空本地缓存
                        HolidayUtil.clearAdImages(context);
                    } else {
                        HolidayUtil.updateAdImages(context, info);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
