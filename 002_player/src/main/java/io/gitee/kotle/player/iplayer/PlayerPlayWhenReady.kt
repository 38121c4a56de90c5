/*
 * Maps ExoPlayer's integer reasons for a playWhenReady change onto an enum, one value per listed
 * reason. Any code that matches none of the six listed constants becomes UN_KNOW.
 */
package io.gitee.kotle.player.iplayer

import com.google.android.exoplayer2.Player

/**
 * playWhenReady变化的原因, 对应ExoPlayer的Player.PLAY_WHEN_READY_CHANGE_REASON_*
 */
enum class PlayerPlayWhenReady {
    USER_REQUEST,
    AUDIO_FOCUS_LOSS,
    AUDIO_BECOMING_NOISY,
    REMOTE,
    END_OF_MEDIA_ITEM,
    SUPPRESSED_TOO_LONG,
    /**
     * Fallback for any reason code the mapping does not list.
     */
    UN_KNOW
}

/**
 * Each branch compares against one Player constant, so adding a reason means adding both an enum
 * value and a branch here.
 */
fun getPlayerPlayWhenReady(reason: Int): PlayerPlayWhenReady {
    return when (reason) {
        Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST -> PlayerPlayWhenReady.USER_REQUEST
        Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS -> PlayerPlayWhenReady.AUDIO_FOCUS_LOSS
        Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY -> PlayerPlayWhenReady.AUDIO_BECOMING_NOISY
        Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE -> PlayerPlayWhenReady.REMOTE
        Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM -> PlayerPlayWhenReady.END_OF_MEDIA_ITEM
        Player.PLAY_WHEN_READY_CHANGE_REASON_SUPPRESSED_TOO_LONG -> PlayerPlayWhenReady.SUPPRESSED_TOO_LONG
        else -> PlayerPlayWhenReady.UN_KNOW
    }
}
