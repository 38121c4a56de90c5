/*
 * Keeps one SimpleCache per folder path for the whole process and creates it on first request with
 * an LRU evictor bounded to maxSize bytes. Every player that uses the same folder then shares that
 * instance.
 */
package io.gitee.kotle.player.iplayer.download

import android.content.Context
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * SimpleCache同一个文件夹只能有一个实例, 按文件夹在进程内保存
 */
private val exoPlayerCaches = mutableMapOf<String, SimpleCache>()

fun getExoPlayerCache(context: Context, dir: String, maxSize: Long): SimpleCache {
    // Later calls with the same dir return the stored cache and ignore maxSize and context; two
    // different strings that name the same folder are separate keys.
    return exoPlayerCaches.getOrPut(dir) {
        SimpleCache(
            File(dir),
            LeastRecentlyUsedCacheEvictor(maxSize),
            StandaloneDatabaseProvider(context.applicationContext)
        )
    }
}
