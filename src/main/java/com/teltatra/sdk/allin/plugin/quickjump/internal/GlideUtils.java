package com.teltatra.sdk.allin.plugin.quickjump.internal;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.ObjectKey;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;

import java.io.File;

public class GlideUtils {

    /**
     * Looks the URL up in a disk cache on Glide's default folder name with a 250 MB limit, keyed
     * by the GlideUrl cache key. get hands out one cache for the process, so each lookup does not
     * open another journal. Any lookup error counts as not cached.
     */
    public static boolean isImageCached(Context context, String url) {
        DiskCache diskCache = DiskLruCacheWrapper.get(new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR), DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE);
        GlideUrl glideUrl = new GlideUrl(url);
        Key key = new ObjectKey(glideUrl.getCacheKey());
        File resultFile = null;
        try {
            resultFile = diskCache.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultFile != null && resultFile.exists();
    }

    public static void clearMemory() {
        // Glide allows clearMemory only on the main thread, hence the post.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Glide.get(ActivityLifeCycleManager.ins().getMainActivity()).clearMemory();
            }
        });
    }
}
