package com.priritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.priritor.mobile.activity.ImageCaptureActivity;
import com.priritor.mobile.activity.OSSPhotoPickerActivity;
import com.priritor.mobile.activity.OSSPhotoPickerV2Activity;
import com.priritor.mobile.activity.PhotoPickerActivity;
import com.priritor.mobile.utils.DialogUtil;
import com.priritor.mobile.utils.ImageUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Issue 6: the picker jobs called from the page (photoPickerActivity with Upyun, base64 and the
 * server count; ossPhotoPickerActivity with its camera; ossPhotoPickerV2Activity with images and
 * compressed video), uploads going to a listener on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoPickerTest.JpegCamera.class)
public class PhotoPickerTest {

    /** Requests the loopback listener got: "METHOD path" and the body. */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    static final List<byte[]> bodies = Collections.synchronizedList(new ArrayList<>());
    static HttpServer server;
    static String base;

    static {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
                String path = exchange.getRequestURI().getPath();
                requests.add(exchange.getRequestMethod() + " " + path);
                bodies.add(body);
                String answer = "";
                if (path.startsWith("/app/photo/getPhotoCount")) answer = "{\"status\":\"ok\",\"detail\":7}";
                if (path.startsWith("/app/photo/savePhotoList")) answer = "{\"status\":\"ok\"}";
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("ETag", "\"0F\"");
                exchange.getResponseHeaders().add("x-oss-request-id", "1");
                exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            });
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The settings a run points at this machine: the app's server (count and save of the
        // photo picker) and Upyun's endpoint.
        System.setProperty("f6car.server", base);
        System.setProperty("upyun.endpoint", base);
        System.setProperty("upyun.bucket", "bkt");
    }

    /** The device camera: a shot delivers a 400x300 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(jpeg(400, 300, Color.BLUE), null);
        }
    }

    /** The device's media store: the pictures in {@link #photos}; inserts get a new file. */
    public static class Media extends ContentProvider {
        static final List<String> photos = new ArrayList<>();
        static final List<String> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (uri.getLastPathSegment().matches("\\d+")) {
                c.addRow(new Object[]{inserted.get(Integer.parseInt(uri.getLastPathSegment()))});
            } else {
                for (String p : photos) c.addRow(new Object[]{p});
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(new File(getContext().getCacheDir(), "shot" + inserted.size() + ".jpg").getAbsolutePath());
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size() - 1));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                return ParcelFileDescriptor.open(new File(inserted.get(Integer.parseInt(uri.getLastPathSegment()))),
                        ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static final String OSS_ARGS = "\"endpoint\":\"%s\",\"bucket\":\"bkt\",\"path\":\"img/\",\"accessKeyId\":\"id\","
            + "\"accessKeySecret\":\"secret\",\"securityToken\":\"token\"";

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        requests.clear();
        bodies.clear();
        Media.photos.clear();
        Media.inserted.clear();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(Media.class, "media");
        for (int i = 0; i < 3; i++) {
            File f = new File(app.getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(jpeg(80, 60, Color.RED));
            }
            Media.photos.add(f.getAbsolutePath());
        }
        main = AppHost.startMain();
    }

    static byte[] jpeg(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The requests (and their bodies) whose "METHOD path" starts with prefix. */
    static List<String> sent(String prefix, List<byte[]> withBodies) {
        List<String> out = new ArrayList<>();
        synchronized (requests) {
            for (int i = 0; i < requests.size(); i++) {
                if (requests.get(i).startsWith(prefix)) {
                    out.add(requests.get(i));
                    if (withBodies != null) withBodies.add(bodies.get(i));
                }
            }
        }
        return out;
    }

    /** The screen the bridge call started, built and set up. */
    <T extends Activity> ShadowActivity.IntentForResult started(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    /** The screen's result goes back to the activity that started it. */
    static void feedBack(Activity from, ShadowActivity.IntentForResult next, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps grid cells (position 0 is the camera cell). */
    static void tap(Activity picker, int... positions) {
        GridView grid = picker.findViewById(R.id.photo_gridview);
        for (int p : positions) grid.getAdapter().getView(p, null, grid).performClick();
    }

    @Test
    public void photoPickerUploadsUpToTheRoomLeftToUpyunAndReturnsThePaths() throws Exception {
        AppHost.Call c = AppHost.exec(main, "call", "photoPickerActivity", "{\"idOwnOrg\":\"org9\",\"maxNum\":3,\"imageCount\":1}");
        ShadowActivity.IntentForResult next = started(main, PhotoPickerActivity.class);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, next.intent).setup().get();
        until(() -> picker.photoAdapter != null);
        assertEquals(4, picker.photoAdapter.getCount());

        tap(picker, 1, 2, 3);
        assertEquals(2, picker.photoAdapter.getmSelectedPhotos().size());
        assertEquals("完成(2/2)", picker.commitButton.getText().toString());
        picker.commitButton.performClick();
        until(picker::isFinishing);
        feedBack(main, next, picker);

        List<AppHost.Result> got = c.await(1, 5000);
        assertTrue(got.get(0).ok);
        String[] urls = got.get(0).payload.split(",");
        assertEquals(2, urls.length);
        assertTrue(urls[0], urls[0].matches("//s1\\.images\\.example/org9/\\d{8}/[0-9a-f-]+\\.jpg"));
        List<byte[]> up = new ArrayList<>();
        List<String> puts = sent("PUT", up);
        assertEquals(2, puts.size());
        assertEquals("PUT /bkt" + urls[1].substring("//s1.images.example".length()), puts.get(1));
        assertNotNull(BitmapFactory.decodeByteArray(up.get(0), 0, up.get(0).length));
    }

    @Test
    public void photoPickerWithSaveToDbUploadsOnlyWhatTheServerCountAllowsThenSaves() throws Exception {
        AppHost.Call c = AppHost.exec(main, "call", "photoPickerActivity",
                "{\"needSaveToDB\":true,\"maintainId\":\"m1\",\"sessionId\":\"s1\",\"idOwnOrg\":\"o\"}");
        ShadowActivity.IntentForResult next = started(main, PhotoPickerActivity.class);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, next.intent).setup().get();
        until(() -> picker.photoAdapter != null);
        tap(picker, 1, 2, 3);
        picker.commitButton.performClick();
        until(picker::isFinishing);
        feedBack(main, next, picker);

        assertEquals("ok", c.await(1, 5000).get(0).payload);
        // 7 already saved of 9: two of the three go up, then the list is saved.
        assertEquals(1, sent("GET /app/photo/getPhotoCountm1", null).size());
        assertEquals(2, sent("PUT /bkt/o/", null).size());
        List<byte[]> save = new ArrayList<>();
        assertEquals(1, sent("POST /app/photo/savePhotoList", save).size());
        String saved = java.net.URLDecoder.decode(new String(save.get(0), StandardCharsets.UTF_8), "UTF-8");
        assertTrue(saved, saved.contains("maintainPkId=m1"));
        assertEquals(2, saved.split("//s1.images.example/o/").length - 1);
    }

    @Test
    public void photoPickerReturnBase64AsksForStorageThenSendsOneResultPerPhotoOnTheKeptCallback() throws Exception {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        AppHost.Call c = AppHost.exec(main, "call", "photoPickerActivity", "{\"returnBase64\":true}");
        TextView message = DialogUtil.currentDialog.findViewById(R.id.message);
        assertTrue(message.getText().toString().contains("手机存储空间"));
        DialogUtil.currentDialog.findViewById(R.id.positiveButton).performClick();
        ShadowActivity.IntentForResult next = started(main, PhotoPickerActivity.class);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, next.intent).setup().get();
        // The picker asks the system; the user allows.
        assertNotNull(shadowOf(picker).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        picker.onRequestPermissionsResult(100, storage, new int[]{0, 0});
        until(() -> picker.photoAdapter != null);
        tap(picker, 1, 3);
        picker.commitButton.performClick();
        until(picker::isFinishing);
        feedBack(main, next, picker);

        List<AppHost.Result> got = c.await(2, 5000);
        assertEquals(2, got.size());
        assertTrue(got.get(0).keep);
        assertFalse(got.get(1).keep);
        JSONObject second = new JSONObject(got.get(1).payload);
        assertEquals(1, second.getInt("currentIndex"));
        assertEquals(2, second.getInt("totalCount"));
        assertEquals("jpeg", second.getString("mimeType"));
        String b64 = second.getString("base64");
        byte[] img = Base64.decode(b64.substring(b64.indexOf(',') + 1), Base64.DEFAULT);
        assertEquals(80, BitmapFactory.decodeByteArray(img, 0, img.length).getWidth());
        assertTrue(sent("PUT", null).isEmpty());
    }

    @Test
    public void ossPickerUploadsToOssAndReturnsTheObjectKeys() throws Exception {
        AppHost.Call c = AppHost.exec(main, "call", "ossPhotoPickerActivity", "{" + String.format(OSS_ARGS, base) + "}");
        ShadowActivity.IntentForResult next = started(main, OSSPhotoPickerActivity.class);
        OSSPhotoPickerActivity picker = Robolectric.buildActivity(OSSPhotoPickerActivity.class, next.intent).setup().get();
        GridView grid = picker.findViewById(R.id.photo_gridview);
        until(() -> grid.getAdapter() != null);
        // Folders panel: the photos' own folder, which has no camera cell.
        picker.findViewById(R.id.floder_name).performClick();
        ListView folders = picker.findViewById(R.id.listview_floder);
        assertEquals(2, folders.getAdapter().getCount());
        folders.performItemClick(null, 1, 1);
        assertEquals("cache", ((TextView) picker.findViewById(R.id.floder_name)).getText().toString());
        assertEquals(3, grid.getAdapter().getCount());
        tap(picker, 2);
        picker.findViewById(R.id.commit).performClick();
        until(picker::isFinishing);
        feedBack(main, next, picker);

        String key = c.await(1, 5000).get(0).payload;
        assertTrue(key, key.matches("img/[0-9a-f-]+\\.jpg"));
        List<String> puts = sent("PUT", null);
        assertEquals(1, puts.size());
        assertTrue(puts.get(0), puts.get(0).endsWith("/" + key));
    }

    @Test
    public void ossPickerCameraShootsThroughImageCaptureCropsToTheRatioAndUploads() throws Exception {
        AppHost.Call c = AppHost.exec(main, "call", "ossPhotoPickerActivity",
                "{\"openCamera\":true,\"hwRatio\":0.5,\"cameraTip\":\"对准车牌\"," + String.format(OSS_ARGS, base) + "}");
        ShadowActivity.IntentForResult next = started(main, OSSPhotoPickerActivity.class);
        OSSPhotoPickerActivity picker = Robolectric.buildActivity(OSSPhotoPickerActivity.class, next.intent).setup().get();

        ShadowActivity.IntentForResult shot = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("com.priritor.mobil.action.IMAGE_CAPTURE", shot.intent.getAction());
        ImageCaptureActivity capture = Robolectric.buildActivity(ImageCaptureActivity.class, new android.content.Intent(shot.intent)).setup().get();
        capture.surfaceCreated(capture.surfaceHolder);
        capture.captureButton.performClick();
        feedBack(picker, shot, capture);

        until(picker::isFinishing);
        feedBack(main, next, picker);
        String key = c.await(1, 5000).get(0).payload;
        assertTrue(key, key.matches("img/[0-9a-f-]+\\.jpg"));
        List<byte[]> body = new ArrayList<>();
        sent("PUT", body);
        Bitmap up = BitmapFactory.decodeByteArray(body.get(0), 0, body.get(0).length);
        // The back camera's 400x300 picture, cut to a band of height 0.5 x width.
        assertEquals(0.5f, up.getHeight() / (float) up.getWidth(), 0.02f);
    }

    private OSSPhotoPickerV2Activity openV2(AppHost.Call[] c, String extra) {
        c[0] = AppHost.exec(main, "call", "ossPhotoPickerV2Activity", "{" + extra + String.format(OSS_ARGS, base) + "}");
        ShadowActivity.IntentForResult next = started(main, OSSPhotoPickerV2Activity.class);
        // PictureSelector ignores a start within 600 ms of its last one (a static double-click
        // guard, which outlives Robolectric's per-test clock).
        org.robolectric.util.ReflectionHelpers.setStaticField(com.luck.picture.lib.utils.DoubleUtils.class, "lastClickTime", 0L);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        OSSPhotoPickerV2Activity v2 = Robolectric.buildActivity(OSSPhotoPickerV2Activity.class, next.intent).setup().get();
        v2Next = next;
        return v2;
    }

    ShadowActivity.IntentForResult v2Next;

    @Test
    public void ossPickerV2UploadsTheGalleryPicksAndReturnsMediaList() throws Exception {
        AppHost.Call[] c = new AppHost.Call[1];
        OSSPhotoPickerV2Activity v2 = openV2(c, "\"mediaType\":\"image\",");
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            LocalMedia m = LocalMedia.generateLocalMedia(Media.photos.get(i), "image/jpeg");
            m.setRealPath(Media.photos.get(i));
            picked.add(m);
        }
        // The gallery (PictureSelector's own screen) hands back the user's picks.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        until(v2::isFinishing);
        feedBack(main, v2Next, v2);

        JSONObject result = new JSONObject(c[0].await(1, 5000).get(0).payload);
        assertEquals("image", result.getString("mediaType"));
        JSONArray list = result.getJSONArray("mediaList");
        assertEquals(2, list.length());
        assertTrue(list.getString(1), list.getString(1).matches("img/[0-9a-f-]+\\.jpg"));
        assertEquals(2, sent("PUT", null).size());
    }

    @Test
    public void ossPickerV2EditCropsThroughUCropToTheAspectRatioAndUploadsTheCut() throws Exception {
        AppHost.Call[] c = new AppHost.Call[1];
        OSSPhotoPickerV2Activity v2 = openV2(c, "\"mediaType\":\"image\",\"compressOptions\":{\"canEdit\":true,\"quality\":100,"
                + "\"aspectRatio\":{\"x\":1,\"y\":1}},");
        LocalMedia m = LocalMedia.generateLocalMedia(Media.photos.get(0), "image/jpeg");
        m.setRealPath(Media.photos.get(0));
        // The gallery's edit button, from its preview page.
        androidx.fragment.app.Fragment page = new androidx.fragment.app.Fragment();
        v2.getSupportFragmentManager().beginTransaction().add(page, "preview").commitNow();
        SelectorProviders.getInstance().getSelectorConfig().onEditMediaEventListener.onStartMediaEdit(page, m, 696);
        android.content.Intent crop = shadowOf(v2).getNextStartedActivity();
        com.yalantis.ucrop.UCropActivity ucrop = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop).setup().get();
        ucrop.findViewById(android.R.id.button1).performClick();
        Uri cut = shadowOf(ucrop).getResultIntent().getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI);
        // What the gallery does with the edit result, then the user's pick.
        m.setCutPath(cut.getPath());
        m.setCut(true);
        m.setEditorImage(true);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(Collections.singletonList(m)));
        until(v2::isFinishing);
        feedBack(main, v2Next, v2);

        assertEquals(1, new JSONObject(c[0].await(1, 5000).get(0).payload).getJSONArray("mediaList").length());
        List<byte[]> body = new ArrayList<>();
        sent("PUT", body);
        Bitmap up = BitmapFactory.decodeByteArray(body.get(0), 0, body.get(0).length);
        assertEquals(up.getWidth(), up.getHeight());
    }

    @Test
    public void ossPickerV2CompressesALargeVideoWithFfmpegBeforeUploading() throws Exception {
        File video = new File((RuntimeEnvironment.getApplication()).getCacheDir(), "clip.mp4");
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10",
                "-pix_fmt", "yuv420p", video.getAbsolutePath()).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());

        AppHost.Call[] c = new AppHost.Call[1];
        OSSPhotoPickerV2Activity v2 = openV2(c, "\"mediaType\":\"video\",\"videoOptions\":{\"quality\":50},");
        LocalMedia m = LocalMedia.generateLocalMedia(video.getAbsolutePath(), "video/mp4");
        m.setRealPath(video.getAbsolutePath());
        m.setSize(11 * 1024 * 1024);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(Collections.singletonList(m)));
        until(v2::isFinishing);
        feedBack(main, v2Next, v2);

        JSONObject result = new JSONObject(c[0].await(1, 5000).get(0).payload);
        assertEquals("video", result.getString("mediaType"));
        assertTrue(result.toString(), result.getJSONArray("mediaList").getString(0).matches("img/[0-9a-f-]+\\.mp4"));
        // The upload is ffmpeg's output (crf 28), not the picked file; the temporary copy is gone.
        List<byte[]> body = new ArrayList<>();
        sent("PUT", body);
        assertFalse(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(video.toPath()), body.get(0)));
        assertEquals(0, v2.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES).list().length);
    }

    @Test
    public void rightTopWatermarkSitsAtTheRightEdge() {
        Bitmap mark = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        mark.compress(Bitmap.CompressFormat.PNG, 100, png);
        Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.WHITE);

        Bitmap out = ImageUtil.addWatermark(src, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT), "right_top");
        // Scaled to half the width (100x25): columns 100-199 of the top rows.
        assertEquals(Color.RED, out.getPixel(105, 5));
        assertEquals(Color.WHITE, out.getPixel(95, 5));
    }
}
