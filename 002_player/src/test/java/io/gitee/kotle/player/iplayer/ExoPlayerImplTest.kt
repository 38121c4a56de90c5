/*
 * Robolectric tests for the ExoPlayer-backed IPlayer. Each test gets a fresh player and an
 * EventListener that records callbacks as strings in order; the tests wait for those strings with
 * idleUntil or idleFor. Together they cover the full event order of one playback, playlist editing
 * and navigation, error reporting, cancelling a prepare that is still loading, controls reaching
 * ExoPlayer, a player that follows an activity, and the tick loop. Each test releases its player
 * at the end.
 */
package io.gitee.kotle.player.iplayer

import android.content.Context
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import io.gitee.kotle.player.iplayer.impl.BasePlayer
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowPowerManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.android.exoplayer2.MediaItem
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExoPlayerImplTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test has its own player and listener.
     */
    private val player = IPlayer.createByExoPlayer<TestModel>(context)
    private val l = EventListener().also { player.addListener(it) }

    @Test
    fun playsWavToEnd() {
        player.prepareMedias(listOf(TestModel(wavItem(context.cacheDir))))
        idleUntil { "STATE_READY" in l.events }
        assertTrue(player.isPlaying)
        idleUntil { "STATE_ENDED" in l.events }
        // The exact order model, start, success, pwr:true, buffering, ready, ended; an added or
        // reordered callback fails here.
        assertEquals(listOf("model", "start", "success", "pwr:true", "STATE_BUFFERING", "STATE_READY", "STATE_ENDED"), l.events)
        assertEquals(300L, player.totalMs)
        player.release()
    }

    @Test
    fun playlistNavigationAndModels() {
        // Three models over separate files 1.wav, 2.wav and 3.wav.
        val (a, b, c) = (1..3).map { TestModel(wavItem(context.cacheDir, "$it.wav")) }
        player.prepareMedias(listOf(a, b, c), autoPlay = false)
        player.playNext()
        assertSame(b, player.currentModel)
        player.playPrevious()
        // Index 0 is already first, so this second call only stops and the index stays 0.
        player.playPrevious() // before the first: only stops
        assertTrue(player.isFirstMedia)
        player.setCurrentIndex(2)
        player.playNext()     // after the last: only stops
        assertTrue(player.isLastMedia)
        val d = TestModel(null)
        // Index 10 is past the end of three models, and d is appended last.
        player.addPlayModel(10, d)
        assertEquals(listOf(a, b, c, d), player.currentModels)
        player.removePlayModel(d)
        l.events.clear()
        player.updateModels(listOf(c, a), 0) // same model at a new index: nothing is prepared again
        assertEquals(emptyList<String>(), l.events)
        // Same list with index 1 and play = true: a becomes current and playback starts.
        player.updateModels(listOf(c, a), 1, play = true)
        idleUntil { "STATE_READY" in l.events }
        assertSame(a, player.currentModel)
        assertTrue(player.isPlaying)
        // inserting or removing before the current model keeps it current
        player.addPlayModel(0, b)
        player.removePlayModel(c)
        player.addPlayModels(0, listOf(c))
        assertSame(a, player.currentModel)
        // Trace: b,c,a after adding b; c removed gives b,a; c inserted at 0 gives c,b,a; index 0
        // removed gives b,a. The current index shifts each time, so a stays current.
        player.removePlayModel(0)
        assertSame(a, player.currentModel)
        player.release()
    }

    @Test
    fun missingMediaOrModelIsAnError() {
        // A model without media is reported as NullPlayerMediaException.
        player.prepareMedias(listOf(TestModel(null)))
        idleUntil { l.events.any { it.startsWith("error") } }
        assertEquals("error:NullPlayerMediaException", l.events.last())
        // A null list is reported as NullPointerException and leaves no current model.
        player.prepareMedias(null)
        idleUntil { l.events.count { it.startsWith("error") } == 2 }
        assertEquals("error:NullPointerException", l.events.last())
        assertNull(player.currentModel)
        // A missing file makes ExoPlayer fail during playback, which is the third error.
        player.prepareMedias(listOf(TestModel(MediaItem.fromUri(Uri.fromFile(File(context.cacheDir, "none.wav"))))))
        idleUntil { l.events.count { it.startsWith("error") } >= 3 }
        idleFor(200) // one playback error is reported once
        // Still three after waiting, so the missing file produced exactly one report.
        assertEquals(3, l.events.count { it.startsWith("error") })
        player.release()
    }

    @Test
    fun newPrepareCancelsTheLoadingOneWithoutError() {
        // delayMs keeps this model's media loading, so the next prepare arrives while it is in
        // progress.
        player.prepareMedias(listOf(TestModel(wavItem(context.cacheDir), delayMs = 1000)))
        idleFor(100)
        player.prepareMedias(listOf(TestModel(wavItem(context.cacheDir, "b.wav"), delayMs = 1000)))
        idleFor(100)
        // After 200 ms the second prepare's job is still running.
        assertTrue((player as BasePlayer<*, *>).isPrepareMediaJob())
        idleUntil { "STATE_READY" in l.events }
        // The first prepare was cancelled by the second, and the cancellation is not reported as
        // an error.
        assertFalse(l.events.any { it.startsWith("error") })
        player.release()
    }

    @Test
    fun controlsReachExoPlayer() {
        // Set before prepare so the wake lock is taken once playback starts.
        player.setWakeMode(PlayerWeakModel.WAKE_MODE_LOCAL)
        // autoPlay = false with a start position of 600 ms.
        player.prepareMedias(listOf(TestModel(wavItem(context.cacheDir, ms = 2000))), autoPlay = false, positionMs = 600)
        idleUntil { "success" in l.events }
        idleFor(500)
        assertFalse(player.isPlaying)
        assertFalse("STATE_BUFFERING" in l.events) // prepared on the first play only
        player.playMedia()
        assertEquals(600L, player.currentMs) // play starts at the position given without autoPlay
        idleUntil { "STATE_READY" in l.events }
        // A wake lock is held while playing; pausing releases it, as the check at 604 shows.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        player.seekPositionMs(1000)
        assertEquals(1000L, player.currentMs)
        player.seekPercentage(0.25f)
        // 0.25 of the 2000 ms file is 500 ms.
        assertEquals(500L, player.currentMs)
        player.playerSpeed = 2f
        assertEquals(2f, player.playerSpeed)
        // A speed change is recorded as "speed:2.0".
        assertTrue("speed:2.0" in l.events)
        player.volume = 0.5f
        assertEquals(0.5f, player.volume)
        player.pauseMedia()
        assertFalse(player.isPlaying)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        player.release()
    }

    @Test
    fun observerPlayerFollowsActivity() {
        // setup() brings the activity to resumed before the observer player is created with it.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val observed = IPlayer.createObserverExoPlayer<TestModel>(activity.get())
        observed.addListener(l)
        observed.prepareMedias(listOf(TestModel(wavItem(context.cacheDir, ms = 2000))))
        idleUntil { "STATE_READY" in l.events }
        // Pausing and stopping the activity pauses the observed player.
        activity.pause().stop()
        assertFalse(observed.isPlaying)
        // Destroying the activity clears the models and cancels the player's coroutine scope.
        activity.destroy()
        assertTrue(observed.currentModels.isEmpty())
        assertFalse(observed.coroutineScope.isActive)
    }

    @Test
    fun tickFollowsPeriodStopAndLifecycle() {
        var ticks = 0
        player.addListener(object : ExoPlayerListener<TestModel> {
            override suspend fun onTick(scope: CoroutineScope, player: IPlayer<MediaItem, TestModel>) {
                ticks++
            }
        })
        // A period of 0 is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { player.startTick(0) }
        // A minimal LifecycleOwner whose state the test sets directly.
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry(this)
        }
        owner.lifecycle.currentState = Lifecycle.State.RESUMED
        // The player is a lifecycle observer, so it gets the owner's start and stop events.
        owner.lifecycle.addObserver(player)
        player.startTick(100)
        idleFor(1000)
        // A 100 ms period over 1000 ms gives 10 ticks, or 11 if one also runs at the start.
        assertTrue(ticks in 10..11)
        owner.lifecycle.currentState = Lifecycle.State.CREATED // stop: the tick pauses
        ticks = 0
        idleFor(1000)
        assertEquals(0, ticks)
        owner.lifecycle.currentState = Lifecycle.State.RESUMED // start: it runs again
        idleFor(1000)
        assertTrue(ticks in 10..11)
        player.stopTick()
        owner.lifecycle.currentState = Lifecycle.State.CREATED
        owner.lifecycle.currentState = Lifecycle.State.RESUMED // an explicit stop stays stopped
        ticks = 0
        idleFor(1000)
        assertEquals(0, ticks)
        // With enableLifecycle = false the tick ignores both lifecycle and play state.
        player.startTick(100, enableLifecycle = false) // a pause and play leave it running
        player.pauseMedia()
        player.playMedia()
        idleFor(1000)
        assertTrue(ticks in 10..11)
        player.release()
    }
}
