/*
 * Turns JSON share and launch requests into calls on the share utility, and share picks which call
 * to make from sence and shareType. Each method reads its fields with optString or optInt
 * defaults, so missing keys become empty strings or 0, and most methods return the utility's
 * boolean directly. Outside the sence-2 branch of share, sence also indexes
 * ShareUtils.WXShare.values(), so it must be a valid ordinal. shareImage is the one method that
 * may finish later, when it downloads an image before sharing it. launchAlipayMiniProgram starts
 * an Android view intent itself.
 */
package com.priritor.mobile.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.business.librarypublic.utils.ToastUtil;
import com.business.librarypublic.utils.share.ShareUtils;
import com.priritor.mobile.MobileApplication;
import com.priritor.mobile.R;
import com.priritor.mobile.plugin.CallActivity;
import com.priritor.mobile.utils.FileUtil;
import com.priritor.mobile.utils.ImageUtil;
import com.priritor.mobile.utils.OtherUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShareService {

    /**
     * Turns null, empty text and the literal text null into "". For example, "null" becomes ""
     * while " " is kept.
     */
    public static String nullToEmpty(String str) {
        return defaultIfEmpty(str, "");
    }
    /**
     * Returns the passed in String, or {@code defaultStr} if it is null, empty or "null".
     */
    public static String defaultIfEmpty(final String str, final String defaultStr) {
        return (isEmptyString(str) || str == null) ? defaultStr : str;
    }
    /**
     * Checks if a String is null, empty ("") or the text "null".
     */
    public static boolean isEmptyString(final String str) {
        return TextUtils.isEmpty(str) || "".equals(str)|| "null".equals(str);
    }

    public static boolean shareFile(Activity context, JSONObject params) {
        // sence defaults to 0, the first WXShare constant. A value outside the constant range
        // makes values()[sence] throw ArrayIndexOutOfBoundsException, and the same holds for every
        // WXShare-based method here.
        int sence = params.optInt("sence", 0);
        String url = params.optString("url", "");
        String title = params.optString("title", "");
        String content = params.optString("content", "");
        String imagePath = params.optString("imagePath", "");
        return ShareUtils.getInstance(context).shareFile(context, url, title, content, imagePath, ShareUtils.WXShare.values()[sence]);
    }

    public static boolean shareBitmap(Activity context, JSONObject params) {
        int sence = params.optInt("sence", 0);
        String imageData = params.optString("imageData", "");
        Bitmap bmp = ImageUtil.base64ToBitmap(imageData);
        return ShareUtils.getInstance(context).shareBitmap(bmp, 120, ShareUtils.WXShare.values()[sence]);
    }

    public static boolean shareMiniProgram(Activity context, JSONObject params) {
        // Reads the nested object under the lowercase key miniprogram. Without it nothing is
        // shared and false is returned.
        JSONObject miniparams = params.optJSONObject("miniprogram");
        if (miniparams == null) {
            return false;
        }
        int sence = params.optInt("sence", 0);
        String webpageUrl = miniparams.optString("webpageUrl", "");
        int type = miniparams.optInt("type", 0);
        String userName = miniparams.optString("userName", "");
        String path = miniparams.optString("path", "");

        String title = params.optString("title", "");
        String content = params.optString("content", "");
        String imagePath = params.optString("imagePath", "");
        String imageData = params.optString("imageData", "");
        // A bitmap is decoded only when imageData is neither empty nor the text null. Otherwise
        // null is passed along with imagePath.
        Bitmap bmp = null;
        if (!isEmptyString(imageData)) {
            bmp = ImageUtil.base64ToBitmap(imageData);
        }

        Boolean withShareTicket = params.optBoolean("withShareTicket",false);
        return ShareUtils.getInstance(context).shareMiniProgram(context, title, content, imagePath, bmp, ShareUtils.WXShare.values()[sence],
                webpageUrl, type, userName, path,withShareTicket);
    }

    public static boolean shareText(Activity context, JSONObject params) {
        int sence = params.optInt("sence", 0);
        String title = params.optString("title", "");
        return ShareUtils.getInstance(context).shareText(title, ShareUtils.WXShare.values()[sence]);
    }

    public static boolean shareVideo(Activity context, JSONObject params) {
        int sence = params.optInt("sence", 0);
        String videoUrl = params.optString("videoUrl", "");
        String title = params.optString("title", "");
        String content = params.optString("content", "");
        String imagePath = params.optString("imagePath", "");
        return ShareUtils.getInstance(context).shareVideo(context, videoUrl, title, content, imagePath, ShareUtils.WXShare.values()[sence]);
    }

    /**
     * 分享企业微信多媒体
     */
    public static boolean shareImage(final Activity context, final JSONObject params) {
        String imageData = params.optString("imageData", "");
        String imageUrl = params.optString("imageUrl", "");
        String appID = params.optString("appID", "");
        String agentID = params.optString("agentID", "");
        // The same fixed file name under app storage is reused on every call. Any earlier file
        // there is deleted first so an old image is not shared.
        String savePath = FileUtil.getAppStoragePath() + "/shareww.jpg";
        FileUtil.deleteFile(savePath);
        // Because && binds before ||, the local branch runs when imageData is non-empty or
        // imageUrl is empty. So if both are set, imageData is used and the URL is ignored; only
        // empty imageData with a non-empty imageUrl leads to a download.
        if (imageData != null && !imageData.isEmpty() || imageUrl == null || imageUrl.isEmpty()) {
            Bitmap bmp = ImageUtil.base64ToBitmap(imageData);
            try {
                // Returns false when saving reports an empty path or throws IOException, so
                // nothing is shared.
                if (FileUtil.saveBitmapToFile(savePath, bmp).isEmpty()) return false;
            } catch (IOException e) {
                return false;
            }
            if (savePath != null && !savePath.isEmpty())
                return ShareUtils.getInstance(context).shareWWImage(appID, agentID, "shareww.jpg", savePath);
            return false;
        } else {
            //网络请求(xUtils)
            RequestParams requestParams = new RequestParams(imageUrl);
            //定制存储路径
            requestParams.setSaveFilePath(savePath);
            //no cache
            requestParams.setCacheMaxAge(0);
            // The download writes straight to savePath with a cache age of 0, so each call fetches
            // the image again.
            x.http().get(requestParams, new Callback.ProgressCallback<File>() {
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
                public void onSuccess(File resource) {
                    // Sharing happens only if the downloaded file exists and is not empty. The
                    // share result is not passed on, and the error and cancel callbacks do
                    // nothing.
                    if (resource.exists() && resource.length() > 0) {
                        ShareUtils.getInstance(context).shareWWImage(appID, agentID, "shareww.jpg", savePath);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onFinished() {

                }
            });
            // Here true only means the download was started. The share itself happens later in
            // onSuccess, if it happens at all.
            return true;
        }
    }

    /**
     * 分享链接
     */
    public static boolean shareLink(Activity context, JSONObject params) {
        String thumbUrl = params.optString("thumbUrl", "");
        String title = params.optString("title", "");
        String webpageUrl = params.optString("webpageUrl", "");
        String description = params.optString("description", "");
        String appID = params.optString("appID", "");
        String agentID = params.optString("agentID", "");
        return ShareUtils.getInstance(context).shareWWLink(appID, agentID, thumbUrl, webpageUrl, title, description);
    }

    public static boolean shareWWMiniProgram(Activity context, JSONObject params) {
        // Unlike shareMiniProgram, the nested key is the camel-case miniProgram. appID, agentID
        // and schema are read from the top level, not from the nested object.
        JSONObject miniProgram = params.optJSONObject("miniProgram");
        if (miniProgram == null) {
            return false;
        }
        String userName = miniProgram.optString("userName", "");
        String description = miniProgram.optString("description", "");
        String path = miniProgram.optString("path", "");
        String title = miniProgram.optString("title", "");
        String appID = params.optString("appID", "");
        String agentID = params.optString("agentID", "");
        String schema = params.optString("schema", "");

        String hdImageData = miniProgram.optString("hdImageData", "");
        byte[] hdImage = null;
        // hdImageData is required, and without it false is returned before any share call. For
        // example, "data:image/png;base64,QUJD" is cut down to QUJD before decoding. Malformed
        // base64 makes Base64.decode throw IllegalArgumentException.
        if (hdImageData != null && !TextUtils.isEmpty(hdImageData)) {
            // Drops everything up to and including ";base64,". Without the marker the whole text
            // is decoded.
            hdImage = Base64.decode(hdImageData.contains(";base64,")
                    ? hdImageData.substring(hdImageData.indexOf(";base64,") + ";base64,".length()) : hdImageData,
                    Base64.DEFAULT);
        } else {
            return false;
        }

        return ShareUtils.getInstance(context).shareWWMiniProgram(appID, agentID, schema, userName, description, path, hdImage, title);
    }

    public static boolean shareWWText(Activity context, JSONObject params) {
        String text = params.optString("text", "");
        String appID = params.optString("appID", "");
        String agentID = params.optString("agentID", "");
        return ShareUtils.getInstance(context).shareWWText(appID, agentID, text);
    }

    public static boolean launchAlipayMiniProgram(CallActivity callActivity, JSONObject params) {
        // The install check comes first, so when the app is missing its toast is shown even if url
        // is empty as well.
        if (!OtherUtil.isAliPayInstalled(callActivity.getActivity())) {
            ToastUtil.shortToast(MobileApplication.getContext(),R.string.alipay_not_install);
            return false;
        }
        String url = params.optString("url", "");
        if (url == null || url.isEmpty()) {
            ToastUtil.shortToast(MobileApplication.getContext(),"参数为空");
            return false;
        }
        // The URL is opened with a generic view intent. true is returned once startActivity
        // returns, not when the target app has handled the URI.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        callActivity.getActivity().startActivity(intent);
        return true;
    }

    /**
     * 启动微信小程序
     */
    public static boolean launchWeChatMiniProgram(CallActivity callActivity, JSONObject params) {
        String userName = params.optString("userName", "");
        String path = params.optString("path", "");
        // type defaults to 0, and userName, path and type are passed to the utility unchanged.
        int type = params.optInt("type", 0);
        return ShareUtils.getInstance(callActivity.getActivity()).launchWeChatMiniProgram(userName, path, type);
    }



    /**
     *分享链接
     */
    public static boolean shareWebPage(Activity context, JSONObject params) {
        int sence = params.optInt("sence", 0);
        String url = params.optString("url", "");
        String title = params.optString("title", "");
        String content = params.optString("content", "");
        String imagePath = params.optString("imagePath", "");
        // Each string goes through nullToEmpty, so the text null arrives as empty. imagePath is
        // the last argument here, unlike in shareFile and shareVideo.
        return ShareUtils.getInstance(context).shareWebPage(context, nullToEmpty(url), nullToEmpty(title), nullToEmpty(content), ShareUtils.WXShare.values()[sence], nullToEmpty(imagePath));
    }
    public static boolean share(CallActivity callActivity, JSONObject params) {
        // Unwraps the Activity and delegates to the Activity overload.
        return share(callActivity.getActivity(), params);
    }

    /**
     * 分享
     */
    public static boolean share(Activity activity, JSONObject params) {
        String defaultType = "webPage";
        int sence = params.optInt("sence", 0);
        String type = params.optString("shareType", defaultType);
        // sence 2 selects the WW methods and is never used as a WXShare index there. Every other
        // sence goes through the WXShare-based methods.
        if (sence == 2) {
        // 企业微信
            switch (type) {
                // In this branch image means shareImage and the mini program type is miniProgram.
                // The default type webPage has no case here, so sence 2 without shareType returns
                // false.
                case "text":
                    return shareWWText(activity, params);
                case "image":
                    return shareImage(activity, params);
                case "link":
                    return shareLink(activity, params);
                case "miniProgram":
                    return shareWWMiniProgram(activity, params);
                default:
                    break;
            }
        } else {
            switch (type) {
                case "file":
                    return shareFile(activity, params);
                // In this branch the type is the lowercase miniprogram and image means
                // shareBitmap. An unknown shareType falls through to the final false.
                case "miniprogram":
                    return shareMiniProgram(activity, params);
                case "image":
                    return shareBitmap(activity, params);
                case "text":
                    return shareText(activity, params);
                case "video":
                    return shareVideo(activity, params);
                case "webPage":
                    return shareWebPage(activity, params);
                default:
                    break;
            }
        }
        return false;
    }





}
