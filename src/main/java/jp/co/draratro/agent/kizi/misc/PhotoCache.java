package jp.co.draratro.agent.kizi.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LruCache of circular contact photos keyed by contact id; with no sizeOf override, maxSize counts
 * entries rather than bytes.
 */
public class PhotoCache extends LruCache<Long, Bitmap>{
    /**
     * instance of the logger
     */
    private final Logger mLogger;
    /**
     * Context; the cache is cleared while it is null.
     */
    private Context mContext;

    /**
     * Constructor
     * @param maxSize for caches that do not override {@link #sizeOf}, this is
     * the maximum number of entries in the cache. For all other caches,
     * this is the maximum sum of the sizes of the entries in this cache.
     * @param context   Context
     */
    public PhotoCache(final int maxSize, Context context) {
        super(maxSize);

        mLogger = LoggerFactory.getLogger(PhotoCache.class);
        this.mContext = context;
    }

    /**
     * Call when ImageView get Image.
     * @param key Bitmap Key
     * @param value Bitmap
     */
    public void putBitmap(final long key, final Bitmap value) {
        mLogger.debug("[Cache]putCacheImage");
        // An existing entry is never replaced, so the first photo cached for a contact stays until
        // it is evicted.
        if(this.get(key)==null) {
            mLogger.debug("[Cache]put");
            this.put(key, value);
        }
        // mContext is set only in the constructor, so this clears only when the cache was built
        // with a null context; such a cache never keeps anything.
        if(mContext==null){
            this.clearCache();
        }
    }

    /**
     * Call when ImageView set Bitmap.
     * @param key  Bitmap Key
     * @return  Bitmap (can null)
     */
    public Bitmap getBitmap(final long key) {
        mLogger.debug("[Cache]getBitmap");
        if(mContext==null){
            this.clearCache();
        }
        return this.get(key);
    }

    /**
     * Removes all cached bitmaps.
     */
    public void clearCache() {
        mLogger.debug("[Cache]clearCache");
        this.evictAll();
    }
}
