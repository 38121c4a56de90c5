/*
 * Runs runBlock and returns its result. If runBlock throws, it prints the stack trace in debug
 * builds and returns the catch block's result, or null. Any finally block runs in every case. Set
 * the blocks with getCatch and getFinally before calling start.
 */
package io.gitee.kotle.android.utils

import io.gitee.kotle.android.BaseLibraryConfig

/**
 * 代替try-catch块
 */
class TryCatch<R> constructor(
    val runBlock: () -> R
) {
    var catchBlock: ((Throwable) -> R)? = null
        private set

    var finallyBlock: (() -> Unit)? = null
        private set

    fun start(): R? {
        return try {
            runBlock()
        } catch (e: Throwable) {
            if (BaseLibraryConfig.isDebug) {
                e.printStackTrace()
            }
            // If no catchBlock has been set, a caught exception makes start return null.
            catchBlock?.invoke(e)
        } finally {
            finallyBlock?.invoke()
        }
    }

    /**
     * 异常回调
     */
    fun getCatch(
        errorBlock: (Throwable) -> R
    ): TryCatch<R> {
        this.catchBlock = errorBlock
        return this
    }

    fun getFinally(finallyBlock: () -> Unit): TryCatch<R> {
        this.finallyBlock = finallyBlock
        return this
    }
}
