/*
 * Checks where a player gets its bytes: from the shared on-disk cache for models marked as cached,
 * and from the app's OkHttp client or DataSource.Factory hook for network media. play() runs a
 * short-lived player until a chosen state string appears and then releases it. Each call is
 * therefore separate, except for the process-wide cache map and hooks.
 */
package io.gitee.kotle.player.iplayer

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import io.gitee.kotle.player.iplayer.download.getExoPlayerCache
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlayerDataSourceTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The default STATE_READY waits only for playback to start; pass STATE_ENDED when the whole
     * file must be read.
     */
    private fun play(item: MediaItem, cached: Boolean = false, state: String = "STATE_READY") {
        val player = IPlayer.createByExoPlayer<TestModel>(context)
        val l = EventListener().also { player.addListener(it) }
        player.prepareMedias(listOf(TestModel(item, cached)))
        idleUntil { state in l.events }
        player.release()
    }

    @Test
    fun cachedModelPlaysFromCacheSharedByPlayers() {
        val file = File(context.cacheDir, "cached.wav")
        val item = wavItem(context.cacheDir, file.name)
        // Played to the end, so every byte went through the cache.
        play(item, cached = true, state = "STATE_ENDED")
        // Reads the default cache dir and size from a fresh player's config, so getExoPlayerCache
        // returns the same instance the players used.
        val config = IPlayer.createByExoPlayer<TestModel>(context).let { it.config.getCacheDir(it) to it.config.getCacheMaxSize(it) }
        val cache = getExoPlayerCache(context, config.first, config.second)
        // The cache key is the URI string; C.LENGTH_UNSET counts to the end, so the cached bytes
        // must equal the file's length.
        assertEquals(file.length(), cache.getCachedBytes(item.localConfiguration!!.uri.toString(), 0, C.LENGTH_UNSET.toLong()))
        file.delete() // a second player on the same folder now plays from the cache alone
        play(item, cached = true, state = "STATE_ENDED")
    }

    @Test
    fun mediaIsFetchedThroughTheAppsClientOrFactory() {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // Every request gets the whole wav body.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(Buffer().write(wavBytes()))
        }
        server.start()
        val item = MediaItem.fromUri(server.url("/a.wav").toString())
        var viaClient = 0
        var viaFactory = 0
        // The hooks are process-wide, so the finally block resets them to keep them from reaching
        // other tests.
        try {
            IPlayer.setOnIPlayerOkHttpClientListener {
                OkHttpClient.Builder().addInterceptor { viaClient++; it.proceed(it.request()) }.build()
            }
            play(item)
            // Exactly one request went through the client's interceptor.
            assertEquals(1, viaClient)
            // the factory hook takes the place of the whole default source, the client hook included
            IPlayer.setOnIPLayerDefaultDataSourceFactoryListener { ctx ->
                DataSource.Factory { viaFactory++; DefaultDataSource.Factory(ctx).createDataSource() }
            }
            play(item)
            // The client count is unchanged, so the client hook was not used once the factory hook
            // was set.
            assertEquals(1, viaClient)
            assertTrue(viaFactory > 0)
            // Two requests in all, one for each play.
            assertEquals(2, server.requestCount)
        } finally {
            IPlayer.setOnIPlayerOkHttpClientListener(null)
            IPlayer.setOnIPLayerDefaultDataSourceFactoryListener(null)
            server.shutdown()
        }
    }
}
