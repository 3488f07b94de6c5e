/*
 * Singleton bitmap loader with three tiers. It checks the in-memory LRU cache first. On a miss it
 * tries the app cache directory or the bundled assets, and after that the network, on an
 * AsyncTask. loadImage returns a cached bitmap at once, or returns null and later hands the loaded
 * bitmap to the ITask callback. init must supply a Context before the disk, asset or resource
 * paths can work.
 */
package pl.wp.android.tools.auxiliary;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageCacher {
    public static final String ASSET_PREFIX = "file:///android_asset/";

    private static volatile ImageCacher mInstance = null;
    private XdLog Log = XdLog.getInstance(ImageCacher.class.getSimpleName());
    private Context mContext = null;
    /**
     * Sizes are in kilobytes: the cache gets one eighth of the maximum heap. For example, a 256 MB
     * heap gives 262144 KB, so the cache holds 32768 KB.
     */
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    final int cacheSize = maxMemory / 8;
    private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Returns KB so the entry weight uses the same unit as cacheSize.
            return bitmap.getByteCount() / 1024;
        }
    };

    private ImageCacher() {
    }

    public static ImageCacher getInstance() {
        if (mInstance == null) {
            synchronized (ImageCacher.class) {
                if (mInstance == null) {
                    mInstance = new ImageCacher();
                }
            }
        }
        return mInstance;
    }

    public void init(Context pContext) {
        mContext = pContext;
    }

    public void clearCache() {
        mMemoryCache.evictAll();
    }

    /**
     * On a miss this returns null and starts a new download task. Each miss starts its own task,
     * even if one for the same URL is already running. The callback fires only when a bitmap is
     * obtained.
     */
    public Bitmap loadImage(ITask pTask, String pUrl) {
        Bitmap lBitmap = null;
        synchronized (mMemoryCache) {
            lBitmap = mMemoryCache.get(pUrl);
        }

        if (lBitmap == null) {
            try {
                new DownloadImageTask(pTask).execute(pUrl);
            } catch (Exception e) {
                Log.e(e.getMessage());
            }
        }

        return lBitmap;
    }

    /**
     * Seeds the memory cache under pUrl with a resource bitmap. If another thread stored an entry
     * first, that entry is returned instead, so all callers share one instance.
     */
    public Bitmap registerDrawable(String pUrl,int pRid){
        Bitmap lBitmap = mMemoryCache.get(pUrl);
        if (lBitmap == null) {
            lBitmap= BitmapFactory.decodeResource(mContext.getResources(), pRid);
        }
        if (lBitmap != null) {
            synchronized (mMemoryCache) {
                Bitmap lCached = mMemoryCache.get(pUrl);
                if (lCached == null) {
                    mMemoryCache.put(pUrl,lBitmap);
                } else {
                    lBitmap = lCached;
                }
            }
        }
        return lBitmap;
    }

    public interface ITask {
        public void run(Bitmap pBitmap);
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private ITask mTask = null;

        public DownloadImageTask(ITask pTask) {
            mTask = pTask;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap lBitmap = null;
            String lUrl = params[0];

            synchronized (lUrl) {
                Thread.currentThread().setName("Loading: " + lUrl);

                // Tries the disk cache or assets before the network. A hit here is still put into
                // the memory cache below.
                lBitmap = loadImageFromDiskCache(lUrl);
                try {
                    if (lBitmap == null) {
                        InputStream in = new URL(lUrl).openStream();
                        lBitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        saveImageToDiskCache(lBitmap, lUrl);
                    }

                    synchronized (mMemoryCache) {
                        // If decoding produced null, LruCache.put throws on the null value. The
                        // catch below then removes the entry, and the task returns null.
                        mMemoryCache.put(lUrl, lBitmap);
                    }
                } catch (Exception e) {
                    Log.e(e.getMessage());
                    Thread.currentThread().setName("Failed to load: " + lUrl);
                    synchronized (mMemoryCache) {
                        mMemoryCache.remove(lUrl);
                    }
                }
            }
            return lBitmap;
        }

        /**
         * Runs on the UI thread. A null result means the load failed, and the callback is skipped.
         */
        protected void onPostExecute(Bitmap result) {
            if (mTask != null) {
                if (result != null) {
                    mTask.run(result);
                }
            }
        }
    }

    /**
     * Returns null on any failure, which makes the caller fall back to the network.
     */
    private Bitmap loadImageFromDiskCache(String pUrl) {
        Bitmap lBitmap = null;
        if (mContext != null) {
            // Only the last path segment names the cache file, so two URLs ending in the same file
            // name share one file.
            int lIndex = pUrl.lastIndexOf('/');
            if (lIndex < 0) {
                return lBitmap;
            }
            // Keeps the leading slash, so "a/b/c.png" gives "/c.png". File(parent, child) still
            // resolves that name inside the cache directory, which matches the "c.png" written by
            // saveImageToDiskCache.
            String lFileName = pUrl.substring(lIndex);
            try {
                if (pUrl.startsWith(ASSET_PREFIX)) {
                    // Strips the prefix to get the asset path: ASSET_PREFIX + "img/x.png" becomes
                    // "img/x.png".
                    lBitmap = getBitmapFromAssets(pUrl.substring(ASSET_PREFIX.length()));
                } else {
                    File lCache = new File(mContext.getCacheDir(), lFileName);
                    FileInputStream fis = new FileInputStream(lCache);
                    lBitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                }
            } catch (Exception e) {
            }
        }

        return lBitmap;
    }

    private void saveImageToDiskCache(Bitmap pBitmap, String pUrl) {
        if (mContext != null) {
            int lIndex = pUrl.lastIndexOf('/');
            if (lIndex >= 0) {
                String lFileName = pUrl.substring(lIndex + 1);

                try {
                    File lCache = new File(mContext.getCacheDir(), lFileName);
                    FileOutputStream fos = new FileOutputStream(lCache);
                    // PNG is lossless, so the quality argument has no effect. Failures, including
                    // a null bitmap, are swallowed.
                    pBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Needs init to have been called. Throws IOException when the asset does not exist.
     */
    public Bitmap getBitmapFromAssets(String pFileName) throws IOException {
        AssetManager lAssetManager = mContext.getAssets();

        InputStream lInstr = lAssetManager.open(pFileName);
        Bitmap lBitmap = BitmapFactory.decodeStream(lInstr);
        lInstr.close();

        return lBitmap;
    }

}
