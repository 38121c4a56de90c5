/*
 * A minimal BasePlayerService for the service test. It builds an ExoPlayer-backed player and
 * records each playback state and custom action name in lists the test reads. It answers each
 * custom action with the extras it was sent.
 */
package io.gitee.kotle.player.iplayer

import android.os.Bundle
import com.google.android.exoplayer2.MediaItem
import io.gitee.kotle.player.iplayer.service.BasePlayerService

/** The app's player service, declared in the test manifest with the media-browser intent filter. */
class TestPlayerService : BasePlayerService<MediaItem, TestModel>() {
    val states = mutableListOf<PlayerPlaybackState>()
    val actions = mutableListOf<String>()

    override fun onCreatePlayer() = IPlayer.createByExoPlayer<TestModel>(this)

    override fun onPlaybackStateChanged(player: IPlayer<MediaItem, TestModel>, state: PlayerPlaybackState) {
        states += state
    }

    override fun onCustomAction(action: String, extras: Bundle?, result: Result<Bundle>) {
        actions += action
        result.sendResult(extras)
    }
}
