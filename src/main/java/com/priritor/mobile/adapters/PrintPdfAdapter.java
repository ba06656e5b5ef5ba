/*
 * Hands an existing PDF file to the Android print framework and reports the result to a Cordova
 * callback. The framework calls onLayout first, which opens the file with PdfRenderer to count its
 * pages and publishes that count under the job name. onWrite then copies the file's bytes
 * unchanged into the destination the framework supplies. Both steps check the cancellation signal
 * first and, when it is set, send the localized cancel string to Cordova as an error.
 */
package com.priritor.mobile.adapters;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import com.priritor.mobile.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;

/**
 * Print pdf file adapter
 */
public class PrintPdfAdapter extends PrintDocumentAdapter {

    public final Context context;
    public final String logTag = "printPdf";
    public final String jobName;
    public final String filePath;
    /**
     * Receives success once the write completes, or an error on cancellation or I/O failure.
     */
    public final CallbackContext callbackContext;
    /**
     * Shared between layout passes and starts at 1, so it keeps that value if the file cannot be
     * opened on the first layout.
     */
    public int pageCount = 1;

    /**
     * Constructor
     *
     * @param context         The context.
     * @param filePath        Path of the pdf file
     * @param jobName         The name of the printed document.
     * @param callbackContext For returning the status to cordova
     */
    public PrintPdfAdapter(Context context, String filePath, String jobName, CallbackContext callbackContext) {
        this.context = context;
        this.filePath = filePath;
        this.jobName = jobName;
        this.callbackContext = callbackContext;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {

        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            callbackContext.error(context.getString(R.string.cancel));
            return;
        }

        // Calculate page count
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(
                    new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);

            if (pfd != null) {
                pageCount = new PdfRenderer(pfd).getPageCount();
            }
        } catch (IOException e) {
            callbackContext.error(e.getLocalizedMessage());
            Log.e(logTag, "onLayout: ", e);
        }

        // A PDF with no pages gives zero here, which fails the layout instead of publishing an
        // empty document.
        if (pageCount > 0) {
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pageCount)
                    .build();
            // Passing true reports the layout as changed, so the framework asks for a new write.
            callback.onLayoutFinished(info, true);
        } else {
            callback.onLayoutFailed("Page count is zero.");
        }
    }

    /**
     * Write document from saved path to file descriptor
     */
    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {

        if (cancellationSignal.isCanceled()) {
            callback.onWriteCancelled();
            callbackContext.error(context.getString(R.string.cancel));
            return;
        }

        try {
            FileInputStream in = new FileInputStream(filePath);
            FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
            // Copies in 1024-byte chunks, so a 2500-byte file is written as 1024, 1024 and 452
            // bytes before read returns -1.
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buf)) != -1) {
                out.write(buf, 0, bytesRead);
            }
            in.close();
            out.close();
            // The whole file is copied whatever pageRanges asked for, so every page is reported as
            // written.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            callbackContext.success();
        } catch (IOException e) {
            // On failure both the print framework and the Cordova callback are told, each with the
            // exception's message.
            Log.e(logTag, "onWrite: ", e);
            callbackContext.error(e.getLocalizedMessage());
            callback.onWriteFailed(e.getMessage());
        }

    }
}
