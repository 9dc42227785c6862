/*
 * Keeps one process-wide cache of decoded bitmaps, each held through a SoftReference so the
 * collector can drop it under memory pressure. Resource bitmaps are keyed as the prefix plus the
 * resource id, and file bitmaps by their absolute path. Each key lives in either a default map or
 * a per-page map that getCacheByKey creates on first use in a SparseArray. A lookup returns the
 * cached bitmap, otherwise decodes and stores it. The page-and-path lookup can also start a
 * background download, de-duplicated by URL, that fills the page map and then signals a Handler.
 * Recycling frees every live bitmap in a map and empties it.
 */
package com.evtanix.stocknews.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.evtanix.android.common.util.HexinThreadPool;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.HttpUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 图片缓存，在Cache中额外开辟多个分块<br/>
 * 1、使用{@link SoftReference}持有bitmap，回收时对未回收的bitmap调用recycle()释放内存<br/>
 * 2、在内存中按关键字区分了不同的图片集合，不同的图片集合可以单独管理和回收。
 */
public class BitmapCacheManager
{
    public static final String TAG = "BitmapCacheManager";

    /**
     * Keeps resource keys apart from file-path keys in a shared map, e.g. resource id 5 is stored
     * under "res_5".
     */
    public static final String PREFIX_RESID = "res_";

    /**
     * Page maps indexed by the caller's pageKey; entries are added by getCacheByKey and dropped by
     * recycleBitmap(int).
     */
    private SparseArray<HashMap<String, SoftReference<Bitmap>>> mCacheContainers;

    /**
     * 图片缓存map
     */
    private HashMap<String, SoftReference<Bitmap>> mImageCache;
    /**
     * 以key的方式缓存图片 标记该图片是否正在被下载
     */
    private HashMap<String, Integer> mDownloadingMap;

    /**
     * Set once by getInstance and never cleared, so all callers share the same maps.
     */
    private static BitmapCacheManager instance = null;

    private BitmapCacheManager()
    {
        mCacheContainers = new SparseArray<HashMap<String, SoftReference<Bitmap>>>();
        mImageCache = new HashMap<String, SoftReference<Bitmap>>();
        mDownloadingMap = new HashMap<String, Integer>();
    }

    public Bitmap getBitmap(Context context, int resId)
    {
        // Uses the default map, the same one that path lookups and recycleBitmap() use.
        return getBitmapByResId(context, resId, mImageCache);
    }
    
    public Bitmap getBitmap(Context context, int pageKey, int resId)
    {
        HashMap<String, SoftReference<Bitmap>> cache = getCacheByKey(pageKey);
        return getBitmapByResId(context, resId, cache);
    }

    /**
     * Never returns null: a missing page map is created and registered, so a lookup on an unused
     * key leaves an empty map behind.
     */
    private HashMap<String, SoftReference<Bitmap>> getCacheByKey(int pageKey)
    {
        HashMap<String, SoftReference<Bitmap>> cache = mCacheContainers.get(pageKey);
        if (cache == null)
        {
            cache = new HashMap<String, SoftReference<Bitmap>>();
            mCacheContainers.put(pageKey, cache);
        }
        return cache;
    }

    /**
     * Returns null when the context or cache is null, or when decoding fails; a failed decode
     * caches nothing, so the next call tries again.
     */
    private Bitmap getBitmapByResId(Context context, int resId, HashMap<String, SoftReference<Bitmap>> cache)
    {
        Bitmap bitmap = null;
        if (cache != null && context != null)
        {
            String refKey = PREFIX_RESID + resId;
            SoftReference<Bitmap> bitmapRef =  cache.get(refKey);
            if (bitmapRef != null)
            {
                bitmap = bitmapRef.get();
            }
            // A null here covers both a key never cached and a soft reference whose bitmap the
            // collector has already cleared.
            if (bitmap == null)
            {
                Bitmap decodedBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                if (decodedBitmap != null)
                {
                    bitmapRef = new SoftReference<Bitmap>(decodedBitmap);
                    cache.put(refKey, bitmapRef);
                    // Reading back through the new reference gives the same object just decoded,
                    // since the strong local still holds it.
                    bitmap = bitmapRef.get();
                }
                else
                {
                    Log.w(TAG, "getBitmap(): decodeResource failed, bitmap is null!");
                }
            }
        }
        return bitmap;
    }

