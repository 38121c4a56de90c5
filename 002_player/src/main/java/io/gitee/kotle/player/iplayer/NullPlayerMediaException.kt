/*
 * Exception type that carries only a message, with no cause attached.
 */
package io.gitee.kotle.player.iplayer

class NullPlayerMediaException(msg: String) : Exception(msg)
