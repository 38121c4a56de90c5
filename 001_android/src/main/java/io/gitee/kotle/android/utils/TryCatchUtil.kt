/*
 * Runs a block while catching every Throwable, printing the stack trace only when
 * BaseLibraryConfig.isDebug() is true, and returning the fallback that errorBlock computes from
 * the error. finallyBlock runs in every case. A Boolean variant reports success, and a loop helper
 * re-runs a block until a condition holds or a run limit is reached.
 */
package io.gitee.kotle.android.utils

import io.gitee.kotle.android.BaseLibraryConfig

/**
 * 在[block]代码块中执行逻辑，并捕获遇到的[Throwable]
 * 1. 如果发生错误，那么会使用[errorBlock]回调函数处理异常信息并且将返回值作为结果返回;
 * 2. 最终使用[finallyBlock]回调函数处理结果;
 * 3. 最后函数返回结果
 */
inline fun <T> ignoreError(
    errorBlock: (Throwable) -> T? = { null },
    finallyBlock: () -> Unit = { },
    block: () -> T?,
): T? {
    // The value returned by finallyBlock is ignored, so the result is always whatever block or
    // errorBlock produced.
    return try {
        block()
    } catch (e: Throwable) {
        if (BaseLibraryConfig.isDebug()) {
            e.printStackTrace()
        }
        errorBlock(e)
    } finally {
        finallyBlock()
    }
}

/**
 * 在[block]代码块中执行逻辑，并捕获遇到的[Throwable]
 * 1. 如果发生错误，那么会使用[errorBlock]回调函数处理异常信息并且将返回值作为结果返回;
 * 2. 最终使用[finallyBlock]回调函数处理结果;
 * 3. 最后函数返回结果
 */
inline fun ignoreErrorBoolean(
    errorBlock: (Throwable) -> Boolean = { false },
    finallyBlock: () -> Unit = { },
    block: () -> Unit,
): Boolean {
    return try {
        block()
        // true is reached only when block finishes without throwing; otherwise errorBlock's value
        // is returned, which is false by default.
        true
    } catch (e: Throwable) {
        if (BaseLibraryConfig.isDebug()) {
            e.printStackTrace()
        }
        errorBlock(e)
    } finally {
        finallyBlock()
    }
}

/**
 * 循环执行[block]，直到结果满足[breakCondition]或执行次数达到[maxRunCount]
 */
inline fun <T> loopBlock(
    maxRunCount: Int = 3,
    breakCondition: (T?) -> Boolean = { it != null },
    block: (runTimes: Int) -> T?,
): T? {
    var result: T? = null
    var runTimes = 0

    // The condition is checked before each run. With the default breakCondition, the starting null
    // forces a first run; a maxRunCount of 0 returns null. Example: block returns null, null, "x"
    // with the limit at 3, so "x" comes back after three runs.
    while (!breakCondition(result) && runTimes < maxRunCount) {
        result = block(runTimes)
        runTimes++
    }
    return result
}

fun <R> tryCatch(block: () -> R?): R? = TryCatch(block).start()
