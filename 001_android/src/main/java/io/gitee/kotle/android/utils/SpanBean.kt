/*
 * Describes one styled text segment as a mutable record whose properties are all nullable and
 * default to null, so callers fill in only the attributes they need.
 */
package io.gitee.kotle.android.utils

import android.graphics.drawable.Drawable
import android.view.View

/**
 * Every field is a var, so equals and hashCode change when a field is edited.
 */
data class SpanBean(
    // 文本
    var text: String? = null,
    // 文本颜色
    var textColor: Int? = null,
    // 字号
    var textSize: Int? = null,
    // 文本点击事件
    var textClickListener: ((View) -> Unit)? = null,
    // 字体
    var typeface: Int? = null,
    // 是否为粗体
    var isBold: Boolean? = null,
    // 行高
    var lineHeight: Int? = null,
    // 对齐方式
    var gravity: Int? = null,
    // 链接
    var url: Pair<String, View.OnClickListener>? = null,
    // 图片
    var drawable: Drawable? = null,
    // 下划线
    var isUnderlineText: Boolean? = null,
    // 下划线颜色
    var underlineColor: Int? = null,
    // 删除线
    var strikethroughSpan: Boolean? = null,
    // 文本背景色
    var backgroundColor: Int? = null,
    // Android自定义Span
    var spanWhatList: List<Any>? = null,
)