    /**
     * 获取本地图片
     * 
     * @param fileAbsolutePath
     *            本地图片路径
     * @return
     */
    public Bitmap getBitmap(String fileAbsolutePath)
    {
        // Works on the default map without locking, unlike the page-map variant below.
        Bitmap bitmap = null;
        SoftReference<Bitmap> bitmapRef = mImageCache.get(fileAbsolutePath);
        if (bitmapRef != null)
        {
            bitmap = bitmapRef.get();
        }
        if (bitmap == null)
        {
            Bitmap decodedBitmap = BitmapFactory.decodeFile(fileAbsolutePath);
            bitmapRef = new SoftReference<Bitmap>(decodedBitmap);
            mImageCache.put(fileAbsolutePath, bitmapRef);
            bitmap = bitmapRef.get();
        }
        return bitmap;
    }

    /**
     * 获取本地或网络图片，如果本地没有图片则下载此图片，通过回调机制更新UI
     * @param pageKey 指定集合的关键字
     * @param fileAbsolutePath 本地路径
     * @param bitmapDownloadObj 网络url 如果从网络下载此不能为空 如果本地有图片，则不起作用
     * @return
     */
    public Bitmap getBitmap(int pageKey, final String fileAbsolutePath, final BitmapDownloadObj bitmapDownloadObj)
    {
        Bitmap bitmap = null;
        // A null or empty path skips cache and download alike and yields null.
        if (fileAbsolutePath != null && !"".equals(fileAbsolutePath))
        {
            final HashMap<String, SoftReference<Bitmap>> cache = getCacheByKey(pageKey);
            SoftReference<Bitmap> bitmapRef;
            // Only the map access is locked, so decoding runs outside the lock and two threads may
            // decode the same file, with the later put winning.
            synchronized (cache)
            {
                bitmapRef = cache.get(fileAbsolutePath);
            }
            System.out.println("getBitmap key:"+fileAbsolutePath);
            if (bitmapRef != null)
            {
                bitmap = bitmapRef.get();
                System.out.println("从内存中取图片:"+fileAbsolutePath+", bitmap="+bitmap);
            }
            if (bitmap == null)
            {
                // When the file does not exist yet the decode gives null, and a reference to null
                // is still stored, so later calls decode again.
                Bitmap decodedBitmap = BitmapFactory.decodeFile(fileAbsolutePath);
                bitmapRef = new SoftReference<Bitmap>(decodedBitmap);
                synchronized (cache)
                {
                    cache.put(fileAbsolutePath, bitmapRef);
                }
                bitmap = bitmapRef.get();
                System.out.println("getBitmap将缓存图片加入内存:key="+fileAbsolutePath);
            }
            // The download is attempted only when both memory and disk gave nothing and the object
            // carries a handler and URL.
            if (bitmap == null && isDownloadObjAvaliable(bitmapDownloadObj))
            {
                // Checking and marking the URL in one locked block lets only the first caller for
                // a URL start a thread; others get null at once.
                synchronized (mDownloadingMap)
                {
                    // 检测相同的url是否已经加入的队列
                    if (mDownloadingMap.get(bitmapDownloadObj.url) != null)
                    {
                        Log.i(TAG, "already have the same url being loading, url=" + bitmapDownloadObj.url);
                        return null;
                    }
                    else
                    {
                        // Only the key's presence matters; the stored 0 is never read.
                        mDownloadingMap.put(bitmapDownloadObj.url, 0);
                    }
                }
                // The method returns before this task finishes, so the caller gets null now and
                // learns of the result through the handler.
                HexinThreadPool.getThreadPool().execute(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Bitmap bitmap = HttpUtil.downLoadImage(bitmapDownloadObj.url);
                        synchronized (mDownloadingMap)
                        {
                            // The URL is unmarked whether or not the download succeeded, so a
                            // failed URL can be requested again by a later call.
                            mDownloadingMap.remove(bitmapDownloadObj.url);
                        }
                        if (bitmap != null)
                        {
                            SoftReference<Bitmap> bmRef = new SoftReference<Bitmap>(bitmap);
                            // 下载线程与调用线程共用该集合，需同步
                            synchronized (cache)
                            {
                                cache.put(fileAbsolutePath, bmRef);
                                System.out.println("getBitmap将下载好的图片加入内存:key="+fileAbsolutePath);
                            }
                            bitmap = bmRef.get();
                        }
                        if (bitmap != null)
                        {
                            // The message carries only msgWhat, not the bitmap; the bitmap is
                            // reachable through the page map under fileAbsolutePath.
                            bitmapDownloadObj.handler.sendEmptyMessage(bitmapDownloadObj.msgWhat);
                            if (bitmapDownloadObj.isSavetoCache)
                            {
                                // Writing to disk after notifying lets a later getBitmap find the
                                // file once its soft reference is cleared.
                                CommonUtil.saveImageToCache(bitmap, new File(fileAbsolutePath));
                            }
                        }
                    }
                });
            }
        }
        // Null here may mean no path, a download now running, or a download already queued for
        // this URL.
        return bitmap;
    }

    /**
     * 回收缓存图片
     */
    public void recycleBitmap()
    {
        recycleBitmapByCache(mImageCache);
    }

    
    /**
     * 回收指定集合的缓存图片
     * @param pageKey 集合关键字
     */
    public void recycleBitmap(int pageKey)
    {
        // The page map is fetched through getCacheByKey, so an unknown key briefly creates an
        // empty map before it is removed.
        HashMap<String, SoftReference<Bitmap>> cache = getCacheByKey(pageKey);
        // A page's map is also written by download threads, so it is recycled under its lock.
        synchronized (cache)
        {
            recycleBitmapByCache(cache);
        }
        // Removing the entry means the next lookup for this page starts from a new, empty map.
        mCacheContainers.remove(pageKey);
    }
    
    private void recycleBitmapByCache(HashMap<String, SoftReference<Bitmap>> cache)
    {
        if (cache != null)
        {
            // Each reachable bitmap is recycled rather than only dereferenced, so its memory is
            // freed at once; any Bitmap a caller still holds becomes unusable.
            Iterator<String> strIts = cache.keySet().iterator();
            try
            {
                while (strIts.hasNext())
                {
                    String key = strIts.next();
                    System.out.println("key=" + key);
                    SoftReference<Bitmap> reference = cache.get(key);
                    if (reference != null)
                    {
                        Bitmap bitmap = reference.get();
                        if (bitmap != null && !bitmap.isRecycled())
                        {
                            bitmap.recycle();
                            System.out.println("清除一张图片缓存recycleResource()");
                        }
                    }

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Runs after the loop even if it threw, so the map always ends empty.
            cache.clear();
        }
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still produce a single
     * instance.
     */
    public static synchronized BitmapCacheManager getInstance()
    {
        if (instance == null)
        {
            instance = new BitmapCacheManager();
        }
        return instance;
    }

    /**
     * Hands out the live default map, so changes made through it affect the cache directly.
     */
    public HashMap<String, SoftReference<Bitmap>> getmImageCache()
    {
        return mImageCache;
    }
    
    private boolean isDownloadObjAvaliable(BitmapDownloadObj bitmapDownloadObj)
    {
        // msgWhat and isSavetoCache are not checked; a handler and a URL are enough to start a
        // download.
        return bitmapDownloadObj != null && bitmapDownloadObj.handler != null && bitmapDownloadObj.url != null;
    }

    /**
     * 图片网络下载对象
     */
    public static class BitmapDownloadObj
    {
        /**
         * 下载URL
         */
        public String url;

        /**
         * 回调
         */
        public Handler handler;

        /**
         * 回调msg what值
         */
        public int msgWhat;

        /**
         * 是否存储到本地
         */
        public boolean isSavetoCache;
    }

}
