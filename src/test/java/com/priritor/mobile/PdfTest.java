/*
 * Drives the page's PDF jobs under Robolectric: a loopback HttpServer serves a small PDF at one
 * path and holds another path's reply on a latch, while the PrintDialog shadow captures the
 * adapter the app hands to PrintManager. Each test starts MainActivity through AppHost, sends the
 * page call with exec, then checks the print adapter's file, the viewer's title and cached file,
 * or the error and cancel paths. setUp must clear the captured adapter because it is static.
 * tearDown releases the latch before stopping the server so that a held handler thread is never
 * left waiting.
 */
package com.priritor.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import com.priritor.mobile.activity.PDFViewActivity;
import com.priritor.mobile.adapters.PrintPdfAdapter;
import com.priritor.mobile.handler.PDFViewLinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.shockwave.pdfium.PdfDocument;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** PDF print (download + system print) and the PDF viewer screen, run from the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PdfTest.PrintDialog.class)
public class PdfTest {
    /**
     * Served by both handlers and compared byte for byte with the printed and cached files; its
     * length also goes into the Content-Length header of each reply.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj <<>> endobj\ntrailer <<>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);

    /** The device's print system: Robolectric has none, so the host takes the job as the dialog would. */
    @Implements(PrintManager.class)
    public static class PrintDialog {
        /**
         * Static because Robolectric creates the shadow instance itself; setUp clears it so a test
         * only sees an adapter its own call produced.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            // No PrintJob is returned; the tests check only the captured adapter.
            return null;
        }
    }

    private HttpServer server;
    private String base;
    private MainActivity main;
    /**
     * Holds the slow.pdf reply; it is counted down only after the viewer is torn down (or in
     * tearDown), so those bytes arrive after the screen is gone.
     */
    private final CountDownLatch slowSent = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back when base is built;
        // a backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/invoice.pdf", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/pdf");
            // The length is given up front, so the client gets a fixed-length body rather than a
            // chunked one.
            exchange.sendResponseHeaders(200, PDF.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PDF);
            }
        });
        server.createContext("/files/slow.pdf", exchange -> {
            try {
                // Waits at most 10 seconds and answers even when the latch times out, so a
                // forgotten latch cannot hang the handler thread.
                slowSent.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // On interrupt the exchange gets no reply at all.
                return;
            }
            exchange.sendResponseHeaders(200, PDF.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PDF);
            } catch (java.io.IOException e) {
                // the viewer has gone
            }
        });
        server.start();
        // The trailing /files/ lets each test append a file name. A name with no context, such as
        // missing.pdf, matches neither prefix and gets the server's 404.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
        // Reset before the app starts, so an adapter captured by an earlier test cannot satisfy
        // this test's instanceof check.
        PrintDialog.adapter = null;
        main = AppHost.startMain();
    }

    @After
    public void tearDown() {
        // Frees any slow.pdf handler still waiting, so that stop(0) can shut the server down at
        // once.
        slowSent.countDown();
        server.stop(0);
    }

    @Test
    public void printPdfDownloadsAndHandsTheFileToThePrintDialogOrReportsTheFailedDownload() throws Exception {
        AppHost.Call call = AppHost.exec(main, "service", "printPdf", "{\"url\":\"" + base + "invoice.pdf\",\"pdfFileName\":\"invoice\"}");
        // Waits for a single reply to the print call; ok marks success.
        assertTrue(call.await(1, 10000).get(0).ok);
        assertTrue(PrintDialog.adapter instanceof PrintPdfAdapter);

        // The adapter's filePath must hold exactly the served bytes, which shows the download had
        // completed before the hand-off to print.
        assertArrayEquals(PDF, Files.readAllBytes(new File(((PrintPdfAdapter) PrintDialog.adapter).filePath).toPath()));

        // missing.pdf has no server context, so the download gets a 404 and the reply carries the
        // app's download error string.
        AppHost.Call missing = AppHost.exec(main, "service", "printPdf", "{\"url\":\"" + base + "missing.pdf\",\"pdfFileName\":\"x\"}");
        AppHost.Result result = missing.await(1, 10000).get(0);
        assertFalse(result.ok);
        assertEquals(main.getString(R.string.pdf_download_error), result.payload);
    }

    @Test
    public void viewerDownloadsTheFileAndShowsItsNameOrClosesAfterTheFailedDownload() throws Exception {
        AppHost.exec(main, "call", "pdfViewerActivity", "{\"url\":\"" + base + "invoice.pdf\",\"isInlinePdf\":true}");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        PDFViewActivity viewer = Robolectric.buildActivity(PDFViewActivity.class, started.intent).setup().get();
        // The download finishes off the main thread, so this polls up to 100 rounds until the
        // screen has stored the file name.
        for (int i = 0; i < 100 && viewer.fileName == null; i++) {
            AppHost.idle(100);
        }
        assertEquals("invoice.pdf", viewer.fileName);
        assertEquals("invoice.pdf", viewer.getSupportActionBar().getTitle().toString());
        // The file is cached under pdf/ in the app cache dir, named by the last segment of its
        // URL.
        assertArrayEquals(PDF, Files.readAllBytes(new File(viewer.getCacheDir(), "pdf/invoice.pdf").toPath()));

        // A tap on an inline .pdf link, given to the handler the screen installs (pdfium renders no page here).
        new PDFViewLinkHandler(viewer.pdfView, viewer.isInlinePdf, viewer.enableDoubleTap).handleLinkEvent(
                new LinkTapEvent(0, 0, 0, 0, new RectF(), new PdfDocument.Link(new RectF(), null, base + "annex.pdf")));
        // The link opens a further PDFViewActivity, with url and isInlinePdf passed through the
        // args JSON extra.
        Intent nested = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), nested.getComponent().getClassName());
        JSONObject args = new JSONObject(nested.getStringExtra("args"));
        assertEquals(base + "annex.pdf", args.getString("url"));
        assertTrue(args.getBoolean("isInlinePdf"));

        // This call sends no isInlinePdf, and its target again returns 404.
        AppHost.exec(main, "call", "pdfViewerActivity", "{\"url\":\"" + base + "missing.pdf\"}");
        started = shadowOf(main).getNextStartedActivityForResult();
        PDFViewActivity failed = Robolectric.buildActivity(PDFViewActivity.class, started.intent).setup().get();
        AlertDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            AppHost.idle(100);
            Dialog latest = ShadowDialog.getLatestDialog();
            // ProgressDialog is itself an AlertDialog, so it is excluded in order to wait for the
            // error alert.
            dialog = latest instanceof AlertDialog && !(latest instanceof ProgressDialog) ? (AlertDialog) latest : null;
        }
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so that the screen reaches finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed.isFinishing());
        // The result intent carries the app's failure text in its result extra.
        assertEquals("下载失败", shadowOf(failed).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void leavingTheViewerDuringTheDownloadCancelsItAndClosesItsDialog() throws Exception {
        // slow.pdf is held by the latch, so the download is still running when the screen is torn
        // down.
        AppHost.exec(main, "call", "pdfViewerActivity", "{\"url\":\"" + base + "slow.pdf\"}");
        ActivityController<PDFViewActivity> viewer = Robolectric.buildActivity(PDFViewActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        Dialog progress = null;
        // Polls until the latest dialog is the progress dialog that the download shows.
        for (int i = 0; i < 100 && !(progress instanceof ProgressDialog); i++) {
            AppHost.idle(100);
            progress = ShadowDialog.getLatestDialog();
        }
        assertTrue(progress.isShowing());

        // Taking the screen through pause, stop and destroy must dismiss the progress dialog.
        viewer.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // Releasing the reply now shows that late bytes are ignored: fileName stays null.
        slowSent.countDown();
        AppHost.idle(1000);
        assertNull(viewer.get().fileName);
    }
}
