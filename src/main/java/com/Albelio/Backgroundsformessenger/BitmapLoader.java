/*
 * Shared asset image loader keyed by asset path. loadBitmap answers from an LruCache when it can.
 * Otherwise it queues a decode on one background thread, stores the result in the cache and posts
 * it to the ImageCallback on the main looper. A miss returns null, so callers show the image only
 * when the callback arrives. The single instance keeps the application context's resources, so it
 * outlives any screen.
 */
package com.Albelio.Backgroundsformessenger;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the app's assets: one shared loader with a memory cache. A cached image is
 * returned at once; otherwise the asset is decoded off the main thread and handed to the
 * callback on the main thread.
 */
public final class BitmapLoader {
    /**
     * Set lazily in getInstance, under the class lock.
     */
    private static BitmapLoader instance;

    private final Resources resources;
    private final LruCache<String, BitmapDrawable> cache;
    /**
     * One worker thread, so decodes run one at a time in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BitmapLoader(Context context) {
        resources = context.getResources();
        // An eighth of the heap, counted in kilobytes.
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized BitmapLoader getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's screen, so the cached
            // resources do not hold on to a finished activity.
            instance = new BitmapLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the cached image, or null while the asset is decoded for the callback
     */
    public BitmapDrawable loadBitmap(final String assetPath, final ImageCallback callback) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        // Two misses for the same path before the first decode ends both queue a decode, and the
        // second put replaces the first entry.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = decode(assetPath);
                // A failed decode caches nothing and never calls the callback, so the view keeps
                // whatever it already showed.
                if (drawable == null) {
                    return;
                }
                cache.put(assetPath, drawable);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoaded(drawable);
                    }
                });
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        try {
            InputStream in = resources.getAssets().open(assetPath);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w("BitmapLoader", "cannot read asset " + assetPath, e);
            return null;
        }
    }
}
