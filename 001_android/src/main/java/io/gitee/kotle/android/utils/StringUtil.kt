/*
 * Extension helpers for joining lists and arrays, treating blank strings as null, converting
 * characters that follow a separator, and formatting millisecond durations as countdown text.
 */
package io.gitee.kotle.android.utils

import java.util.Locale

/**
 * @param split 分隔符
 * @param transform 用于对字符进行特殊格式化的，默认直接toString()
 * @return 特殊格式化后，以split分隔的字符串
 */
fun <T> List<T>?.toStr(split: String = ",", transform: (T) -> String = { it.toString() }): String {
    // A null receiver and an empty list both yield an empty string.
    this ?: return ""
    val b = StringBuilder()
    val count = this.size
    this.forEachIndexed { index, c ->
        b.append(transform.invoke(c))
        // The separator goes after every element but the last, so [1, 2, 3] gives "1,2,3".
        if ((index + 1) != count) {
            b.append(split)
        }
    }
    return b.toString()
}

/**
 * @param split 分隔符
 * @param transform 用于对字符进行特殊格式化的，默认直接toString()
 * @return 特殊格式化后，以split分隔的字符串
 */
fun <T> Array<T>?.toStr(split: String = ",", transform: (T) -> String = { it.toString() }): String {
    // Same joining rule as the List version.
    this ?: return ""
    val b = StringBuilder()
    val count = this.size
    this.forEachIndexed { index, c ->
        b.append(transform.invoke(c))
        if ((index + 1) != count) {
            b.append(split)
        }
    }
    return b.toString()
}

fun String?.ifNull(): String? {
    // Whitespace-only text such as "  " maps to null, like null itself.
    return if (this.isNullOrBlank()) {
        null
    } else {
        this
    }
}

/**
 * 同属于firstChar函数
 * 任意间隔字符，间隔后的所有字符，不再具有下一次使用间隔的资格。可使用函数前后关系进行间隔规则的约定
 * @param split 间隔符 默认空格为间隔，如需要其他间隔符修改参数即可
 * @param firstEnable 默认第一个字母为间隔。如需要取消第一个字符为间隔，则设置为false
 * @param block 间隔后的字符转换方式，返回null时该字符不输出
 */
inline fun String.firstCharEach(
    split: Char = ' ', // 分隔符
    firstEnable: Boolean = true, // 首字母是否经过block转换
    block: (Char) -> String?
): String {
    val builder = StringBuilder()
    // While nextCall is true, the next non-separator character goes through block, and separators
    // met while waiting are copied unchanged.
    var nextCall = firstEnable
    this.forEach {
        if (nextCall) {
            if (it == split) {
                builder.append(it)
            } else {
                nextCall = false
                block.invoke(it)?.let { result ->
                    builder.append(result)
                }
            }
        } else {
            builder.append(it)
            // Only a separator after a converted character re-arms conversion, so "ab cd" becomes
            // block(a) + "b " + block(c) + "d".
            if (it == split) {
                nextCall = true
            }
        }
    }
    return builder.toString()
}

/**
 * 字符间隔时，后一个字符转换成大写
 * @see firstCharEach
 */
fun String.firstCharUppercase(
    split: Char = ' ',
    firstEnable: Boolean = true
): String = this.firstCharEach(split, firstEnable) {
    it.toString().uppercase()
}

/**
 * 毫秒转为倒计时格式 , 不足一小时为 mm:ss , 否则为 HH:mm:ss
 */
fun Long.getCountTimeByLong(): String {
    // Example: 3725000 ms gives 3725 s, then 1 h, 2 min, 5 s, printed "01:02:05"; 65000 ms prints
    // "01:05". Sub-second remainders are dropped.
    val totalSeconds = this / 1000
    val hours = totalSeconds / 3600
    val minutes = totalSeconds % 3600 / 60
    val seconds = totalSeconds % 60
    return if (hours > 0) {
        String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }
}
