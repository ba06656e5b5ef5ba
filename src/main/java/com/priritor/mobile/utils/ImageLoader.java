/*
 * Loads local image files into ImageViews in the background, using two caches: an in-memory
 * LruCache sized to an eighth of the maximum heap, and a DiskLruCache of PNG copies. display tags
 * the view with the path and answers from memory when the image is there; otherwise it queues a
 * LoadTask. A dedicated looper thread gets one message per queued task, takes one of ten load
 * permits and starts the newest queued task on loadExecutor. Each task tries the disk cache first,
 * else decodes a downsampled, EXIF-rotated bitmap and saves it to disk in the background. It then
 * fills the memory cache and posts the result to mainHandler, which applies it only while the
 * view's tag still equals the path.
 */
package com.priritor.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.priritor.mobile.MobileApplication;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Feature:图片优化加载Loader
 */
public class ImageLoader
{
    /**
     * Created lazily by the synchronized getInstance; because it is public it can also be replaced
     * from outside.
     */
    public static ImageLoader instance;
    
    public static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    
    /**
     * Up to ten LoadTasks run at once, matching the ten permits given to loadPermits.
     */
    public static final Executor loadExecutor = Executors.newFixedThreadPool(10);
    
    public static final Executor saveExecutor = Executors.newFixedThreadPool(10);
    
    public DiskLruCache diskCache = null;
    
    public LruCache<String, Bitmap> memoryCache;
    
    public Handler mainHandler;
    
    public Handler loaderHandler;
    
    /**
     * Starts with zero permits. The loader thread releases exactly one once loaderHandler exists,
     * which unblocks an enqueueTask call that arrived too early.
     */
    public volatile Semaphore handlerReady = new Semaphore(0);
    
    public LinkedList<LoadTask> taskQueue;
    
    /**
     * Caps how many polled tasks are in flight. The loader thread takes a permit before each poll,
     * and doInBackground returns it after the disk-or-decode step.
     */
    public volatile Semaphore loadPermits;
    
    /**
     * init builds mainHandler with the no-argument Handler constructor, which binds it to the
     * calling thread's Looper, so the first getInstance call must happen on a thread that has one
     * (normally the main thread).
     */
    public ImageLoader()
    {
        init();
    }
    
    /**
     * Returns the shared instance of {@link ImageLoader}
     * 
     * @return ImageLoader
     */
    public synchronized static ImageLoader getInstance()
    {
        if (instance == null)
        {
            instance = new ImageLoader();
        }
        return instance;
    }
    
    public void clearMemoryCache()
    {
        if (memoryCache != null)
        {
            memoryCache.evictAll();
        }
    }
    
    /**
     * 请求显示
     * 
     * @param path
     * @param view
     * @param height
     * @param width
     */
    public void display(String path, ImageView view, int height, int width)
    {
        // Rejects input before the view is tagged or any cache is touched; the LruCache used by
        // getMemoryCache also rejects null keys.
        if (TextUtils.isEmpty(path) || view == null)
        {
            throw new IllegalArgumentException("args may not be null");
        }
        
        // Set path to identifier
        view.setTag(path);
        
        // Even on a memory hit, the bitmap is applied through mainHandler rather than set
        // directly, so it goes through the same tag check as loaded results.
        Bitmap bitmap = getMemoryCache(path);
        
        // Not in memory cache, put to load queue
        if (bitmap == null)
        {
            // Each task keeps its own request's bounds.
            enqueueTask(new LoadTask(path, view, width, height));
        }
        else
        {
            LoadResult result = new LoadResult();
            result.bitmap = bitmap;
            result.view = view;
            result.tag = path;
            
            Message msg = Message.obtain();
            msg.obj = result;
            mainHandler.sendMessage(msg);
        }
    }
    
    /**
     * 放入到内存
     * 
     * @param path
     * @param bitmap
     */
    public final void putMemoryCache(String path, Bitmap bitmap)
    {
        if (!TextUtils.isEmpty(path) && bitmap != null)
        {
            memoryCache.put(path, bitmap);
        }
    }
    
    /**
     * 压缩文件,将图片数据写入stream内<br>
     * 可放在异步执行，不阻塞主线程
     * 
     * @param bmp
     * @param stream
     * @return 是否已写入
     */
    public final boolean compressBitmap(Bitmap bmp, OutputStream stream)
    {
        if (stream != null && bmp != null)
        {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bmp.compress(compressFormat, 100, stream);
            return true;
        }
        return false;
    }
    
