/*
 * Holds one AUDIOFOCUS_GAIN focus request, built once, so that requesting and abandoning use the
 * same request object; every focus change code is passed to the given callback.
 */
package io.gitee.kotle.player.iplayer

import android.content.Context
import android.media.AudioManager
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat

/**
 * 音频焦点请求与释放, 焦点变化(AudioManager.AUDIOFOCUS_*)交给[onFocusChange]
 */
class AudioFocusHelperCompat(context: Context, onFocusChange: (Int) -> Unit) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * The same request instance must be passed to abandonAudioFocusRequest for the focus to be
     * released.
     */
    private val focusRequest = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
        .setOnAudioFocusChangeListener { onFocusChange(it) }
        .build()

    /**
     * 返回AudioManager.AUDIOFOCUS_REQUEST_GRANTED / FAILED / DELAYED
     */
    fun requestAudioFocus(): Int = AudioManagerCompat.requestAudioFocus(audioManager, focusRequest)

    /**
     * Returns the AudioManager result code of the abandon call.
     */
    fun abandonAudioFocus(): Int = AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest)
}
