/*
 * Runs the page's scan calls through the real chain of screens: AppHost issues the call, Scan
 * builds PermissionActivity and then CameraActivity from the intents each one starts, and
 * results() walks the result back in reverse order to the pending call. Before each test, host()
 * grants camera and storage and registers binders for both recognition services so their binds
 * succeed, and a test can register a different binder afterwards. Gallery tests encode a barcode
 * into a PNG in the cache, serve it through the content resolver and answer the screen's pick.
 * Camera tests push an NV21 frame into the shadow camera's preview callback.
 */
package com.priritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;
import com.luck.picture.lib.utils.DoubleUtils;
import com.renvovia.plugins.barcodescanner.HuaweiScanActivity;
import com.telnero.activity.CameraActivity;
import com.telnero.activity.PermissionActivity;
import com.telnero.activity.PicCarNoRecogActivity;
import com.telnero.activity.PicQrCodeRecogActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scanning from the page: newScanActivity / scanActivity / vinScanActivity (PermissionActivity ->
 * com.telnero CameraActivity), scanBarCodeActivity (HuaweiScanActivity) and carNo_ocr_level.
 * The host's part: camera permission granted, the OCR engines' bound services registered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowGalleryBitmap.class, ShadowYuvJpeg.class})
public class ScanTest {
    private Application app;

    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        engine(com.kernal.plateid.RecogService.class, new com.kernal.plateid.RecogService().onBind(null));
        engine(kernal.idcard.android.RecogService.class, new kernal.idcard.android.RecogService().onBind(null));
    }

    /** An engine's bound service, as the device runs it. */
    private void engine(Class<? extends android.app.Service> service, android.os.IBinder binder) {
        // Registered per intent, so each service class gets its own binder; the threshold test
        // registers again for the plate service to capture the configuration it receives.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    /** The page's call through PermissionActivity to the camera screen. */
    private class Scan {
        /**
         * Each Scan starts its own MainActivity, so two Scans in one test keep separate pending
         * calls.
         */
        final MainActivity main = AppHost.startMain();
        final AppHost.Call call;
        final PermissionActivity permission;
        final CameraActivity camera;

        Scan(String key, String args) {
            call = AppHost.exec(main, "call", key, args);
            call.results();
            permission = next(main, PermissionActivity.class);
            // The camera screen is started by PermissionActivity, not by main, so it is taken from
            // permission's started intents.
            camera = next(permission, CameraActivity.class);
        }

        /** The camera screen's result back through PermissionActivity to the page. */
        List<AppHost.Result> results() {
            // Order matters: the camera's result reaches permission, which must then finish itself
            // before its own result reaches main.
            waitFinishing(camera);
            relay(camera, permission);
            assertTrue(permission.isFinishing());
            relay(permission, main);
            return call.results();
        }

        /** The camera starts and delivers one preview frame, as the surface does on a device. */
        void frame(byte[] nv21) {
            // surfaceCreated comes first, since the preview callback goes through the camera
            // object the screen holds afterwards.
            camera.surfaceCreated(camera.surfaceHolder);
            shadowOf(camera.camera).invokePreviewCallback(nv21);
        }
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes from's next started-for-result intent, checks its class and builds the activity
        // through setup, so it is created, started and resumed.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void relay(Activity from, Activity to) {
        // from's own starting intent is passed as the request, so that to matches the result to
        // the request it made.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void waitFinishing(Activity activity) {
        // Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 s, because the
        // finish can be posted after the looper goes idle; the last idle runs anything posted
        // during the final sleep.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait without the final assert.
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A picked picture: the gallery answers request 44 / the pick with its file Uri. */
    private static void pick(Activity screen, Uri picture) {
        // The screen's next started-for-result intent is the chooser; answering it with RESULT_OK
        // and the file Uri as data plays the gallery.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private Uri picture(String text, BarcodeFormat format, int width, int height) throws Exception {
        // The matrix may come back larger than requested, so the bitmap takes the matrix's own
        // width and height.
        BitMatrix m = new MultiFormatWriter().encode(text, format, width, height);
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Set modules become opaque black, all others opaque white.
                bitmap.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // nanoTime keeps file names distinct when one test makes several pictures.
        File file = new File(app.getCacheDir(), "code" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);
        // The gallery's side: the picture's bytes behind its Uri.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                // A new stream for each open, so the Uri can be read more than once.
                return new java.io.FileInputStream(file);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** An NV21 camera frame of the preview size showing a QR code on white. */
    private static byte[] qrFrame(CameraActivity camera, String text) throws Exception {
        int w = camera.previewSize.width;
        int h = camera.previewSize.height;
        // The code covers three quarters of the shorter side, centred: a 640×480 preview gives
        // side 360 with offsets 140 and 60.
        int side = Math.min(w, h) * 3 / 4;
        BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full luma plane followed by interleaved chroma over half the rows, hence
        // w*h*3/2 bytes; the fill leaves chroma at a neutral 128 and the loop writes luma only, 0
        // for dark modules and 255 elsewhere.
        byte[] nv21 = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int mx = x - (w - side) / 2;
                int my = y - (h - side) / 2;
                boolean dark = mx >= 0 && my >= 0 && mx < side && my < side && m.get(mx, my);
                nv21[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    private static JSONObject ok(List<AppHost.Result> results) throws Exception {
        assertEquals(1, results.size());
        // The result itself is the failure message, so a wrong answer shows up in the test output.
        assertTrue(results.get(0).toString(), results.get(0).ok);
        return new JSONObject(results.get(0).payload);
    }

    private static JSONObject error(List<AppHost.Result> results) throws Exception {
        assertEquals(1, results.size());
        assertFalse(results.get(0).ok);
        return new JSONObject(results.get(0).payload);
    }

    @Test
    public void selectButtonReturnsItsTypeAndIndex() throws Exception {
        Scan scan = new Scan("newScanActivity",
                "{\"scanType\":19,\"showScanButtons\":[{\"scanType\":19,\"buttonContents\":[\"无牌车\",\"临时牌\"]}]}");
        // Button 2 carries the second content and reports selectButton 2, so the index counts from
        // 1.
        scan.camera.findViewById(com.kernal.smartvision.R.id.bt_select_carNo2).performClick();
        JSONObject result = ok(scan.results());
        assertEquals(19, result.getInt("typeId"));
        assertEquals(2, result.getInt("selectButton"));

        // A page that lists more contents than the screen's four buttons: the four show.
        Scan five = new Scan("newScanActivity",
                "{\"scanType\":19,\"showScanTypes\":\"19\",\"showScanButtons\":[{\"scanType\":19,\"buttonContents\":[\"a\",\"b\",\"c\",\"d\",\"e\"]}]}");
        android.widget.Button fourth = five.camera.findViewById(com.kernal.smartvision.R.id.bt_select_carNo4);
        assertEquals("d", fourth.getText().toString());
    }

    @Test
    public void plateScanStopsAtTheEngineLicenceRefusal() throws Exception {
        Scan scan = new Scan("scanActivity", "{\"scanType\":19}");
        // The refusal toast is already shown during setup, before any frame arrives.
        assertEquals("错误码：" + com.kernal.plateid.RecogService.AUTH_REFUSED, ShadowToast.getTextOfLatestToast());
        // After one empty frame the screen finishes with the refusal, code 37, which travels back
        // through PermissionActivity.
        scan.frame(new byte[0]);
        JSONObject error = error(scan.results());
        assertEquals(37, error.getInt("code"));
        assertEquals("识别初始化失败，错误码：" + com.kernal.plateid.RecogService.AUTH_REFUSED, error.getString("msg"));
    }

    @Test
    public void licenceScanReportsTheAuthorityRefusal() throws Exception {
        Scan scan = new Scan("newScanActivity", "{\"scanType\":6}");
        scan.frame(new byte[0]);
        JSONObject error = error(scan.results());
        assertEquals(37, error.getInt("code"));
        assertEquals("授权失败，错误码：" + kernal.idcard.android.RecogService.AUTH_REFUSED, error.getString("msg"));
    }

    @Test
    public void vinScanShowsTheRefusalAndBackCancels() throws Exception {
        Scan scan = new Scan("vinScanActivity", "{\"scanType\":20}");
        assertTrue(ShadowToast.showedToast("错误码：" + com.telnero.vin.VINAPI.AUTH_REFUSED));
        assertTrue(ShadowToast.showedToast("授权文件不存在：YOUR_LICENSE_ID.lic"));
        scan.frame(new byte[0]);
        // Back after the frame answers code 0, the same answer the broken-arguments test gets.
        scan.camera.findViewById(com.kernal.smartvision.R.id.iv_camera_back).performClick();
        JSONObject error = error(scan.results());
        assertEquals(0, error.getInt("code"));
        assertEquals("已取消", error.getString("msg"));
    }

    @Test
    public void emptyOrBrokenArgsCancelTheScan() throws Exception {
        // An empty string and a JSON object cut off after its first member both show the same
        // toast and cancel with code 0.
        for (String args : new String[]{"", "{\"scanType\":21,"}) {
            Scan scan = new Scan("newScanActivity", args);
            assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
            JSONObject error = error(scan.results());
            assertEquals(0, error.getInt("code"));
            assertEquals("已取消", error.getString("msg"));
        }
    }

    @Test
    public void qrCodeFromTheCameraFrameIsDecoded() throws Exception {
        Scan scan = new Scan("newScanActivity", "{\"scanType\":21}");
        scan.camera.surfaceCreated(scan.camera.surfaceHolder);
        // The frame is built after surfaceCreated and sized from the screen's preview size.
        shadowOf(scan.camera.camera).invokePreviewCallback(qrFrame(scan.camera, "F6-QR-0001"));
        JSONObject result = ok(scan.results());
        assertEquals(21, result.getInt("typeId"));
        assertEquals("F6-QR-0001", result.getString("text"));
        // cancelled is a boolean here, whereas the bar-code screen reports it as 0 or 1.
        assertFalse(result.getBoolean("cancelled"));
    }

    @Test
    public void typeBarWithoutShowScanTypesSwitchesTheScan() throws Exception {
        Scan scan = new Scan("newScanActivity", "{\"scanType\":19}");
        // Tapping the QR entry switches a plate scan to type 21 when the page gave no
        // showScanTypes.
        scan.camera.findViewById(com.kernal.smartvision.R.id.layout_qrcode).performClick();
        scan.camera.surfaceCreated(scan.camera.surfaceHolder);
        shadowOf(scan.camera.camera).invokePreviewCallback(qrFrame(scan.camera, "F6-QR-0002"));
        JSONObject result = ok(scan.results());
        assertEquals(21, result.getInt("typeId"));
        assertEquals("F6-QR-0002", result.getString("text"));
    }

    @Test
    public void expressCodeFromAGalleryPictureIsDecoded() throws Exception {
        // With newAlbum false the pick goes through PicQrCodeRecogActivity and the system chooser;
        // the picture is a 600×200 CODE_128.
        Scan scan = new Scan("newScanActivity", "{\"scanType\":24,\"newAlbum\":false}");
        scan.camera.photoPickText.performClick();
        PicQrCodeRecogActivity pic = next(scan.camera, PicQrCodeRecogActivity.class);
        pick(pic, picture("SF1234567890", BarcodeFormat.CODE_128, 600, 200));
        waitFinishing(pic);
        relay(pic, scan.camera);
        JSONObject result = ok(scan.results());
        assertEquals(24, result.getInt("typeId"));
        assertEquals("SF1234567890", result.getString("text"));
    }

    /** A gallery picture through the Pic screen; a refusal comes back as a toast and the camera stays. */
    private String pictureRefused(int scanType, Class<? extends Activity> picScreen) throws Exception {
        Scan scan = new Scan("newScanActivity", "{\"scanType\":" + scanType + ",\"newAlbum\":false}");
        scan.camera.photoPickText.performClick();
        // The pick control stays disabled while the picture screen runs.
        assertFalse(scan.camera.photoPickText.isEnabled());
        Activity pic = next(scan.camera, picScreen);
        pick(pic, picture("LSVAU2180N2183294", BarcodeFormat.QR_CODE, 200, 200));
        waitFinishing(pic);
        assertEquals(33, shadowOf(pic).getResultCode());
        relay(pic, scan.camera);
        assertFalse(scan.camera.isFinishing());
        assertTrue(scan.camera.photoPickText.isEnabled());
        assertTrue(scan.call.results().isEmpty());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void galleryPicturesStopAtTheEnginesRefusal() throws Exception {
        // For the plate screen the toast only has to contain the refusal code.
        assertTrue(pictureRefused(19, PicCarNoRecogActivity.class).contains(String.valueOf(com.kernal.plateid.RecogService.AUTH_REFUSED)));
        assertEquals("授权失败，错误码：" + kernal.idcard.android.RecogService.AUTH_REFUSED,
                pictureRefused(6, com.telnero.activity.VehicleLicenseMainActivity.class));
        assertEquals("识别失败，请重新识别", pictureRefused(20, com.telnero.activity.PicVinRecogActivity.class));
    }

    @Test
    public void platePictureBeforeTheEngineConnectsIsAnsweredAndTheEngineReleased() throws Exception {
        Scan scan = new Scan("newScanActivity", "{\"scanType\":19,\"newAlbum\":false}");
        scan.camera.photoPickText.performClick();
        // Only create() runs here, unlike next(), so the screen is neither started nor resumed.
        ActivityController<PicCarNoRecogActivity> screen = Robolectric.buildActivity(
                PicCarNoRecogActivity.class, shadowOf(scan.camera).getNextStartedActivityForResult().intent).create();
        // The gallery answers before the main thread delivers the engine's connection.
        pick(screen.get(), picture("LSVAU2180N2183294", BarcodeFormat.QR_CODE, 200, 200));
        waitFinishing(screen.get());
        assertEquals(33, shadowOf(screen.get()).getResultCode());
        screen.destroy();
        // After destroy, the screen's recogConn is among the connections the app has unbound.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(screen.get().recogConn));
    }

    @Test
    public void albumPictureOfAnotherFormatIsReportedAsNotRead() throws Exception {
        Scan scan = new Scan("newScanActivity", "{\"scanType\":21,\"newAlbum\":true}");
        // PictureSelector drops a start within 600 ms of its last one.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // Zeroing lastClickTime and moving the main looper's clock on by a second keeps the pick
        // outside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scan.camera.photoPickText.performClick();
        Activity pic = next(scan.camera, PicQrCodeRecogActivity.class);
        // The photo picker's listener is called directly with one GIF entry at a cache path this
        // test never writes.
        PhotoPickerTest.gallery().onResultCallListener.onResult(new ArrayList<>(Collections.singletonList(
                PhotoPickerTest.media(new File(app.getCacheDir(), "code.gif").getPath(), "image/gif"))));
        waitFinishing(pic);
        relay(pic, scan.camera);
        assertEquals("图片获取错误", ShadowToast.getTextOfLatestToast());
        // The page gets no result; only the toast reports the failure.
        assertTrue(scan.call.results().isEmpty());
    }

    @Test
    public void barCodeScreenDecodesAGalleryPictureAndBackCancels() throws Exception {
        MainActivity main = AppHost.startMain();
        AppHost.Call call = AppHost.exec(main, "call", "scanBarCodeActivity", "{}");
        call.results();
        HuaweiScanActivity scan = next(main, HuaweiScanActivity.class);
        scan.findViewById(R.id.h_photo_pick_iv).performClick();
        pick(scan, picture("https://m.example/qr", BarcodeFormat.QR_CODE, 300, 300));
        // The bar-code screen decodes during the pick itself and is already finishing, so no wait
        // is needed.
        assertTrue(scan.isFinishing());
        relay(scan, main);
        JSONObject result = ok(call.results());
        assertEquals("https://m.example/qr", result.getString("text"));
        assertEquals("QR_CODE", result.getString("format"));
        assertEquals(0, result.getInt("cancelled"));

        AppHost.Call again = AppHost.exec(main, "call", "scanBarCodeActivity", "{}");
        again.results();
        HuaweiScanActivity second = next(main, HuaweiScanActivity.class);
        // Back returns a successful result with cancelled 1, not an error.
        second.findViewById(R.id.h_back_img).performClick();
        relay(second, main);
        assertEquals(1, ok(again.results()).getInt("cancelled"));
    }

    @Test
    public void carNoOcrLevelStoresTheThresholdsThePlateScannerApplies() throws Exception {
        // A one-element array lets the anonymous binder record the configuration it is given.
        com.kernal.plateid.PlateCfgParameter[] applied = new com.kernal.plateid.PlateCfgParameter[1];
        // Replaces the plate engine binder registered in host() with one that captures each
        // setRecogArgu configuration.
        engine(com.kernal.plateid.RecogService.class, new com.kernal.plateid.RecogService().new MyBinder() {
            @Override
            public void setRecogArgu(com.kernal.plateid.PlateCfgParameter cfg, int imageformat) {
                applied[0] = cfg;
            }
        });
        MainActivity main = AppHost.startMain();
        // Level 4 is stored as three values: 7, 5 and 3.
        AppHost.exec(main, "service", "configService.setItem", "{\"key\":\"carNo_ocr_level\",\"text\":\"4\"}").results();
        SharedPreferences sp = app.getSharedPreferences("f6-mobile", Context.MODE_PRIVATE);
        assertEquals("7", sp.getString("carNo_ocr_th", null));
        assertEquals("5", sp.getString("carNo_ocr_plateLocate_th", null));
        assertEquals("3", sp.getString("carNo_multi_check_count", null));
        // The plate scanner sets the engine up again after a refused gallery picture.
        pictureRefused(19, PicCarNoRecogActivity.class);
        // The captured configuration carries the stored values as ints.
        assertEquals(7, applied[0].nOCR_Th);
        assertEquals(5, applied[0].nPlateLocate_Th);
    }
}
