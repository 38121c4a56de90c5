package io.gitee.kotle.android.utils

/**
 * A no-op listener for callers that do not track progress.
 */
object EmptyProgressListener : (Long, Long, Float) -> Unit {
    override fun invoke(p1: Long, p2: Long, p3: Float) {
    }
}
