/*
 * Downloads a PDF named by a JSON "args" intent extra into the app cache and shows it in a
 * PDFView, finishing with a message when the arguments or the download fail. onCreate parses the
 * arguments into the view fields, then calls downloadPdf; the download's success callback calls
 * onPdfDownloaded, which calls showPdf. The progress dialog and the download handle are shared
 * between the download callbacks and onDestroy. While reading, onPageChanged keeps defaultPage
 * equal to the current page and puts the page count in the title.
 */
package com.priritor.mobile.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.business.librarypublic.utils.ToastUtil;
import com.priritor.mobile.R;
import com.priritor.mobile.handler.PDFViewLinkHandler;
import com.priritor.mobile.utils.DialogUtil;
import com.priritor.mobile.utils.FileUtil;
import com.priritor.mobile.utils.LogUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as its own listener for page changes, load completion and page errors, so showPdf passes
 * "this" to the viewer builder.
 */
public class PDFViewActivity extends AppCompatActivity implements
        OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    public static final String logTag = PDFViewActivity.class.getSimpleName();

    public PDFView pdfView;
    public String fileName;

    /**
     * Viewer options read from the JSON arguments in onCreate; they must be set before downloadPdf
     * runs, because showPdf reads them only once the file arrives.
     */
    public boolean isInlinePdf;
    public boolean enableDoubleTap;
    public float midZoom;
    public float maxZoom;
    /**
     * Zero-based page index; it holds the opening page and is then overwritten on every page
     * change.
     */
    public Integer defaultPage = 0;
    /**
     * Set by downloadPdf and cancelled in onDestroy; it stays null if the arguments are rejected.
     */
    public Callback.Cancelable download;
    /**
     * Created only in the onWaiting callback, so the other download callbacks assume it has
     * already run.
     */
    public ProgressDialog progressDialog;

    /**
     * Static so the anonymous dialog listener inside downloadPdf can finish the activity through a
     * plain reference.
     */
    public static void finishWithMessage(PDFViewActivity activity, String message) {
        activity.setResultAndFinish(message);
    }

    /**
     * Opens the file at defaultPage, scrolling vertically with 10 dp between pages, with links
     * sent to PDFViewLinkHandler under the inline and double-tap options.
     */
    public final void showPdf(File file) {
        pdfView.fromFile(file)
                .defaultPage(defaultPage)
                .swipeHorizontal(false)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .enableDoubletap(enableDoubleTap)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10) // in dp
                .onPageError(this)
                .linkHandler(new PDFViewLinkHandler(pdfView, isInlinePdf, enableDoubleTap))
                .load();
        // Zoom limits are applied to the view right after load() is called, using the values
        // parsed from the arguments.
        pdfView.setMidZoom(midZoom);
        pdfView.setMaxZoom(maxZoom);
    }

    public final void downloadPdf(String url, final Context context) {
        // The saved file name is the last path segment of the URL, for example ".../docs/a.pdf"
        // gives "a.pdf".
        final String[] address = url.split("/");
        String name;
        if (address != null && address.length > 0) {
            name = address[address.length - 1];
        } else {
            name = SystemClock.currentThreadTimeMillis() + ".pdf";
        }

        RequestParams params = new RequestParams(url);
        // The pdf folder in the cache is cleared before each request, so only the newest download
        // is kept there.
        FileUtil.deleteFile(context.getCacheDir() + "/pdf/");
        //设置文件保存的完整路径
        params.setSaveFilePath(context.getCacheDir() + "/pdf/" + name);
        // Cache size and max age are both zero, so the request does not use the HTTP cache.
        params.setCacheSize(0);
        //是否自动根据头信息命名文件（会在下载完成后自动根据文件头信息重命名）
        params.setAutoRename(false);
        params.setCacheMaxAge(0);
        download = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // The dialog is dismissed before the file is shown; errors follow the same
                // dismiss-first order.
                progressDialog.dismiss();
                onPdfDownloaded(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                // The dialog is not cancelable, so the user can only leave through the button,
                // which finishes with a failure message.
                DialogUtil.createNormalDialog(context, "提示",
                        "文件下载失败，请检查网络连接或者稍后再试。", "确定", new DialogInterface.OnClickListener() {
                            @SensorsDataInstrumented
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finishWithMessage(PDFViewActivity.this, "下载失败");
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        }).setCancelable(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {
                // Builds the dialog the later callbacks use; onStarted and onLoading only change
                // its title and values.
                progressDialog = DialogUtil.createProgressDialog(context);
            }

            @Override
            public void onStarted() {
                progressDialog.setTitle("文件加载中");
            }

            //下载进度回调
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Sizes are in bytes; the text shows megabytes with two decimals, for example
                // 1572864 of 3145728 bytes shows "1.50M/3.00M".
                progressDialog.setMax((int) total);
                progressDialog.setProgress((int) current);
                progressDialog.setProgressNumberFormat(String.format(Locale.CHINA, "%.2fM/%.2fM",
                        current / 1024f / 1024f, total / 1024f / 1024f));
            }
        });
    }

    //下载成功
    public void onPdfDownloaded(File pdfFile) {
        showPdf(pdfFile);
        // The name is stored before any page change, because onPageChanged builds the title from
        // it.
        fileName = pdfFile.getName();
        setTitle(fileName);
    }

    /**
     * Every early exit returns RESULT_CANCELED with the message in the "result" extra, whether the
     * cause is bad arguments or a failed download.
     */
    public final void setResultAndFinish(String result) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", result);
        this.setResult(RESULT_CANCELED, resultIntent);
        this.finish();
    }

    @Override
    public void loadComplete(int nbPages) {
        pdfView.getDocumentMeta();

        printBookmarksTree(pdfView.getTableOfContents(), "-");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Portrait shows the action bar and leaves full screen; any other orientation hides
            // the bar and goes full screen.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait
                actionBar.show();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // In landscape
                actionBar.hide();
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);

        pdfView = (PDFView) findViewById(R.id.pdfView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String args = getIntent().getStringExtra("args");
        LogUtils.i(logTag, "pdf viewer args: " + args);
        // A missing or empty argument string ends the activity before any download starts.
        if (args == null || args.isEmpty()) {
            ToastUtil.shortToast(this, "参数错误，无法打开");
            setResultAndFinish("参数错误，无法打开");
            return;
        }

        String url;
        try {
            JSONObject jObject = new JSONObject(args);
            // "url" is required: if it is missing, getString throws and the catch block below ends
            // the activity.
            url = jObject.getString("url");
            isInlinePdf = jObject.optBoolean("isInlinePdf", false);
            enableDoubleTap = jObject.optBoolean("enableDoubleTap", true);
            midZoom = (float) jObject.optDouble("midZoom", 1.75);
            maxZoom = (float) jObject.optDouble("maxZoom", 3.0);
            // "page" is one-based in the arguments and defaults to 1, so page 1 becomes index 0
            // and page 5 becomes index 4.
            defaultPage = jObject.optInt("page", 1) - 1;

            LogUtils.i(logTag, "inline pdf flag: " + isInlinePdf);
            LogUtils.i(logTag, "midZoom: " + midZoom);
            LogUtils.i(logTag, "maxZoom: " + maxZoom);
        } catch (JSONException e) {
            ToastUtil.shortToast(this, "参数错误，无法打开");
            setResultAndFinish("参数错误，无法打开");
            LogUtils.w(logTag, "pdf viewer args wrong: " + args);
            return;
        }

        downloadPdf(url, this);
    }


    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow finishes directly; both paths report the item to the tracking helper before
        // returning.
        if (item.getItemId() == android.R.id.home) {
            finish();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

    @Override
    public void onDestroy() {
        // Leaving the screen cancels a running download and closes its progress dialog.
        if (download != null) download.cancel();
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Keeps the current page so a later showPdf reopens there; the title shows it one-based,
        // for example index 2 of 10 gives "a.pdf 3 / 10".
        defaultPage = page;
        setTitle(String.format("%s %s / %s", fileName, page + 1, pageCount));
    }

    @Override
    public void onPageError(int page, Throwable t) {
    }

    /**
     * Walks the outline depth-first, adding one dash to the separator at each nested level.
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {
            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }
}
