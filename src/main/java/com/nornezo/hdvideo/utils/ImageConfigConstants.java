/*
 * Builds the Fresco image pipeline configuration from fixed limits: a bitmap memory cache sized
 * from the heap and a main disk cache in a "fresco" folder under the app's cache directory.
 */
package com.nornezo.hdvideo.utils;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Fresco 图片管道配置: a memory cache of a quarter of the heap, a 50 MB disk cache in the app's
 * cache dir.
 */
public class ImageConfigConstants {

    /**
     * Computed once when the class loads, so a heap of 256 MB gives 64 MB.
     */
    private static final int MAX_MEMORY_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 4);

    private static final long MAX_DISK_CACHE_SIZE = 50L * 1024 * 1024;

    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        // The total cache size and the eviction queue size both use this limit, while entry counts
        // and the size of a single entry are unbounded.
        final MemoryCacheParams memoryCacheParams = new MemoryCacheParams(MAX_MEMORY_CACHE_SIZE,
                Integer.MAX_VALUE, MAX_MEMORY_CACHE_SIZE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder()
                .setBaseDirectoryPath(context.getCacheDir())
                .setBaseDirectoryName("fresco")
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .build();
        return ImagePipelineConfig.newBuilder(context)
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        return memoryCacheParams;
                    }
                })
                .setMainDiskCacheConfig(diskCacheConfig)
                .build();
    }
}
