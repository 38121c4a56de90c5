/*
 * Mutable holder for a log message, optional title and tags, and two stack-trace flags.
 */
package io.gitee.kotle.android.utils

class LogInfo(
    var msg: String?,
    var title: String? = null,
    var tag: Array<String>? = null,
    var stackTraceClass: Boolean = false,
    var stackTraceCode: Boolean = false,
)
