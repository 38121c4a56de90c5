/*
 * Validation helpers on nullable strings and TextViews for phone numbers, Chinese names and ID
 * numbers; a null string, a null view or null text always yields false.
 */
package io.gitee.kotle.android.utils

import android.widget.TextView

import java.util.Locale
import java.util.regex.Pattern

/**
 * Accepts 11 digits starting with 1 followed by 3–9, e.g. "13812345678" passes and "12812345678"
 * fails.
 */
fun String?.isTelPhoneNumber(): Boolean = this?.let {
    it.length == 11
            && Pattern.compile("^1[3-9][0-9]\\d{8}$")
        .matcher(it)
        .matches()
} ?: false

fun TextView?.isTelPhoneNumber(): Boolean {
    return this?.text?.toString().isTelPhoneNumber()
}

/**
 * 判断是否是有效的中文姓名
 *
 * 必须全部都是汉字，允许少数民族，需要加入分隔符
 */
fun String?.isLegalName(): Boolean {
    return this?.let {
        if (it.contains("·") || it.contains("•")) {
            // Exactly one separator between two runs of ideographs: "阿·布" passes, while "阿·布·卡" or
            // a leading separator fails.
            it matches "^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$".toRegex()
        } else {
            it matches "^[\\u4e00-\\u9fa5]+$".toRegex()
        }
    } ?: false
}

fun TextView?.isLegalName(): Boolean {
    return this?.text?.toString()?.isLegalName() ?: false
}

/**
 * 判断是否是身份证号
 */
fun String?.isLegalId(): Boolean {
    return this?.let {
        // Upper-casing lets a trailing lowercase x pass; only length and characters are matched:
        // 15 digits, or 17 digits followed by a digit or X.
        it.toUpperCase(Locale.getDefault()) matches
                "(^\\d{15}\$)|(^\\d{17}([0-9]|X)$)".toRegex()
    } ?: false
}

fun TextView?.isLegalId(): Boolean {
    return this?.text?.toString()?.isLegalId() ?: false
}
