/*
 * A download progress callback taking current count, total and fraction that does nothing.
 */
package io.gitee.kotle.android.utils

private object DownloadProgressSecond : ((Long, Long, Float) -> Unit) {
    override fun invoke(currentCount: Long, count: Long, progress: Float) = Unit
}
