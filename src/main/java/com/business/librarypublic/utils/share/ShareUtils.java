/*
 * Sends share requests to WeChat and WeChat Work and launches WeChat mini-programs. getInstance
 * builds one ShareUtils; its constructor registers both SDK handles from the application context.
 * The WeChat handle is kept in a static field so the static LoadImageTask and helpers can reach
 * it, and it stays null until that constructor runs. Most WeChat shares wrap a media object in a
 * WXMediaMessage, attach thumbnail bytes from a bundled image, a given bitmap or a network image
 * loaded by LoadImageTask, and send a SendMessageToWX.Req tagged with a timestamp transaction and
 * the WXShare scene. File sharing first downloads into the cache's share folder, and the success
 * callback passes the file on as a FileProvider URI.
 */
package com.business.librarypublic.utils.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.business.librarypublic.constant.Constant;
import com.business.librarypublic.utils.ToastUtil;
import com.priritor.mobile.MobileApplication;
import com.priritor.mobile.R;
import com.priritor.mobile.utils.DialogUtil;
import com.priritor.mobile.utils.FileUtil;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;
import com.tencent.wework.api.model.WWMediaMiniProgram;
import com.tencent.wework.api.model.WWMediaText;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShareUtils {

    /**
     * Maps the share target to a WeChat scene: FRIEND sends to a chat session and FRIENDS posts to
     * the timeline.
     */
    public enum WXShare {
        FRIEND(SendMessageToWX.Req.WXSceneSession),
        FRIENDS(SendMessageToWX.Req.WXSceneTimeline);

        public int type;

        WXShare(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Created lazily by getInstance; once it exists, later calls return it and ignore the activity
     * they pass.
     */
    public static ShareUtils instance;
    /**
     * Static and replaced by every constructor run. LoadImageTask reads it through getWxApi, so an
     * instance must have been built before any async share finishes.
     */
    public static IWXAPI wxApi;  // 微信
    public IWWAPI wwApi;  // 企业微信

    public static IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Both handles are created from the application context rather than the activity, so they do
     * not hold a reference to a screen.
     */
    public ShareUtils(Activity activity) {
        // 注册微信
        wxApi = WXAPIFactory.createWXAPI(activity.getApplication(), Constant.WECHAT_APP_ID);
        wxApi.registerApp(Constant.WECHAT_APP_ID);

        // 注册企业微信
        wwApi = WWAPIFactory.createWWAPI(activity.getApplication());
        wwApi.registerApp(Constant.WW_SCHEMA);
    }

    public static ShareUtils getInstance(Activity activity) {
        if (instance == null) {
            instance = new ShareUtils(activity);
        }
        return instance;
    }

    /**
     * Builds a transaction tag from the type and the current millisecond count, e.g. "img" at
     * 12345 ms gives "img12345"; a null type gives just the digits. Two calls in the same
     * millisecond with the same type produce the same tag.
     */
    public final String createTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Static twin of createTransaction, used from the static LoadImageTask, which has no instance.
     */
    public static String createTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @SuppressWarnings("unused")
    public static void unregisterApp() {
        // An IllegalStateException from the SDK while unregistering is swallowed, so this call
        // does not propagate it.
        if (wxApi != null) {
            try {
                wxApi.unregisterApp();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Delegates to createTransactionId, so tags from LoadImageTask follow the same
     * type-plus-milliseconds format.
     */
    public static String transactionIdOf(String seed) {
        return createTransactionId(seed);
    }

    /**
     * 分享文件
     *
     * @param file          文件
     * @param title         文件标题
     * @param description   文件描述
     * @param thumbUrl      文件预览图
     * @param wxShare       分享位置 （朋友圈 / 好友）
     */
    public final boolean shareLocalFile(Context context, File file, String title, String description,
                                   String thumbUrl, @NonNull WXShare wxShare) {
        WXFileObject fileObject = new WXFileObject();
        // getFileUri returns null when the file is null or absent, and that null is then stored as
        // the file path.
        String fileUri = getFileUri(context, file);
        fileObject.filePath = fileUri;

        WXMediaMessage msg = new WXMediaMessage(fileObject);
        // An empty title falls back to the file's own name.
        msg.title = TextUtils.isEmpty(title) ? file.getName() : title;
        msg.description = description;

        // Without a thumbnail URL the bundled logo is compressed to at most 32 KB and sent at
        // once, and the send result is returned. With a URL the image is fetched asynchronously,
        // resized to 120x120 and sent later, so true only means the task was started.
        if (TextUtils.isEmpty(thumbUrl)) {
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);
            byte[] thumbData = Util.bmpToByteArray(thumb, 32);
            if (thumbData != null) {
                msg.thumbData = thumbData;
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransaction("file");
            req.message = msg;
            req.scene = wxShare.getType();

            return wxApi.sendReq(req);
        } else {
            LoadImageTask task = new LoadImageTask(context, thumbUrl, msg, wxShare,
                    "file", 120);
            task.execute();
            return true;
        }
    }

    /**
     * 先从网络下载文件，再进行分享
     */
    public final boolean downloadAndShareFile(String url, Context context, String title, String description,
                                         String thumbUrl, @NonNull WXShare wxShare) {
        // Called by shareFile after the WeChat support check; calling it directly skips that
        // check.
        String filename;

        // The share uses only the last path segment as the file name. A URL ending in "/" has none
        // and is rejected, as is a decoded segment that is a path, "." or "..", so the file stays
        // inside the share folder.
        Uri uri = Uri.parse(url);
        filename = uri.getLastPathSegment();
        if (TextUtils.isEmpty(filename) || !filename.equals(new File(filename).getName())
                || ".".equals(filename) || "..".equals(filename)){
            ToastUtil.shortToast(context, "文件分享失败，url不合法");
            return false;
        }

        RequestParams params = new RequestParams(url);
        // The whole share folder is cleared before each download, so it holds at most the file
        // being fetched.
        FileUtil.deleteFile(context.getCacheDir() + "/share/");
        params.setSaveFilePath(context.getCacheDir() + "/share/" + filename);
        // Cache is disabled and auto-rename is off, so the download always lands under the exact
        // validated file name, replacing nothing left from earlier runs.
        params.setCacheSize(0);
        params.setAutoRename(false);
        params.setCacheMaxAge(0);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            // Created in onWaiting and used by onStarted, onLoading, onSuccess and onError, so
            // those callbacks depend on onWaiting having run first.
            public ProgressDialog progressDialog;

            @Override
            public void onWaiting() {
                progressDialog = DialogUtil.createProgressDialog(context);
            }

            @Override
            public void onStarted() {
                progressDialog.setTitle("文件加载中");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Bytes are shown in MB with two decimals, e.g. current 1572864 and total 3145728
                // display as "1.50M/3.00M"; the max and progress are the byte counts cast to int.
                progressDialog.setMax((int) total);
                progressDialog.setProgress((int) current);
                progressDialog.setProgressNumberFormat(String.format(Locale.CHINA,
                        "%.2fM/%.2fM", (current / 1024f / 1024f), (total / 1024f / 1024f)));
            }

            @Override
            public void onSuccess(File file) {
                progressDialog.dismiss();
                // The limit is 1920991232 bytes, i.e. 1832 MiB; a file of that size or more is not
                // shared and a toast is shown instead.
                if (file.length() < 1920991232L) {
                    shareFileInternal(ShareUtils.this, context, file, title, description, thumbUrl, wxShare);
                } else {
                    ToastUtil.shortToast(context, "文件分享失败，文件过大");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                Log.e("ShareUtils", "onError: ", ex);
                // The failure dialog cannot be dismissed by tapping outside or pressing back; its
                // single button closes it.
                DialogUtil.createNormalDialog(context,
                        "提示",
                        "文件下载失败，请检查网络连接或者稍后再试。",
                        "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        // Returns true as soon as the download is queued; download failure and the later send
        // result are not reported to the caller.
        return true;
    }

    /**
     * 分享文件到微信
     */
    public boolean shareFile(Context context, String url, String title, String description,
                          String thumbUrl, @NonNull WXShare wxShare) {

        // Checks that WeChat is installed and supports the API before any download starts, so
        // nothing is fetched when the share cannot happen.
        if (!checkWxSupported()) return false;

        return downloadAndShareFile(url, context, title, description, thumbUrl, wxShare);
    }

    /**
     * 文件下载完成后由回调调用
     */
    public static boolean shareFileInternal(ShareUtils shareUtils, Context context, File file, String title, String description,
                                             String thumbUrl, @NonNull WXShare wxShare) {
        // Static bridge used by the download callback to pass the downloaded file on to
        // shareLocalFile.
        return shareUtils.shareLocalFile(context, file, title, description, thumbUrl, wxShare);
    }

    public boolean shareVideo(Context context, String videoUrl, String title, String description,
                              String thumbUrl, @NonNull WXShare wxShare) {

        // Same thumbnail rules as shareLocalFile: the bundled logo at 32 KB is sent at once, while
        // a thumbnail URL is loaded at 120x120 and sent asynchronously.
        if (!checkWxSupported()) return false;

        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = description;

        if (TextUtils.isEmpty(thumbUrl)) {
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);
            byte[] thumbData = Util.bmpToByteArray(thumb, 32);
            if (thumbData != null) {
                msg.thumbData = thumbData;
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransaction("video");
            req.message = msg;
            req.scene = wxShare.getType();

            return wxApi.sendReq(req);
        } else {
            LoadImageTask task = new LoadImageTask(context, thumbUrl, msg, wxShare,
                    "video", 120);
            task.execute();
            return true;
        }
    }

    /**
     * 启动小程序
     *
     * @param userName 小程序原始id
     * @param path     小程序页面路径
     * @param reqType  小程序版本类型 (0, 1, 2)
     */
    public boolean launchWeChatMiniProgram(String userName, String path, int reqType) {
        // Only checks that WeChat is installed, not the API version as the share methods do.
        if (!isWxInstalled()) return false;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        // Only 0, 1 and 2 are accepted; any other reqType returns false without sending anything.
        if (reqType == 0) {
            req.miniprogramType = 0;//正式版
        } else if (reqType == 1) {
            req.miniprogramType = 1;//测试版
        } else if (reqType == 2) {
            req.miniprogramType = 2;//体验版
        } else {
            return false;
        }
        return wxApi.sendReq(req);
    }

    /**
     * 分享本地图片
     *
     * @param thumbSize   缩略图的大小
     */
    public boolean shareBitmap(Bitmap imageBitmap, final int thumbSize, @NonNull WXShare wxShare) {
        // When WeChat is missing or too old the method returns false and nothing is sent; the
        // bitmap is then not recycled.
        if (checkWxSupported()) {
            WXImageObject imgObj = new WXImageObject(imageBitmap);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            //设置缩略图
            Bitmap sourceBitmap = imageBitmap;
            // The thumbnail is scaled to a thumbSize square and stored as PNG. The scaled copy is
            // recycled after encoding. A source already of that size comes back as the same object,
            // so it is not recycled before encoding.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, thumbSize, thumbSize, true);
            // The caller's bitmap ends up recycled either way: here when a new scaled copy was
            // made, or inside bmpToByteArray when the scaled result is the same object. It must
            // not be used after this call.
            if (scaledBitmap != sourceBitmap) sourceBitmap.recycle();
            msg.thumbData = Util.bmpToByteArray(scaledBitmap, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransaction("img");
            req.message = msg;
            req.scene = wxShare.getType();

            return wxApi.sendReq(req);
        }
        return false;
    }

    /**
     * 分享网页链接
     *
     * @param webpageUrl  网页链接
     * @param title       网页标题
     * @param description 网页描述
     * @param wxShare     分享至朋友圈 / 好友
     * @param thumbUrl    网页预览图
     */
    public boolean shareWebPage(Context context, String webpageUrl, String title, String description, @NonNull WXShare wxShare, String thumbUrl) {
        // The parameter order puts wxShare before thumbUrl, unlike the file and video methods.
        if (checkWxSupported()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;

            if (TextUtils.isEmpty(thumbUrl)) {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);
                byte[] thumbData = Util.bmpToByteArray(thumb, 32);
                // Unlike the file and video shares, a logo that cannot be compressed aborts the
                // share with false instead of sending without a thumbnail.
                if (thumbData == null) return false;
                msg.thumbData = thumbData;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = createTransaction("webpage");
                req.message = msg;
                req.scene = wxShare.getType();

                return wxApi.sendReq(req);
            } else {
                LoadImageTask task = new LoadImageTask(context, thumbUrl, msg, wxShare,
                        "webpage", 120);
                task.execute();
                return true;
            }

        }
        return false;
    }

    /**
     * 分享文本到朋友圈 / 好友
     *
     * @param text        文本内容
     * @param wxShare     分享至朋友圈 / 好友
     */
    public boolean shareText(String text, @NonNull WXShare wxShare) {
        if (checkWxSupported()) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            // The text is also used as the message description.
            msg.description = text;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransaction("text");
            req.message = msg;
            req.scene = wxShare.getType();

            return wxApi.sendReq(req);
        }
        return false;
    }


    /**
     * 检查微信是否安装且版本支持分享
     *
     * @return true 支持
     */
    public final boolean checkWxSupported() {
        try {
            if (!wxApi.isWXAppInstalled()) {
                ToastUtil.shortToast(MobileApplication.getContext(), R.string.wx_not_install);
                return false;
            }
            // 判断微信版本的 api 是否支持
            if (wxApi.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
                ToastUtil.shortToast(MobileApplication.getContext(), R.string.wx_not_support_ver);
                return false;
            }
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * 检查是否安装微信
     *
     * @return true：安装
     */
    public final boolean isWxInstalled() {
        // Has no IllegalStateException handling, unlike checkWxSupported.
        boolean wxAppInstalled = wxApi.isWXAppInstalled();
        if (!wxAppInstalled) {
            ToastUtil.shortToast(MobileApplication.getContext(), R.string.wx_not_install);
            return false;
        }
        return true;
    }

    /**
     * 检查是否安装企业微信
     *
     * @return true：安装
     */
    public final boolean isWwInstalled() {
        boolean wwAppInstalled = wwApi.isWWAppInstalled();
        if (!wwAppInstalled) {
            ToastUtil.shortToast(MobileApplication.getContext(), R.string.wwk_not_install);
            return false;
        }
        return true;
    }

    /**
     * 分享文本
     *
     * @param text    待分享的文本
     */
    public boolean shareWWText(String appId, String agentId, String text) {
        if (!isWwInstalled()) return false;

        // App package and name are fixed strings, while appId and agentId come from the caller
        // rather than from Constant.
        WWMediaText mediaText = new WWMediaText(text);
        mediaText.appPkg = "com.example.mobile";
        mediaText.appName = "样例商铺";
        mediaText.appId = appId;
        mediaText.agentId = agentId;

        return wwApi.sendMessage(mediaText);
    }

    /**
     * 分享图片
     *
     * @param fileName 图片名称
     * @param filePath 图片本地地址
     */
    public boolean shareWWImage(String appId, String agentId, String fileName, String filePath) {
        if (!isWwInstalled()) return false;

        WWMediaImage mediaImage = new WWMediaImage();
        mediaImage.fileName = fileName;  // 图片名称
        mediaImage.filePath = filePath;  // 图片本地地址

        mediaImage.appPkg = "com.example.mobile";
        mediaImage.appName = "样例商铺";
        mediaImage.appId = appId;
        mediaImage.agentId = agentId;

        return wwApi.sendMessage(mediaImage);
    }

    /**
     * 分享链接
     *
     * @param imgUrl      缩略图链接
     * @param url         URL 链接
     * @param title       标题
     * @param description 描述
     */
    public boolean shareWWLink(String appId, String agentId, String imgUrl, String url, String title, String description) {
        if (!isWwInstalled()) return false;

        WWMediaLink wwMediaLink = new WWMediaLink();
        wwMediaLink.thumbUrl = imgUrl;
        // Only the thumbnail URL is provided; no image bytes are attached.
        wwMediaLink.thumbData = null;
        wwMediaLink.webpageUrl = url;
        wwMediaLink.title = title;
        wwMediaLink.description = description;

        wwMediaLink.appPkg = "com.example.mobile";
        wwMediaLink.appName = "样例商铺";
        wwMediaLink.appId = appId;
        wwMediaLink.agentId = agentId;

        return wwApi.sendMessage(wwMediaLink);
    }

    /**
     * 分享小程序
     *
     * @param schema      打开应用内页面
     * @param username    小程序原始 id
     * @param description 描述
     * @param path        小程序页面路径
     * @param hdImageData 预览图数据
     */
    public boolean shareWWMiniProgram(String appId, String agentId, String schema, String username,
                                      String description, String path, byte[] hdImageData, String title) {
        if (!isWwInstalled()) return false;

        WWMediaMiniProgram miniProgram = new WWMediaMiniProgram();

        miniProgram.appPkg = "com.example.mobile";
        miniProgram.appName = "样例商铺";
        miniProgram.appId = appId;
        miniProgram.agentId = agentId;
        miniProgram.schema = schema;
        miniProgram.username = username;
        miniProgram.description = description;
        miniProgram.path = path;
        miniProgram.hdImageData = hdImageData;
        miniProgram.title = title;

        // The response handler is empty, so the outcome of the mini-program share is ignored; the
        // return value only reflects whether the message was sent.
        return wwApi.sendMessage(miniProgram, new IWWAPIEventHandler() {
            @Override
            public void handleResp(BaseMessage baseMessage) {

            }
        });
    }

    /**
     * 分享小程序到微信
     *
     * @param title           标题
     * @param description     描述
     * @param thumbUrl        网络缩略图地址
     * @param hdImageData     自定义缩略图
     * @param wxShare         分享至朋友圈 / 好友
     * @param webpageUrl      低版本网页链接
     * @param reqType         小程序版本类型
     * @param userName        小程序原始id
     * @param path            小程序页面路径
     * @param withShareTicket 是否需要分享ticket
     */
    public boolean shareMiniProgram(Context context, String title, String description, String thumbUrl,
                                    Bitmap hdImageData, @NonNull WXShare wxShare, String webpageUrl,
                                    int reqType, String userName, String path, boolean withShareTicket) {
        // Unlike the other WeChat shares, this method does not check that WeChat is installed or
        // supported before sending.
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webpageUrl; // 兼容低版本的网页链接
        // Defaults to 0. Only reqType 1 or 2 overrides it, so any other value, e.g. 7, silently
        // shares type 0 where launchWeChatMiniProgram would refuse.
        miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
        if (reqType == 1) {
            miniProgramObj.miniprogramType = 1;
        } else if (reqType == 2) {
            miniProgramObj.miniprogramType = 2;
        }
        miniProgramObj.userName = userName;         // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径；
        miniProgramObj.withShareTicket = withShareTicket;   //是否需要分享ticket

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = description;               // 小程序消息desc

        // Thumbnail source, in priority order: the given bitmap at up to 128 KB (and that bitmap
        // is recycled), then a network image at full size later cut to 32 KB, then the app icon at
        // 32 KB.
        if (hdImageData != null) {
            msg.thumbData = Util.bmpToByteArray(hdImageData, 128);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransaction("miniProgram");
            req.message = msg;
            req.scene = wxShare.getType();

            return wxApi.sendReq(req);
        } else if (!TextUtils.isEmpty(thumbUrl)) {
            LoadImageTask task = new LoadImageTask(context, thumbUrl, msg, wxShare,
                    "miniProgram", null);
            task.execute();
            return true;
        } else {
            Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);

            byte[] thumbData = Util.bmpToByteArray(logo, 32);
            if (thumbData == null) return false;
            msg.thumbData = thumbData;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransaction("miniProgram");
            req.message = msg;
            req.scene = wxShare.getType();

            return wxApi.sendReq(req);
        }

    }

    /**
     * 加载网络图片，并且分享
     */
    public static class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Held weakly so a pending task does not keep a closed screen alive; if the context is
         * gone, nothing is loaded or sent.
         */
        public final WeakReference<Context> contextRef;
        public final String imageUrl;
        public final WXMediaMessage message;
        public final WXShare wxShare;
        public final String transactionSeed;
        /**
         * Null means the image is loaded at its original size; otherwise it is resized to a
         * thumbSize square before compression.
         */
        public final Integer thumbSize;

        public LoadImageTask(Context context, String imageUrl, WXMediaMessage message, @NonNull WXShare wxShare,
                             String transactionSeed, @Nullable Integer thumbSize) {
            this.contextRef = new WeakReference<>(context);
            this.imageUrl = imageUrl;
            this.message = message;
            this.wxShare = wxShare;
            this.transactionSeed = transactionSeed;
            this.thumbSize = thumbSize;
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            // Runs off the main thread; Picasso's blocking get downloads the image. An IOException
            // is logged and gives null.
            try {
                if (contextRef.get() == null) {
                    return null;
                } else {
                    if (thumbSize != null) {
                        return Picasso.with(contextRef.get()).load(imageUrl)
                                .resize(thumbSize, thumbSize).get();
                    } else {
                        return Picasso.with(contextRef.get()).load(imageUrl).get();
                    }

                }
            } catch (IOException e) {
                if (e.getMessage() != null) {
                    Log.e("ShareUtils", e.getMessage());
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap data) {
            // Sends only when an image was loaded and compressed to at most 32 KB; otherwise the
            // share is dropped without notice, and the result of sendReq is ignored.
            if (data != null) {
                byte[] thumbData = Util.bmpToByteArray(data, 32);
                if (thumbData == null) return;
                message.thumbData = thumbData;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = transactionIdOf(transactionSeed);
                req.message = message;
                req.scene = wxShare.getType();

                getWxApi().sendReq(req);

            }
        }
    }

    /**
     * 将本地的文件路径转成微信可识别的路径
     */
    public static String getFileUri(Context context, File file) {
        // Returns null for a null or missing file; otherwise the URI comes from the app's
        // FileProvider, whose authority is the package name plus ".provider".
        if (file != null && file.exists()) {
            Uri uri = FileProvider.getUriForFile(context, "com.priritor.mobile".concat(".provider"), file);
            // WeChat runs as another app, so it is granted read access to the content URI; without
            // this it could not open the file.
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        }
        return null;
    }
}
