/*
 * Enum of the three wake modes a player can be given through setWakeMode.
 */
package io.gitee.kotle.player.iplayer

/**
 * 播放时保持唤醒的方式, 对应ExoPlayer的C.WAKE_MODE_*
 */
enum class PlayerWeakModel {
    WAKE_MODE_NONE,
    WAKE_MODE_LOCAL,
    WAKE_MODE_NETWORK
}
