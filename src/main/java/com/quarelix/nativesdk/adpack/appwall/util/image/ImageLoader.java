/*
 * Fetches bitmaps on a shared pool of worker threads, trying a disk cache file first and the
 * network otherwise. Decoded bitmaps are kept in an in-memory LRU, keyed separately from the cache
 * file path. Every load ends in exactly one callback, and results from the workers are posted to
 * the main looper. The single instance lives for the process, so its pool and memory cache are
 * shared by all callers.
 */
package com.quarelix.nativesdk.adpack.appwall.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.quarelix.nativesdk.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread, from a disk cache file or the network, and keeps them in
 * memory when asked.
 */
public final class ImageLoader
{
    private static ImageLoader sSelf;
    
    /**
     * At most three file reads or downloads run at once; further loads wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * LruCache counts entries here, so it holds the 32 most recently used bitmaps regardless of
     * their size.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(32);
    
    public static synchronized ImageLoader getInstance()
    {
        if (sSelf == null)
        {
            sSelf = new ImageLoader();
        }
        return sSelf;
    }
    
    /**
     * With the disk cache on, the file at cachePath is read when it exists, and written after a
     * download. The callback is called on the main thread; a null url fails.
     */
    public void load(final String url, final String key, final String cachePath,
        final boolean useDiskCache, final boolean useMemoryCache,
        final ImageLoadCallback callback)
    {
        // A null url fails at once, before the memory cache is checked, even when the key is
        // cached.
        if (url == null)
        {
            callback.onFailed();
            return;
        }
        // A memory hit calls back immediately on the calling thread, without using the executor.
        if (useMemoryCache && memoryCache.get(key) != null)
        {
            callback.onLoaded(memoryCache.get(key));
            return;
        }
        executor.execute(new Runnable()
        {
            public void run()
            {
                Bitmap bitmap = null;
                try
                {
                    File file = cachePath == null ? null : new File(cachePath);
                    // An existing cache file is used without touching the network; if it fails to
                    // decode, the load fails and nothing is downloaded.
                    if (useDiskCache && file != null && file.isFile())
                    {
                        bitmap = BitmapFactory.decodeFile(cachePath);
                    }
                    else
                    {
                        byte[] data = HttpUtil.get(url);
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        // The downloaded bytes are written unchanged, and only when they decoded
                        // into a bitmap.
                        if (bitmap != null && useDiskCache && file != null)
                        {
                            // Creates the cache folder on first use.
                            file.getParentFile().mkdirs();
                            FileOutputStream out = new FileOutputStream(file);
                            try
                            {
                                out.write(data);
                            }
                            finally
                            {
                                out.close();
                            }
                        }
                    }
                }
                catch (IOException e)
                {
                    // Network, read and write errors all end as a plain failure; a failed cache
                    // write fails the load even though the bitmap decoded.
                    bitmap = null;
                }
                // Bitmaps read from the disk file are put in memory too.
                if (bitmap != null && useMemoryCache)
                {
                    memoryCache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    public void run()
                    {
                        if (result != null)
                        {
                            callback.onLoaded(result);
                        }
                        else
                        {
                            callback.onFailed();
                        }
                    }
                });
            }
        });
    }
}
