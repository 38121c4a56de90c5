/*
 * Progress callback that ignores every download progress report it receives.
 */
package io.gitee.kotle.android.utils

object EmptyProgressListener : (Long, Long, Float) -> Unit {
    override fun invoke(downloadSize: Long, totalSize: Long, percent: Float) {
    }
}