    /**
     * 计算整数倍采样率
     * 
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return 采样率
     */
    public final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        
        // Sampling applies only when either side exceeds its bound. For 4000x3000 with bounds
        // 1000x1000, the ratios are round(4.0)=4 and round(3.0)=3, giving 4. Because of rounding,
        // 1400 wide against 1000 gives round(1.4)=1, so the decoded size can still exceed the
        // bounds.
        if (width > reqWidth || height > reqHeight)
        {
            int widthRatio = Math.round(width * 1.0f / reqWidth);
            int heightRatio = Math.round(height * 1.0f / reqHeight);
            inSampleSize = Math.max(widthRatio, heightRatio);
        }
        return inSampleSize;
    }
    
    /**
     * 解析为指定尺寸
     * 
     * @param pathName
     * @param reqWidth
     * @param reqHeight
     * @return 解析后的图片，失败时为null
     */
    public final Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels; the second
        // decode, after inSampleSize is set, produces the real bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // 得到的bitmap为压缩后的bitmap
        Bitmap bmp = BitmapFactory.decodeFile(pathName, options);
        
        // 根据原图角度旋转
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try
        {
            // The orientation is read even if decoding failed; a read error falls back to normal
            // orientation, meaning no rotation.
            orientation = ImageUtil.getImageOrientation(pathName);
        }
        catch (IOException e)
        {
            orientation = ExifInterface.ORIENTATION_NORMAL;
        }
        
        if (bmp == null)
        {
            return null;
        }
        // rotateImage may return the same object. The source is recycled only when a different
        // bitmap came back, so the returned bitmap is never recycled here.
        Bitmap rotatedBmp = ImageUtil.rotateImage(bmp, orientation);
        // 回收原图
        if (bmp != rotatedBmp)
        {
            bmp.recycle();
        }
        return rotatedBmp;
    }
    
    /**
     * 从内存缓存获取
     * 
     * @param path
     * @return 缓存的图片
     */
    public final Bitmap getMemoryCache(String path)
    {
        return memoryCache.get(path);
    }
    
    /**
     * 入队
     * 
     * @param task
     */
    public final synchronized void enqueueTask(LoadTask task)
    {
        try
        {
            // 若子线程还没初始化好
            if (loaderHandler == null)
            {
                // 请求信号量，若handlerReady为0，则使得请求线程阻塞
                handlerReady.acquire();
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        taskQueue.add(task);
        // Each queued task gets exactly one message, and each message polls exactly one task,
        // which keeps the list non-empty whenever a message is handled.
        if (loaderHandler != null)
        {
            // 发送消息
            loaderHandler.sendEmptyMessage(0);
        }
    }
    
    /**
     * 出队
     * 
     * @return 最后入队的任务
     */
    public final synchronized LoadTask pollTask()
    {
        // 这里取出的是一个栈顶使用场景
        return taskQueue.removeLast();
    }
    
    public final void init()
    {
        initMemoryCache();
        initDiskCache();
        
        // Receive message
        mainHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Runs on the thread that created the loader. Comparing the tag drops results for
                // a view that has since been re-tagged with another path, for example a recycled
                // list row.
                LoadResult result = (LoadResult)msg.obj;
                String tag = result.tag;
                ImageView view = result.view;
                Bitmap bmp = result.bitmap;
                if (view != null && bmp != null && !TextUtils.isEmpty(tag))
                {
                    if (tag.equals(view.getTag().toString()))
                    {
                        view.setImageBitmap(bmp);
                    }
                }
            }
        };
        
        // The order inside run matters: the Looper is prepared, loaderHandler is created, and only
        // then is handlerReady released, so a waiting enqueueTask sees a usable handler.
        new Thread()
        {
            @Override
            public void run()
            {
                Looper.prepare();
                loaderHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        try
                        {
                            // Blocks the loader thread when ten tasks are in flight; further
                            // messages then wait in this thread's message queue.
                            loadPermits.acquire();
                        }
                        catch (InterruptedException e)
                        {
                            Thread.currentThread().interrupt();
                        }
                        
                        // pollTask takes the newest task (removeLast), so the most recent requests
                        // load first. removeLast throws rather than returning null on an empty
                        // list.
                        LoadTask task = pollTask();
                        if (task != null)
                        {
                            // The bounds are passed as params[0] and params[1], which
                            // doInBackground reads as width and height in that order.
                            task.executeOnExecutor(loadExecutor, task.reqWidth, task.reqHeight);
                        }
                    }
                };
                
                handlerReady.release();
                Looper.loop();
            }
        }.start();
        
        //任务队列
        taskQueue = new LinkedList<LoadTask>();
        //任务权限
        loadPermits = new Semaphore(10);
    }
    
    public final void initDiskCache()
    {
        try
        {
            File cacheDir = OtherUtil.getDiskCacheDir(MobileApplication.getContext(), "images");
            if (!cacheDir.exists())
            {
                cacheDir.mkdirs();
            }
            // Uses the app version as the cache version, so a version change makes DiskLruCache
            // discard old entries. Each entry holds one value, and the total is capped at 15 MiB.
            // On IOException, diskCache stays null, which turns loadFromDisk and DiskSaveThread
            // into no-ops.
            diskCache = DiskLruCache.open(cacheDir, OtherUtil.getAppVersion(MobileApplication.getContext()), 1, 15 * 1024 * 1024);
            
        }
        catch (IOException e)
        {
            diskCache = null;
        }
    }
    
    public final void initMemoryCache()
    {
        // On re-initialisation the old cache is emptied first, and any error from doing so is
        // swallowed.
        if (memoryCache != null)
        {
            try
            {
                clearMemoryCache();
            }
            catch (Throwable e)
            {
            }
            
        }
        
        // The limit and sizeOf are both in bytes. With a 256 MiB heap the cache holds 32 MiB; a
        // 1000x750 ARGB_8888 bitmap counts as 4000 row bytes times 750 rows, which is 3,000,000
        // bytes.
        int maxMemory = (int)Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            public int sizeOf(String key, Bitmap value)
            {
                if (value == null)
                {
                    return 0;
                }
                return value.getRowBytes() * value.getHeight();
            }
        };
    }
    
    /**
     * 从硬盘加载
     * 
     * @param path
     * @return 缓存的图片，没有时为null
     */
    public final Bitmap loadFromDisk(String path)
    {
        if (diskCache == null)
        {
            return null;
        }
        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        try
        {
            // The key is derived from the path, and index 0 is used because the cache was opened
            // with one value per entry.
            String key = OtherUtil.getDiskCacheKey(path);
            snapshot = diskCache.get(key);
            if (snapshot != null)
            {
                // The stored copy is decoded at full stored size with no further sampling; it was
                // already downsampled and rotated before it was saved.
                bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            // Closes the entry's file streams.
            if (snapshot != null)
            {
                snapshot.close();
            }
        }
        return bitmap;
    }
    
    /**
     * 消息结构
     */
    public class LoadResult
    {
        /**
         * Holds the path at request time, which mainHandler compares with the view's current tag.
         */
        public String tag;
        
        public ImageView view;
        
        public Bitmap bitmap;
    }
    
    /**
     * 保存线程
     */
    public class DiskSaveThread extends Thread
    {
        /**
         * Runs as a Runnable on saveExecutor; run is called by the pool and no thread of its own
         * is started.
         */
        public String path;
        
        public Bitmap bitmap;
        
        public DiskSaveThread(String path, Bitmap bitmap)
        {
            this.path = path;
            this.bitmap = bitmap;
        }
        
        @Override
        public void run()
        {
            if (diskCache == null)
            {
                return;
            }
            DiskLruCache.Editor editor = null;
            try
            {
                String key = OtherUtil.getDiskCacheKey(path);
                // edit returns null while another edit of the same key is open; the write is then
                // skipped, but the cache is still flushed.
                editor = diskCache.edit(key);
                if (editor != null)
                {
                    OutputStream outputStream = editor.newOutputStream(0);
                    // The stream is closed before commit or abort, so the entry is published only
                    // when data was written.
                    boolean written = compressBitmap(bitmap, outputStream);
                    outputStream.close();
                    if (written)
                    {
                        editor.commit();
                    }
                    else
                    {
                        editor.abort();
                    }
                }
                diskCache.flush();
            }
            catch (IOException e)
            {
                // An edit left open would keep the key locked.
                if (editor != null)
                {
                    editor.abortUnlessCommitted();
                }
            }
        }
    }
    
    /**
     * 载入线程
     */
    public class LoadTask extends AsyncTask<Integer, Object, Bitmap>
    {
        public final String path;
        
        /**
         * Weak, so a queued or running task does not keep a discarded view alive; the view can be
         * null by the time onPostExecute runs.
         */
        public final WeakReference<ImageView> viewRef;
        
        public final int reqWidth;
        
        public final int reqHeight;
        
        /**
         * @param path
         * @param view
         */
        public LoadTask(String path, ImageView view, int reqWidth, int reqHeight)
        {
            // weakref
            if (view == null || path == null)
            {
                throw new IllegalArgumentException("args may not be null");
            }
            this.path = path;
            this.viewRef = new WeakReference<ImageView>(view);
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }
        
        @Override
        public Bitmap doInBackground(Integer... params)
        {
            // A disk hit is not saved again; only freshly decoded bitmaps are handed to
            // saveExecutor.
            Bitmap bmp = loadFromDisk(path);
            // If disk no, 压缩图片长宽
            if (bmp == null)
            {
                bmp = decodeSampledBitmap(path, params[0], params[1]);
                // Save the decoded bitmap to disk
                if (bmp != null)
                {
                    saveExecutor.execute(new DiskSaveThread(path, bmp));
                }
            }
            // Release load permit
            loadPermits.release();
            
            // The permit is released before this check, on success and on a null bitmap alike, so
            // the next queued task can start without waiting for caching.
            if (bmp == null)
            {
                return null;
            }
            putMemoryCache(path, bmp);
            
            // Returned even when the memory cache could not keep it.
            return bmp;
        }
        
        /**
         * Empty, so a cancelled task posts nothing and its view keeps whatever it showed before.
         */
        @Override
        public void onCancelled(Bitmap bitmap)
        {
        }
        
        @Override
        public void onPostExecute(Bitmap bitmap)
        {
            // A null bitmap is still posted; mainHandler ignores it, so the view keeps its earlier
            // image.
            LoadResult result = new LoadResult();
            result.bitmap = bitmap;
            result.view = viewRef.get();
            result.tag = path;
            
            Message msg = Message.obtain();
            msg.obj = result;
            mainHandler.sendMessage(msg);
        }
    }
    
}
