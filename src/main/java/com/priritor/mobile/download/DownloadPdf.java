/*
 * Downloads a PDF from a URL into the app's pdf folder through xUtils and reports back through
 * DownloadPdfFileCallback's success and error interfaces. The folder is emptied first, so only the
 * newest download is kept. Callers share one instance from getInstance.
 */
package com.priritor.mobile.download;

import com.priritor.mobile.utils.FileUtil;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadPdf {
    public static volatile DownloadPdf instance;
    public DownloadPdf(){
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to create instance.");
        }
    }
    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static DownloadPdf getInstance(){
        if (instance == null) {
            synchronized (DownloadPdf.class) {
                if (instance == null) {
                    instance = new DownloadPdf();
                }
            }
        }
        return instance;
    }

    public void downloadPdf(String url, DownloadPdfFileCallback.FileCallback callback, DownloadPdfFileCallback.ErrorCallback errorCallback){
        RequestParams params = new RequestParams(url);
        // 清空旧的 PDF 目录，以时间戳命名新文件
        FileUtil.deleteFile(FileUtil.getAppStoragePath() + "/pdf/");
        // The millisecond timestamp gives each download a new name, and setAutoRename lets xUtils
        // pick another name if one still clashes.
        params.setSaveFilePath(FileUtil.getAppStoragePath() + "/pdf/" + System.currentTimeMillis() + ".pdf");
        // 缓存设置
        params.setCacheDirName(FileUtil.getAppStoragePath() + "/cache/");
        params.setCacheSize(0);
        params.setAutoRename(true);
        params.setCacheMaxAge(0);

        // 执行加载
        x.http().get(params, new DownloadPdfFileCallback(callback, errorCallback));
    }
}
