/*
 * Builds ExoPlayer data-source and media-source factories from two process-wide hooks that the app
 * can set. createDataSourceFactory uses the factory hook first, then the OkHttp client hook, then
 * the default source. Both buildMediaSourceFactory and createCacheDataSourceFactory go through it,
 * so a hook takes effect the next time a factory is built. Any factory built earlier keeps the
 * source it was given.
 */
package io.gitee.kotle.player.iplayer

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util
import okhttp3.OkHttpClient

/**
 * 播放器网络请求使用的OkHttpClient, 为空时使用ExoPlayer默认的http请求
 */
private var onOkHttpClientListener: ((Context) -> OkHttpClient)? = null

/**
 * 播放器使用的DataSource.Factory, 设置后替代默认的数据源
 */
private var onFactoryClientListener: ((Context) -> DataSource.Factory)? = null

/**
 * Passing null removes the hook and restores the default http handling.
 */
fun setOnOkHttpClientListener(listener: ((Context) -> OkHttpClient)?) {
    onOkHttpClientListener = listener
}

fun setOnFactoryClientListener(listener: ((Context) -> DataSource.Factory)?) {
    onFactoryClientListener = listener
}

/**
 * 数据源: 设置的DataSource.Factory, 否则默认数据源(http部分使用设置的OkHttpClient)
 */
private fun createDataSourceFactory(context: Context): DataSource.Factory {
    // When both hooks are set, the factory hook wins and the OkHttp client is never created.
    return onFactoryClientListener?.invoke(context)
        ?: onOkHttpClientListener?.invoke(context)?.let {
            // OkHttp is used as the http part of DefaultDataSource, so file, asset and content
            // URIs are still read by the default sources.
            DefaultDataSource.Factory(context, OkHttpDataSource.Factory(it))
        }
        ?: DefaultDataSource.Factory(context)
}

/**
 * 构建MediaSource.Factory, [overrideExtension]不为空时由它决定媒体类型, 否则由地址推断
 */
fun buildMediaSourceFactory(
    context: Context,
    item: MediaItem,
    factory: DataSource.Factory?,
    overrideExtension: String?
): MediaSource.Factory {
    // A factory passed by the caller bypasses both hooks entirely.
    val dataSourceFactory = factory ?: createDataSourceFactory(context)
    // A null or empty extension means the type is inferred from the item's URI; an item with no
    // local configuration is inferred from Uri.EMPTY instead.
    val type = if (overrideExtension.isNullOrEmpty()) {
        Util.inferContentType(item.localConfiguration?.uri ?: Uri.EMPTY)
    } else {
        // For example, "mp4" gives CONTENT_TYPE_OTHER and therefore a progressive source.
        Util.inferContentTypeForExtension(overrideExtension)
    }
    return when (type) {
        // Plain media files get a ProgressiveMediaSource.
        C.CONTENT_TYPE_OTHER -> ProgressiveMediaSource.Factory(dataSourceFactory)
        // DASH/HLS/SmoothStreaming: DefaultMediaSourceFactory finds their modules when the app adds them
        else -> DefaultMediaSourceFactory(dataSourceFactory)
    }
}

/**
 * 边播边缓存的数据源, 上游与[buildMediaSourceFactory]相同
 */
fun createCacheDataSourceFactory(context: Context, cache: Cache): CacheDataSource.Factory {
    // Reads go to the cache first and to the upstream source on a miss; with the builder's default
    // sink, fetched data is written back into the cache.
    return CacheDataSource.Factory()
        .setCache(cache)
        .setUpstreamDataSourceFactory(createDataSourceFactory(context))
}
