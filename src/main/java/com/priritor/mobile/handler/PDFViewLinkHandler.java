/*
 * Handles taps on links inside a PDFView. A link that carries a URI opens either a nested
 * PDFViewActivity or an external app, and a link without one jumps to its destination page. For
 * the nested viewer, the double-tap flag and the current mid and max zoom are passed as a JSON
 * args extra, so the new screen behaves like this one.
 */
package com.priritor.mobile.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.business.librarypublic.utils.ToastUtil;
import com.priritor.mobile.activity.PDFViewActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;

import org.json.JSONException;

public class PDFViewLinkHandler implements LinkHandler {
    public static final String TAG = "PDFViewLinkHandler";
    public PDFView pdfView;
    public boolean inlinePdfEnabled;
    public boolean doubleTapEnabled;
    public PDFViewLinkHandler(PDFView pdfView, boolean inlinePdfEnabled, boolean doubleTapEnabled) {
        this.pdfView = pdfView;
        this.inlinePdfEnabled = inlinePdfEnabled;
        this.doubleTapEnabled = doubleTapEnabled;
    }

    @Override
    public void handleLinkEvent(LinkTapEvent event) {
        String uri = event.getLink().getUri();
        Integer page = event.getLink().getDestPageIdx();

        // The URI takes priority over the page. A null or empty URI with a null page does nothing.
        // The inline path needs all three tests: the URI starts with http (so https also passes),
        // ends with .pdf, and inlinePdfEnabled is true. For example, a PDF URL with a query string
        // after .pdf fails the suffix test and goes to an external app.
        if (uri != null && !uri.isEmpty()) {
            if (uri.startsWith("http") && uri.endsWith(".pdf") && inlinePdfEnabled) {
                try {
                    openPdfInline(uri);
                } catch (JSONException e) {
                    ToastUtil.shortToast(pdfView.getContext(), "链接无法打开: " + uri);
                    Log.e(TAG, "handleLinkEvent error: ", e);
                }
            } else {
                openExternalUri(uri);
            }
        } else if (page != null) {
            jumpToPage(page);
        }
    }

    public final void jumpToPage(int page) {
        pdfView.jumpTo(page);
    }


    /**
     * The args keys url, isInlinePdf, enableDoubleTap, midZoom and maxZoom are what
     * PDFViewActivity is handed. isInlinePdf is always true here.
     */
    public final void openPdfInline(String uri) throws JSONException {
        Context context = pdfView.getContext();

        Intent intent = new Intent(context, PDFViewActivity.class);
        JSONObject argsJson = new JSONObject();
        argsJson.put("url", uri);
        argsJson.put("isInlinePdf", true);
        argsJson.put("enableDoubleTap", doubleTapEnabled);
        argsJson.put("midZoom", pdfView.getMidZoom());
        argsJson.put("maxZoom", pdfView.getMaxZoom());
        String args = JSON.toJSONString(argsJson);
        intent.putExtra("args", args);
        Log.i(TAG, "handlePdf args: " + args);

        context.startActivity(intent);
    }

    public final void openExternalUri(String uri) {
        Uri pdfUri = Uri.parse(uri);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, pdfUri);
        Context context = pdfView.getContext();

        // resolveActivity returns null when no installed app handles the URI. The intent is
        // started only when a handler exists; otherwise it is logged and dropped rather than
        // failing.
        if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browserIntent);
        } else {
            Log.w(TAG, "No activity found for URI: " + uri);
        }
    }
}
