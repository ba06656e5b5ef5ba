/*
 * Caches JavaScript, CSS and PNG responses for a Cordova web view in app-private storage and
 * serves them back through remapUri on later loads. Static fields hold the cache directories, the
 * enable flags and the URL filter; they are set in initialize and shared by the static helpers.
 * onReceivedResponseHeaders starts an asynchronous download into a file named after the URL,
 * checked against the Content-MD5 header when one is present. remapUri then points matching
 * requests at that file, or at a bundled asset for the mobileview/…/android path. onDestroy trims
 * the cache on a background thread by age and then by total size.
 */
package com.priritor.mobile.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CacheUtils extends CordovaPlugin {
    /**
     * Absolute path ending in "/"; file names are appended to it directly, so the trailing slash
     * is required.
     */
    public static String cacheDir;
    public static String mobileViewCacheDir;
    /**
     * Checked first by every public entry point; when false, no download, remap or clearing
     * happens.
     */
    public static boolean cacheEnabled;
    public static boolean remapCordovaStatic;
    /**
     * Substrings matched against full URLs; a null or empty set means no URL is ever cached or
     * remapped.
     */
    public static Set<String> cacheUrlFilter;

/**
 * Returns the Base64 of the file's MD5, trimmed because Base64.DEFAULT appends a newline, so it
 * can be compared with a Content-MD5 header value; returns null for a missing path, a directory or
 * any read error.
 */
public static String computeFileMd5(File file, final String extension) throws IOException {
    if (file == null) {
        return null;
    } else if (!file.isFile()) {
        return null;
    }

    MessageDigest digest = null;
    FileInputStream in = null;
    byte buffer[] = new byte[1024];
    int len;
    try {
        digest = MessageDigest.getInstance("MD5");
        in = new FileInputStream(file);
        while ((len = in.read(buffer, 0, 1024)) != -1) {
            digest.update(buffer, 0, len);
        }
        byte[] md5Bytes = digest.digest();
        return new String(Base64.encode(md5Bytes, Base64.DEFAULT)).trim();
    } catch (Exception e) {
        return null;
    } finally {
        if (in != null) {
            in.close();
        }
    }
}

/**
 * With an md5, the body is written to savePath plus ".temp" and only renamed to savePath once its
 * digest matches, so a half-written or corrupt file is never served; without an md5 it is written
 * straight to savePath.
 */
public static void downloadToCache(final String url, final String savePath, final String md5, final String extension) {
    RequestParams params = new RequestParams(url);
    if (!TextUtils.isEmpty(md5)) {
        params.setSaveFilePath(savePath + ".temp");
    } else {
        params.setSaveFilePath(savePath);
    }
    // Zero cache size and max age keep the HTTP library from serving or storing its own copy, so
    // the bytes always come from the network.
    params.setCacheSize(0);
    params.setCacheMaxAge(0);
    x.http().get(params, new Callback.ProgressCallback<File>() {
        @Override
        public void onSuccess(File file) {
            if (!TextUtils.isEmpty(md5)) {
                if (file != null && file.exists()) {
                    String computedMd5 = "";
                    try {
                        computedMd5 = CacheUtils.computeFileMd5(file, extension);
                    } catch (IOException e) {
                    }
                    // Equality is exact, so a header carrying surrounding spaces only matches
                    // because the caller trims it beforehand.
                    if (computedMd5 != null && !TextUtils.isEmpty(computedMd5) && computedMd5.equals(md5)) {
                        try {
                            file.renameTo(new File(savePath));
                        } catch (Exception e) {
                            File targetFile = new File(savePath);
                            if (targetFile.exists()) {
                                targetFile.delete();
                            }
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } else {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            // Uses the same path choice as the save path above, so whichever partial file was
            // being written is the one removed.
            File downloadFile = null;
            if (!TextUtils.isEmpty(md5)) {
                downloadFile = new File(savePath + ".temp");
            } else {
                downloadFile = new File(savePath);
            }
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
        }

        @Override
        public void onCancelled(CancelledException e) {
            File downloadFile = null;
            if (!TextUtils.isEmpty(md5)) {
                downloadFile = new File(savePath + ".temp");
            } else {
                downloadFile = new File(savePath);
            }
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onWaiting() {
        }
    });
}

/**
 * Empties folderPath recursively but keeps folderPath itself; each subfolder is emptied first
 * because File.delete removes only empty directories.
 */
public static void delFolderFiles(String folderPath) {
        // 初始化文件夹
        File file = new File(folderPath);
        // 判断目录是否存在
        if (file.exists()) {
            // 判断是文件还是目录
            if (file.isDirectory() && file.listFiles().length != 0) {
                // 若目录存在且非空则递归删除目录下的内容
                for (File f : file.listFiles()) {
                    // 递归之前判断是文件还是目录
                    if (f.isDirectory()) {
                        delFolderFiles(f.getAbsolutePath());
                    }
                    f.delete();
                }
            }
        }
    }

/**
 * Returns -2 when caching is off, 1 when there is nothing to delete, 0 when the cache ends up
 * empty, and -1 when some files could not be removed.
 */
public static int deleteAllCache() {
        if (!cacheEnabled) {
            return -2;
        }
        if (cacheDir == null) {
            return 1;
        }
        File dirFile = new File(cacheDir);
        if (!dirFile.exists()) {
            return 1;
        }
        if (getAllCacheSize() == 0) {
            return 1;
        }
        delFolderFiles(cacheDir);
        if (getAllCacheSize() == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    public static void deleteMobileViewCache() {
        if (mobileViewCacheDir != null) {
            File dirFile = new File(mobileViewCacheDir);
            if (dirFile.exists()) {
                // a directory can only be deleted once it is empty
                delFolderFiles(mobileViewCacheDir);
                // The folder is recreated so that later cache writes under mobileview still have a
                // parent directory.
                if (dirFile.delete()) {
                    dirFile.mkdirs();
                }
            }
        }
    }

    /**
     * Sums file lengths recursively; directories themselves add nothing, and an unreadable
     * directory (null listing) counts as 0.
     */
    public static long computeSize(File dir) {
        if (dir.isFile()) {
            return dir.length();
        }
        long dirSize = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                dirSize += computeSize(file);
            }
        }
        return dirSize;
    }

public static long getAllCacheSize() {
        if (!cacheEnabled) {
            return 0;
        }
        if (cacheDir == null) {
            return 0;
        }
        File dirFile = new File(cacheDir);
        return computeSize(dirFile);
    }

/**
 * Appends every regular file under realpath, at any depth, to the given list and returns that same
 * list.
 */
public static List<File> getFiles(String realpath, List<File> files) {
        File realFile = new File(realpath);
        if (realFile.isDirectory()) {
            File[] subfiles = realFile.listFiles();
            for (File file : subfiles) {
                if (file.isDirectory()) {
                    getFiles(file.getAbsolutePath(), files);
                } else {
                    files.add(file);
                }
            }
        }
        return files;
    }

public static void getTotalFilesInDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                getTotalFilesInDir(file);
            }
        }
    }

public static void printFile() {
        File dirFile = new File(cacheDir);
        getTotalFilesInDir(dirFile);
    }

/**
 * Merges into any existing filter rather than replacing it; the SharedPreferences copy read in
 * initialize is not updated here.
 */
public static void setCacheUrlFilter(final Set<String> urlFilter) {
        if (cacheUrlFilter == null) {
            cacheUrlFilter = new HashSet<>();
        }
        cacheUrlFilter.addAll(urlFilter);
    }

public static void setEnableCache(boolean enableCache) {
        cacheEnabled = enableCache;
    }

public static void setShouldRemapCordovaStatic(boolean shouldRemap) {
        remapCordovaStatic = shouldRemap;
    }

/**
 * Produces 32 lowercase hex characters; bytes below 0x10 are zero-padded, e.g. 0x0A gives "0a", so
 * every name has the same length.
 */
public String calculateMd5(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(url.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                // 通过使用 & 0xFF 将二进制数转为无符号整数
                String num = Integer.toHexString(b & 0xFF);
                if (num.length() == 1) {
                    sb.append("0");
                }
                sb.append(num);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

/**
 * For mobileview URLs whose fourth segment is "android" it returns null, since those are served
 * from bundled assets by getAssetUri instead.
 */
public final File getCacheFile(Uri toCheck) {
        // cache file name: last path segment + md5 of the full url
        String allUrl = toCheck.toString();
        String md5Name = calculateMd5(allUrl);
        String cacheFile = null;
        if (toCheck.getPathSegments().size() > 0 && toCheck.getPathSegments().get(0).equals("mobileview")) {
            if (toCheck.getPathSegments().size() > 3 && toCheck.getPathSegments().get(3).equals("android")) {
                return null;
            } else {
                // For example "/mobileview/x/y/app.js" maps to the mobileview folder plus "app.js"
                // followed by the 32-character hash, so equal file names from different URLs stay
                // distinct.
                cacheFile = mobileViewCacheDir + toCheck.getLastPathSegment() + md5Name;
            }
        } else {
            cacheFile = cacheDir + toCheck.getLastPathSegment() + md5Name;
        }
        return new File(cacheFile);
    }

/**
 * Must build the same path as getCacheFile, because downloads are saved here and remapUri later
 * looks them up there.
 */
public final String getCachePath(Uri toCheck) {
        // cache file name: last path segment + md5 of the full url
        String allUrl = toCheck.toString();
        String md5Name = calculateMd5(allUrl);
        String cacheFile = null;
        if (toCheck.getPathSegments().size() > 0 && toCheck.getPathSegments().get(0).equals("mobileview")) {
            if (toCheck.getPathSegments().size() > 3 && toCheck.getPathSegments().get(3).equals("android")) {
                return null;
            } else {
                cacheFile = mobileViewCacheDir + toCheck.getLastPathSegment() + md5Name;
            }
        } else {
            cacheFile = cacheDir + toCheck.getLastPathSegment() + md5Name;
        }
        return cacheFile;
    }

public final Uri getAssetUri(Uri toCheck) {
        // Given
        // PathSegments=[mobileview, <a>, <b>, android, m.quickstart.js]
        // we need
        // uri=file:///android_asset/android/m.quickstart.js
        if (toCheck.getPathSegments().size() > 0 && toCheck.getPathSegments().get(0).equals("mobileview")) {
            if (toCheck.getPathSegments().size() > 3 && toCheck.getPathSegments().get(3).equals("android")) {
                if (remapCordovaStatic) {
                    String path = toCheck.getPath();
                    // locate the "android" segment and map the rest of the path into the asset folder
                    int assetFolder = path.indexOf("android", 1);
                    if (assetFolder > 0){
                        return Uri.parse("file:///android_asset/" + path.substring(assetFolder));
                    }
                }
                return null;
            }
        }
        return null;
    }

/**
 * Takes the text from the last dot of the full URL, so a query string after the extension makes
 * the check fail.
 */
public final boolean isCacheableType(final String extension) {
        return  extension.endsWith(".js") || extension.endsWith(".css") || extension.endsWith(".png");
    }

/**
 * Uses substring matching, so a filter entry "cdn" matches any URL containing it; the first hit
 * returns true.
 */
public final boolean matchesUrlFilter(final String urlForMatching) {
        if (cacheUrlFilter != null && cacheUrlFilter.size() > 0) {
            Iterator<String> it = cacheUrlFilter.iterator();
            while (it.hasNext()) {
                if (urlForMatching.contains(it.next())) {
                    return true;
                }
            }
        }
        return false;
    }

@Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova,webView);
        // These preference keys supply the settings at startup; the static setters change them
        // only for the running process.
        SharedPreferences settings = cordova.getActivity().getSharedPreferences("f6-mobile", Context.MODE_PRIVATE);
        cacheEnabled = settings.getBoolean("enableCache", true);
        remapCordovaStatic = settings.getBoolean("shouldRemapCordovaStatic", false);
        cacheUrlFilter = settings.getStringSet("cacheUrlFilter", null);
        // Built before mobileViewCacheDir, which derives from it, and the mobileview folder is
        // created up front so downloads have a parent directory.
        cacheDir = cordova.getActivity().getFilesDir().getAbsolutePath() + "/files/cache/";
        mobileViewCacheDir = cacheDir + "mobileview/";
        File mobileViewCacheDirFile = new File(mobileViewCacheDir);
        if (!mobileViewCacheDirFile.exists()) {
            mobileViewCacheDirFile.mkdirs();
        }
    }

/**
 * Deletes every cached file older than two weeks, then, if the rest still exceed 50 MB, deletes
 * the oldest first until the total falls below 25 MB.
 */
public final void cleanExpiredFiles() {
        if (cacheDir ==null) {
            return;
        }
        List<File> list = getFiles(cacheDir, new ArrayList<File>());
        long now = System.currentTimeMillis();
        long totalSize = 0;
        List<File> validFiles = new ArrayList<File>();
        List<File> invalidFiles = new ArrayList<File>();
        for (File file : list) {
            // 14 × 86,400,000 ms is 1,209,600,000, two weeks, which still fits in an int.
            if (now - file.lastModified() > 14 * 86400000) {// 缓存的时间超过两周,直接删除
                invalidFiles.add(file);
            } else {
                totalSize += file.length();
                validFiles.add(file);
            }
        }

        for (File invalidFile : invalidFiles) {
            invalidFile.delete();
        }

        //只要发现缓存大于50M，就把剩余的文件按最后修改时间从旧到新进行删除
        if (totalSize > 50 * 1024 * 1024) {
            //先按照lastModified进行排序
            sortByLastModified(validFiles);
            long maxcache = 25 * 1024 * 1024;//缓存最多使用25M,其他的文件都删除掉
            // Example: with 60 MB of valid files, the oldest are removed until under 26,214,400
            // bytes remain; a failed delete leaves totalSize unchanged and the loop moves on.
            for (File file : validFiles) {
                long len = file.length();
                if (file.delete()) {
                    totalSize -= len;
                }
                if (totalSize < maxcache) {
                    break;
                }
            }
        }
    }

/**
 * Sorts ascending by lastModified, oldest first; remapUri refreshes that time on each cache hit,
 * so recently used files are removed last.
 */
public final void sortByLastModified(List<File> files) {
        if (files == null || files.size() <= 0) {
            return;
        }
        Collections.sort(files, new Comparator<File>() {
            public int compare(File file1, File file2) {
                if (file1.lastModified() < file2.lastModified()) {
                    return -1;
                } else if (file1.lastModified() == file2.lastModified()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

@Override
    public void onDestroy() {
        super.onDestroy();
        if (!cacheEnabled) return;
        // The directory walk and deletions run on Cordova's thread pool so that tearing down the
        // plugin does not wait on disk work.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                cleanExpiredFiles();
            }
        });
    }

    /**
     * Returns true whenever caching is on and the URL passes the filter, whether or not a download
     * was started.
     */
    public boolean onReceivedResponseHeaders(CordovaWebView view, Uri url, Map<String, String> headers) {
        String assetUrl = url.toString();
        if (!cacheEnabled) {
            return false;
        } else if (!matchesUrlFilter(assetUrl)) { //not in cache filter list
            return false;
        }
        String extension = assetUrl.substring(assetUrl.lastIndexOf("."));
        if (isCacheableType(extension)) {
            String  cachePath = getCachePath(url);
            if (cachePath != null) {
                String contentMD5 = "";
                if (headers != null) {
                    // Both header spellings are tried because map keys are case-sensitive; a
                    // missing header leaves the md5 empty, so the download is saved without
                    // verification.
                    contentMD5 = headers.get("content-md5");
                    if (TextUtils.isEmpty(contentMD5)) {
                        contentMD5 = headers.get("Content-MD5");
                    }
                }
                if (TextUtils.isEmpty(contentMD5)) {
                    contentMD5 = "";
                }
                downloadToCache(url.toString(), cachePath, contentMD5.trim(), extension);
            }
        }
        return true;
    }

@Override
    public void onStop() {
        super.onStop();
    }

/**
 * Returns null, meaning no remap, when caching is off or the URL fails the filter; a cacheable URL
 * with no usable cached file comes back unchanged.
 */
@Override
    public Uri remapUri(Uri uri) {
        if (!cacheEnabled) {
            return null;
        }
        String assetUrl = uri.toString();
        if (!matchesUrlFilter(assetUrl)) {//not in cache filter list
            return null;
        }
        String extension = assetUrl.substring(assetUrl.lastIndexOf("."));
        if (isCacheableType(extension)) {
            Uri possibleMappedUri = getAssetUri(uri);
            if (possibleMappedUri != null) {
                return possibleMappedUri;
            }
            File target = getCacheFile(uri);
            // A zero-length file is not served, so an empty download falls through to the network
            // URL.
            if (target != null && target.exists() && target.length() > 0) {
                //update lastModified
                target.setLastModified(System.currentTimeMillis());
                uri = Uri.parse("file://" + target.getAbsolutePath());
            }
        }
        return uri;
    }
}
