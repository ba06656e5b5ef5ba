/*
 * Runs each picker job the page can call with native graphics, serving the app's server, Upyun and
 * OSS from one loopback HttpServer that records each request's method, path and body. The Media
 * provider acts as the media store: it lists three red JPEGs and maps inserted URIs to new cache
 * files, while JpegCamera returns a 400x300 JPEG. Each test starts MainActivity, calls through
 * AppHost, opens started screens with open and drives their views. It then calls finished to pass
 * each result back to the screen's starter before checking replies and uploads. The listener's
 * properties are set as the class loads and restored in stopListening.
 */
package com.priritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.priritor.mobile.activity.ImageCaptureActivity;
import com.priritor.mobile.activity.OSSPhotoPickerActivity;
import com.priritor.mobile.activity.OSSPhotoPickerV2Activity;
import com.priritor.mobile.activity.PhotoPickerActivity;
import com.priritor.mobile.utils.DialogUtil;
import com.priritor.mobile.utils.ImageUtil;
import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Issue 6, the picker jobs as the page calls them: photoPickerActivity (Upyun, server count,
 * base64), ossPhotoPickerActivity (folders, camera through ImageCaptureActivity) and
 * ossPhotoPickerV2Activity (gallery, uCrop edit, ffmpeg video), uploading to a loopback listener.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// uCrop's stand-in instrumented only to get a sandbox of this class's own, so that Config reads the
// server setting below (a sandbox keeps the Config of the first class that ran in it).
@Config(shadows = PhotoPickerTest.JpegCamera.class, instrumentedPackages = "com.yalantis.ucrop")
public class PhotoPickerTest {
    /**
     * Filled in by listen with each property's earlier value (null if it was unset), so
     * stopListening can restore or clear it.
     */
    static final Map<String, String> settingsBefore = new HashMap<>();
    /**
     * Created once by listen during class initialisation and shared by every test; it is stopped
     * only in stopListening.
     */
    static HttpServer http;

    /** "METHOD path" of each request the listener got, and its body. */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Matched to requests by position; sent pairs the two lists by index.
     */
    static final List<byte[]> bodies = Collections.synchronizedList(new ArrayList<>());
    /** How many photos the server says are already saved. */
    static volatile int saved;
    /** Uploads (PUT) are refused with 403. */
    static volatile boolean refusePuts;
    /**
     * Initialised through listen as the class loads, so the server and the properties exist before
     * OSS is built and before any setUp runs.
     */
    static final String base = listen();
    /**
     * The closing half of a JSON object: callers prepend '{' and their own fields ending in a
     * comma. OSS uploads reach the listener as "PUT /bkt/<key>", the form the tests match.
     */
    static final String OSS = "\"endpoint\":\"" + base + "\",\"bucket\":\"bkt\",\"path\":\"img/\",\"accessKeyId\":\"id\","
            + "\"accessKeySecret\":\"secret\",\"securityToken\":\"token\"}";

    /** The app's server (photo count and save), Upyun and OSS, all on loopback. */
    static String listen() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A single root context catches every path, so requests for the app's server, Upyun
            // and OSS all land here.
            http.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // Every request is recorded, whatever its path, and its body is read in full
                // before the reply.
                bodies.add(exchange.getRequestBody().readAllBytes());
                requests.add(exchange.getRequestMethod() + " " + path);
                // getPhotoCount gets the current saved count as detail, savePhotoList gets ok, and
                // any other path gets an empty body.
                byte[] out = (path.contains("getPhotoCount") ? "{\"status\":\"ok\",\"detail\":" + saved + "}"
                        : path.contains("savePhotoList") ? "{\"status\":\"ok\"}" : "").getBytes("UTF-8");
                // These headers go on every reply, uploads included.
                exchange.getResponseHeaders().add("ETag", "\"0F\"");
                exchange.getResponseHeaders().add("x-oss-request-id", "1");
                // PUTs get 403 while refusePuts is set. A length of -1 sends no body when out is
                // empty; otherwise the length is fixed.
                exchange.sendResponseHeaders(refusePuts && exchange.getRequestMethod().equals("PUT") ? 403 : 200, out.length == 0 ? -1 : out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            });
            http.start();
            String url = "http://127.0.0.1:" + http.getAddress().getPort();
            // The settings a run points at this machine, given back after this class.
            for (String key : new String[]{"f6car.server", "upyun.endpoint", "upyun.bucket"}) {
                settingsBefore.put(key, System.getProperty(key));
                System.setProperty(key, key.equals("upyun.bucket") ? "bkt" : url);
            }
            return url;
        } catch (Exception e) {
            // Rethrown unchecked, so a failure here shows up as a class initialisation error.
            throw new IllegalStateException(e);
        }
    }

    /** The device camera: a shot gives a 400x300 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the jpeg callback is called, synchronously and with a null camera; the shutter
            // and raw callbacks are ignored.
            jpeg.onPictureTaken(jpeg(400, 300), null);
        }
    }

    /** The device's media store: {@link #photos}; an insert (camera output) gets a new file. */
    public static class Media extends ContentProvider {
        /**
         * Gallery file paths, refilled in setUp; a query whose last segment is not a number
         * returns them in this order.
         */
        static final List<String> photos = new ArrayList<>();
        /**
         * Paths handed out by insert; a URI's numeric last segment is an index into this list.
         */
        static final List<String> inserted = new ArrayList<>();

        /**
         * Maps a URI from insert back to its file, e.g. segment 0 gives the first inserted path; a
         * segment that is not a number throws NumberFormatException.
         */
        static String file(Uri uri) {
            return inserted.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            // A numeric last segment means a single inserted item; any other URI lists every
            // photo, one _data row each.
            for (String p : uri.getLastPathSegment().matches("\\d+") ? Collections.singletonList(file(uri)) : photos) {
                c.addRow(new Object[]{p});
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The name comes from the current count, so the first insert gets shot0.jpg and
            // segment 0. Only the path is recorded; no file is created here.
            inserted.add(new File(getContext().getCacheDir(), "shot" + inserted.size() + ".jpg").getPath());
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size() - 1));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the mapped file in the mode the caller asks for.
            return ParcelFileDescriptor.open(new File(file(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/jpeg.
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

    @AfterClass
    public static void stopListening() {
        // Runs once after all tests. It restores each property that listen saved, clearing those
        // that were unset before.
        http.stop(0);
        for (Map.Entry<String, String> e : settingsBefore.entrySet()) {
            if (e.getValue() == null) System.clearProperty(e.getKey());
            else System.setProperty(e.getKey(), e.getValue());
        }
    }

    MainActivity main;
    /**
     * The request that opened each screen, so finished can return the result against that same
     * start.
     */
    final Map<Activity, ShadowActivity.IntentForResult> startedAs = new HashMap<>();
    /**
     * Which activity started each screen; finished sends the result back to it.
     */
    final Map<Activity, Activity> startedBy = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // The recorders and provider lists are static and outlive each test, so they are cleared
        // here.
        requests.clear();
        bodies.clear();
        // Seven photos already saved by default; the save-to-DB test counts against this.
        saved = 7;
        refusePuts = false;
        Media.photos.clear();
        Media.inserted.clear();
        // Mounted storage and granted permissions let pickers read the gallery without prompting;
        // the base64 test denies storage itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registers Media under the media authority, so the app's media store queries and inserts
        // reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        // Three JPEGs 80 wide, with heights 60, 61 and 62, so an upload can be matched to its
        // source by height.
        for (int i = 0; i < 3; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(jpeg(80, 60 + i));
            }
            Media.photos.add(f.getPath());
        }
        main = AppHost.startMain();
    }

    /**
     * A solid red bitmap encoded at quality 90; its size survives decoding, and the tests use that
     * to tell images apart.
     */
    static byte[] jpeg(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Polls every 20 ms, running posted main-looper work between checks, and fails with "timed
     * out" after 20 seconds.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Bodies of the requests whose "METHOD path" starts with prefix. */
    static List<byte[]> sent(String prefix) {
        List<byte[]> out = new ArrayList<>();
        // Locks requests so that the handler thread cannot add entries between size and get.
        synchronized (requests) {
            for (int i = 0; i < requests.size(); i++) {
                if (requests.get(i).startsWith(prefix)) out.add(bodies.get(i));
            }
        }
        return out;
    }

    static Bitmap image(byte[] b) {
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /** The next start (Robolectric keeps one list for the app) that matches. */
    static ShadowActivity.IntentForResult next(Activity from, java.util.function.Predicate<Intent> match) {
        ShadowActivity.IntentForResult next;
        do {
            // Each call uses up the next recorded start, so starts that don't match are skipped
            // for good; when none are left, next is null and next.intent throws.
            next = shadowOf(from).getNextStartedActivityForResult();
        } while (!match.test(next.intent));
        return next;
    }

    /** The screen `from` started for a result, built and set up. */
    <T extends Activity> T open(Activity from, Class<T> type) {
        // Accepts an implicit intent (no component) as well as one naming type; the assertion
        // after setup checks which screen was built.
        ShadowActivity.IntentForResult next = next(from, i -> i.getComponent() == null || i.getComponent().getClassName().equals(type.getName()));
        // The screen is built from a copy of the started intent, leaving the recorded one for
        // receiveResult.
        T screen = Robolectric.buildActivity(type, new Intent(next.intent)).setup().get();
        assertEquals(type.getName(), screen.getComponentName().getClassName());
        startedAs.put(screen, next);
        startedBy.put(screen, from);
        return screen;
    }

    /** Waits for the screen to finish and hands its result to the activity that started it. */
    void finished(Activity screen) throws InterruptedException {
        // The result code and intent are read from the shadow once isFinishing turns true.
        until(screen::isFinishing);
        shadowOf(startedBy.get(screen)).receiveResult(startedAs.get(screen).intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps grid cells (0 is the camera cell) and the commit button. */
    static void pick(Activity picker, int... cells) throws InterruptedException {
        GridView grid = picker.findViewById(R.id.photo_gridview);
        until(() -> grid.getAdapter() != null);
        // Each fresh cell view's click runs that cell's own listener. Index 0 is the camera cell,
        // so 1 to 3 are the three photos.
        for (int p : cells) grid.getAdapter().getView(p, null, grid).performClick();
        picker.findViewById(R.id.commit).performClick();
    }

    @Test
    public void photoPickerUploadsUpToTheRoomLeftToUpyunAndReturnsThePaths() throws Exception {
        // maxNum 3 with imageCount 1 leaves room for two, so the third tap is refused and the
        // button reads 2/2.
        AppHost.Call c = AppHost.exec(main, "call", "photoPickerActivity", "{\"idOwnOrg\":\"org9\",\"maxNum\":3,\"imageCount\":1}");
        PhotoPickerActivity picker = open(main, PhotoPickerActivity.class);
        pick(picker, 1, 2, 3);
        assertEquals(2, picker.photoAdapter.getSelectedPhotos().size());
        assertEquals("完成(2/2)", picker.commitButton.getText().toString());
        finished(picker);

        AppHost.Result r = c.await(1, 5000).get(0);
        // The payload is the uploaded paths joined by commas, one per photo.
        String[] urls = r.payload.split(",");
        assertTrue(r.ok);
        assertEquals(2, urls.length);
        // The path has the org id, an 8-digit segment, then a name of hex digits and dashes ending
        // in .jpg.
        assertTrue(urls[1], urls[1].matches("//s1\\.images\\.example/org9/\\d{8}/[0-9a-f-]+\\.jpg"));
        // The returned path without its host part is the object path under bucket bkt.
        assertEquals(1, sent("PUT /bkt" + urls[1].substring("//s1.images.example".length())).size());
        // Height 60 is photo0, which was picked first and uploaded first.
        assertEquals(60, image(sent("PUT").get(0)).getHeight());
    }

    /** Taps the camera cell; the device's camera app writes a 400x300 shot where the picker asked. */
    void shoot(PhotoPickerActivity picker) throws Exception {
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in the default category, so the
        // picker's capture intent resolves.
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cameraApp);
        IntentFilter shoots = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        shoots.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cameraApp, shoots);
        GridView grid = picker.findViewById(R.id.photo_gridview);
        until(() -> grid.getAdapter() != null);
        // Position 0 is the camera cell.
        grid.performItemClick(null, 0, 0);
        Intent shoot = next(picker, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction())).intent;
        // EXTRA_OUTPUT is a URI from Media.insert, so Media.file gives the path to write the shot
        // to before RESULT_OK is sent back with no data.
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(Media.file(output)).toPath(), jpeg(400, 300));
        shadowOf(picker).receiveResult(shoot, Activity.RESULT_OK, null);
        finished(picker);
    }

    @Test
    public void photoPickerCameraCellShootsWithTheCameraAppAndUploadsTheShot() throws Exception {
        AppHost.Call c = AppHost.exec(main, "call", "photoPickerActivity", "{\"idOwnOrg\":\"o\"}");
        shoot(open(main, PhotoPickerActivity.class));

        // The whole payload is a single upload path with no comma.
        assertTrue(c.await(1, 5000).get(0).payload.matches("//s1\\.images\\.example/o/\\d{8}/[0-9a-f-]+\\.jpg"));
        // A width of 400 tells the camera shot apart from the gallery photos, which are 80 wide.
        assertEquals(400, image(sent("PUT /bkt/o/").get(0)).getWidth());
    }

    @Test
    public void photoPickerWithSaveToDbUploadsOnlyWhatTheServerCountAllowsThenSaves() throws Exception {
        String args = "{\"needSaveToDB\":true,\"maintainId\":\"m1\",\"sessionId\":\"s1\",\"idOwnOrg\":\"o\"}";
        AppHost.Call c = AppHost.exec(main, "call", "photoPickerActivity", args);
        PhotoPickerActivity picker = open(main, PhotoPickerActivity.class);
        pick(picker, 1, 2, 3);
        // Copied before finishing, because the upload order is checked against this selection
        // order.
        List<String> picked = new ArrayList<>(picker.photoAdapter.getSelectedPhotos());
        finished(picker);

        assertEquals("ok", c.await(1, 5000).get(0).payload);
        // 7 of 9 already saved: the first two of the three go up in order, then the list is saved.
        assertEquals(1, sent("GET /app/photo/getPhotoCount/m1").size());
        List<byte[]> up = sent("PUT /bkt/o/");
        assertEquals(2, up.size());
        for (int k = 0; k < 2; k++) {
            // Matching heights show that the uploads follow the selection order.
            assertEquals(BitmapFactory.decodeFile(picked.get(k)).getHeight(), image(up.get(k)).getHeight());
        }
        // The form body is URL-decoded before maintainPkId and the paths are looked for.
        String list = URLDecoder.decode(new String(sent("POST /app/photo/savePhotoList").get(0), "UTF-8"), "UTF-8");
        assertTrue(list, list.contains("maintainPkId=m1"));
        // Two uploaded paths split the saved list into three parts.
        assertEquals(3, list.split("//s1.images.example/o/").length);

        // 9 already saved: nothing goes up or is saved, and the picker answers cancelled.
        saved = 9;
        AppHost.Call full = AppHost.exec(main, "call", "photoPickerActivity", args);
        PhotoPickerActivity second = open(main, PhotoPickerActivity.class);
        pick(second, 1);
        finished(second);
        assertEquals("cancelled", full.await(1, 5000).get(0).payload);
        // The toast's text includes the saved count.
        assertEquals("已上传9张图片，不能再上传了", ShadowToast.getTextOfLatestToast());
        // The counts are the same as after the first run: nothing new was uploaded or saved.
        assertEquals(2, sent("PUT /bkt/o/").size());
        assertEquals(1, sent("POST /app/photo/savePhotoList").size());

        // A camera shot with 9 saved: the count is asked as well, and the shot is refused.
        AppHost.Call shot = AppHost.exec(main, "call", "photoPickerActivity", args);
        shoot(open(main, PhotoPickerActivity.class));
        assertEquals("cancelled", shot.await(1, 5000).get(0).payload);
        // Three count requests in all, one per run of the job, the camera run included.
        assertEquals(3, sent("GET /app/photo/getPhotoCount/m1").size());
        assertEquals(2, sent("PUT /bkt/o/").size());
        assertEquals(1, sent("POST /app/photo/savePhotoList").size());
    }

    @Test
    public void photoPickerSendsAPhotoThatItsSizeLimitCannotReach() throws Exception {
        // Noise, which stays above 1 KB even at JPEG quality 0.
        int[] pixels = new int[300 * 300];
        // A fixed seed keeps the noise, and so the file sizes, the same on every run.
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        Bitmap noise = Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
        for (String photo : Media.photos) {
            try (FileOutputStream out = new FileOutputStream(photo)) {
                noise.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
        // compressFileSize 1 is a limit the noise cannot get under; the photo still goes up at its
        // full 300 width.
        AppHost.Call up = AppHost.exec(main, "call", "photoPickerActivity", "{\"idOwnOrg\":\"o\",\"compressFileSize\":1}");
        PhotoPickerActivity picker = open(main, PhotoPickerActivity.class);
        pick(picker, 1);
        finished(picker);
        assertTrue(up.await(1, 5000).get(0).payload.startsWith("//s1.images.example/o/"));
        assertEquals(300, image(sent("PUT /bkt/o/").get(0)).getWidth());

        // returnBase64 with no idOwnOrg returns the same photo as a data string instead of
        // uploading it.
        AppHost.Call c = AppHost.exec(main, "call", "photoPickerActivity", "{\"returnBase64\":true,\"compressFileSize\":1}");
        picker = open(main, PhotoPickerActivity.class);
        pick(picker, 1);
        finished(picker);
        String b64 = new JSONObject(c.await(1, 5000).get(0).payload).getString("base64");
        // Only the part after the first comma is decoded, which skips any prefix before it.
        assertEquals(300, image(Base64.decode(b64.substring(b64.indexOf(',') + 1), Base64.DEFAULT)).getWidth());
    }

    @Test
    public void photoPickerReturnBase64AsksForStorageThenSendsOneResultPerPhotoOnTheKeptCallback() throws Exception {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Storage is denied, so the call first shows the app's own explanation dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        AppHost.Call c = AppHost.exec(main, "call", "photoPickerActivity", "{\"returnBase64\":true}");
        TextView message = DialogUtil.currentDialog.findViewById(R.id.message);
        assertTrue(message.getText().toString().contains("手机存储空间"));
        DialogUtil.currentDialog.findViewById(R.id.positiveButton).performClick();
        PhotoPickerActivity picker = open(main, PhotoPickerActivity.class);
        // The picker asks the system; the user allows.
        assertTrue(Arrays.asList(shadowOf(picker).getLastRequestedPermission().requestedPermissions).contains(storage[1]));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Request code 100 and both grants are delivered by hand, since Robolectric does not
        // answer permission requests.
        picker.onRequestPermissionsResult(100, storage, new int[]{0, 0});
        // Cells 1 and 3 are photo0 and photo2, both 80 wide.
        pick(picker, 1, 3);
        finished(picker);

        // Two replies: the first has keep set so the call stays open, and the last clears it.
        List<AppHost.Result> got = c.await(2, 5000);
        assertEquals(2, got.size());
        assertTrue(got.get(0).keep);
        assertFalse(got.get(1).keep);
        JSONObject second = new JSONObject(got.get(1).payload);
        // currentIndex counts from 0, so the second photo is index 1 of totalCount 2.
        assertEquals(1, second.getInt("currentIndex"));
        assertEquals(2, second.getInt("totalCount"));
        assertEquals("jpeg", second.getString("mimeType"));
        String b64 = second.getString("base64");
        assertEquals(80, image(Base64.decode(b64.substring(b64.indexOf(',') + 1), Base64.DEFAULT)).getWidth());
        // Base64 mode uploads nothing.
        assertTrue(sent("PUT").isEmpty());
    }

    @Test
    public void ossPickerUploadsFromAFolderToOssAndReturnsTheObjectKey() throws Exception {
        // '{' + OSS alone is a complete argument object holding only the OSS fields.
        AppHost.Call c = AppHost.exec(main, "call", "ossPhotoPickerActivity", "{" + OSS);
        OSSPhotoPickerActivity picker = open(main, OSSPhotoPickerActivity.class);
        GridView grid = picker.findViewById(R.id.photo_gridview);
        until(() -> grid.getAdapter() != null);
        // Folders panel: the photos' own folder, which has no camera cell.
        picker.findViewById(R.id.floder_name).performClick();
        ListView folders = picker.findViewById(R.id.listview_floder);
        // Two folder entries; the one at index 1 is the photos' cache directory.
        assertEquals(2, folders.getAdapter().getCount());
        folders.performItemClick(null, 1, 1);
        // With no camera cell in this folder, grid index 2 is the second photo.
        assertEquals("cache", ((TextView) picker.findViewById(R.id.floder_name)).getText().toString());
        assertEquals(3, grid.getAdapter().getCount());
        pick(picker, 2);
        finished(picker);

        String key = c.await(1, 5000).get(0).payload;
        // The key is the configured path prefix img/ plus a generated name.
        assertTrue(key, key.matches("img/[0-9a-f-]+\\.jpg"));
        assertEquals(1, sent("PUT").size());
        assertEquals(1, sent("PUT /bkt/" + key).size());
    }

    @Test
    public void ossPickerCameraShootsThroughImageCaptureCropsToTheRatioAndUploads() throws Exception {
        // openCamera goes straight to capture; hwRatio 0.5 sets the crop's height-to-width ratio.
        AppHost.Call c = AppHost.exec(main, "call", "ossPhotoPickerActivity", "{\"openCamera\":true,\"hwRatio\":0.5," + OSS);
        OSSPhotoPickerActivity picker = open(main, OSSPhotoPickerActivity.class);
        // peek leaves this start in place for open to consume next.
        assertEquals("com.priritor.mobil.action.IMAGE_CAPTURE", shadowOf(picker).peekNextStartedActivity().getAction());
        ImageCaptureActivity capture = open(picker, ImageCaptureActivity.class);
        // Called by hand because Robolectric creates no real surface.
        capture.surfaceCreated(capture.surfaceHolder);
        capture.captureButton.performClick();
        // The capture screen finishes first and returns to the picker, which then finishes and
        // returns to main.
        finished(capture);
        finished(picker);

        assertTrue(c.await(1, 5000).get(0).payload.matches("img/[0-9a-f-]+\\.jpg"));
        // The 400x300 shot, cut to a band 0.5 x its width.
        Bitmap up = image(sent("PUT").get(0));
        // A tolerance of 0.02 allows for rounding in the height of the cut band.
        assertEquals(0.5f, up.getHeight() / (float) up.getWidth(), 0.02f);
    }

    @Test
    public void ossPickerFaceModeShowsTheShotAndUploadsItOnConfirm() throws Exception {
        // A phone with a back camera only, whose screen is wider than the 4:3 preview's shape.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // A 400x500 dp screen at mdpi, which is 400x500 px.
        RuntimeEnvironment.setQualifiers("w400dp-h500dp-mdpi");
        AppHost.Call c = AppHost.exec(main, "call", "ossPhotoPickerActivity", "{\"openCamera\":true,\"facePhoto\":true," + OSS);
        ImageCaptureActivity capture = open(open(main, OSSPhotoPickerActivity.class), ImageCaptureActivity.class);
        capture.surfaceCreated(capture.surfaceHolder);
        // That camera opens, and the preview covers the screen's width at its own 3:4.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // 400 wide at 3:4 gives 400 * 4 / 3 = 533.3, so the height is 533.
        assertEquals(400, capture.surfaceView.getLayoutParams().width);
        assertEquals(533, capture.surfaceView.getLayoutParams().height);
        capture.captureButton.performClick();
        // Face mode stops to show the shot before it is used.
        assertEquals(View.VISIBLE, capture.facePhotoContainer.getVisibility());
        capture.confirmPhotoButton.performClick();
        finished(capture);
        // startedBy maps capture back to the picker that opened it.
        finished(startedBy.get(capture));

        assertTrue(c.await(1, 5000).get(0).payload.matches("img/[0-9a-f-]+\\.jpg"));
        Bitmap up = image(sent("PUT").get(0));
        // No crop in face mode: the shot arrives at its full 400x300.
        assertEquals(400, up.getWidth());
        assertEquals(300, up.getHeight());
    }

    /** Opens the V2 picker; its gallery is PictureSelector's own screen, answered via its config. */
    OSSPhotoPickerV2Activity openV2(AppHost.Call[] c, String args) {
        // args must end with a comma, since OSS supplies the closing fields and brace.
        c[0] = AppHost.exec(main, "call", "ossPhotoPickerV2Activity", "{" + args + OSS);
        // PictureSelector drops a start within 600 ms of its last one (a static that outlives
        // Robolectric's per-test clock).
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // Runs the main-looper work due within the next second before the picker's start is looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return open(main, OSSPhotoPickerV2Activity.class);
    }

    static SelectorConfig gallery() {
        // PictureSelector's current config; the tests call its listeners to act as the gallery.
        return SelectorProviders.getInstance().getSelectorConfig();
    }

    static LocalMedia media(String path, String mime) {
        // A gallery item for path, with its real path set to the same file.
        LocalMedia m = LocalMedia.generateLocalMedia(path, mime);
        m.setRealPath(path);
        return m;
    }

    @Test
    public void ossPickerV2UploadsTheGalleryPicksAndReturnsMediaList() throws Exception {
        AppHost.Call[] c = new AppHost.Call[1];
        OSSPhotoPickerV2Activity v2 = openV2(c, "\"mediaType\":\"image\",");
        // Calls the result listener directly, as the gallery would after the user's pick.
        gallery().onResultCallListener.onResult(new ArrayList<>(Arrays.asList(
                media(Media.photos.get(0), "image/jpeg"), media(Media.photos.get(1), "image/jpeg"))));
        finished(v2);

        JSONObject result = new JSONObject(c[0].await(1, 5000).get(0).payload);
        assertEquals("image", result.getString("mediaType"));
        assertEquals(2, result.getJSONArray("mediaList").length());
        assertTrue(result.getJSONArray("mediaList").getString(1).matches("img/[0-9a-f-]+\\.jpg"));
        // One PUT for each picked image.
        assertEquals(2, sent("PUT").size());
    }

    @Test
    public void ossPickerV2EditCropsThroughUCropToTheAspectRatioAndUploadsTheCut() throws Exception {
        AppHost.Call[] c = new AppHost.Call[1];
        // canEdit with a 1:1 aspectRatio sends the edit through uCrop with a square crop.
        OSSPhotoPickerV2Activity v2 = openV2(c, "\"compressOptions\":{\"canEdit\":true,\"aspectRatio\":{\"x\":1,\"y\":1}},");
        LocalMedia m = media(Media.photos.get(0), "image/jpeg");
        // The edit button of the gallery's preview page.
        Fragment page = new Fragment();
        // commitNow attaches the page at once, before the edit listener is given it.
        v2.getSupportFragmentManager().beginTransaction().add(page, "preview").commitNow();
        gallery().onEditMediaEventListener.onStartMediaEdit(page, m, 696);
        // The intent started for the edit is built into a real UCropActivity.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, shadowOf(v2).getNextStartedActivity()).setup().get();
        // button1 is pressed as the crop's confirm button; the crop's result then carries the
        // output URI.
        crop.findViewById(android.R.id.button1).performClick();
        // What the gallery does with the edit's result, then the user's pick.
        m.setCutPath(((Uri) shadowOf(crop).getResultIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath());
        m.setCut(true);
        m.setEditorImage(true);
        gallery().onResultCallListener.onResult(new ArrayList<>(Collections.singletonList(m)));
        finished(v2);

        assertEquals(1, new JSONObject(c[0].await(1, 5000).get(0).payload).getJSONArray("mediaList").length());
        Bitmap up = image(sent("PUT").get(0));
        // Equal sides show that the cut went up, not the 80x60 original.
        assertEquals(up.getWidth(), up.getHeight());
    }

    @Test
    public void ossPickerV2CompressesALargeVideoWithFfmpegBeforeUploading() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // ffmpeg's lavfi test source writes a 1-second 64x48 clip at 10 fps; the test needs ffmpeg
        // at /usr/bin/ffmpeg.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10",
                "-pix_fmt", "yuv420p", video.getPath()).redirectErrorStream(true).start();
        // Reading the merged output stops the process from blocking on a full pipe before waitFor.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());

        AppHost.Call[] c = new AppHost.Call[1];
        // quality 50 goes in videoOptions for the compression step.
        OSSPhotoPickerV2Activity v2 = openV2(c, "\"mediaType\":\"video\",\"videoOptions\":{\"quality\":50},");
        LocalMedia m = media(video.getPath(), "video/mp4");
        // The reported size is set to 11 MiB so the item counts as large; the file itself stays
        // tiny.
        m.setSize(11 * 1024 * 1024);
        gallery().onResultCallListener.onResult(new ArrayList<>(Collections.singletonList(m)));
        finished(v2);

        JSONObject result = new JSONObject(c[0].await(1, 5000).get(0).payload);
        assertEquals("video", result.getString("mediaType"));
        // Video keys also take the img/ prefix, ending in .mp4.
        assertTrue(result.getJSONArray("mediaList").getString(0).matches("img/[0-9a-f-]+\\.mp4"));
        // What went up is ffmpeg's output, not the picked file; that temporary copy is gone.
        assertFalse(Arrays.equals(Files.readAllBytes(video.toPath()), sent("PUT").get(0)));
        // The app's movies folder is empty after the upload.
        assertEquals(0, v2.getExternalFilesDir(Environment.DIRECTORY_MOVIES).list().length);
    }

    @Test
    public void ossPickerV2KeepsThePickedVideoWhenItsUploadFails() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "small.mp4");
        // Three bytes, a tiny file that is never marked large.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        // Every PUT now fails with 403.
        refusePuts = true;
        AppHost.Call[] c = new AppHost.Call[1];
        OSSPhotoPickerV2Activity v2 = openV2(c, "\"mediaType\":\"video\",");
        gallery().onResultCallListener.onResult(new ArrayList<>(Collections.singletonList(media(video.getPath(), "video/mp4"))));
        finished(v2);

        assertEquals("cancelled", c[0].await(1, 5000).get(0).payload);
        // Only one upload attempt is made.
        assertEquals(1, sent("PUT").size());
        // The picked file survives the failed upload.
        assertTrue(video.exists());
    }

    @Test
    public void rightTopWatermarkSitsAtTheRightEdge() {
        // A 40x10 red mark, encoded below as base64 PNG for addWatermark.
        Bitmap mark = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        mark.compress(Bitmap.CompressFormat.PNG, 100, png);
        Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.WHITE);

        Bitmap out = ImageUtil.addWatermark(src, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT), "right_top");
        // Scaled to half the width (100x25): columns 100-199 of the top rows.
        assertEquals(Color.RED, out.getPixel(105, 5));
        // Column 95 lies left of the mark and stays white.
        assertEquals(Color.WHITE, out.getPixel(95, 5));
    }
}
