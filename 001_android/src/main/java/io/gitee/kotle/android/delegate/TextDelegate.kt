/*
 * Property delegate that maps a nullable CharSequence property onto a TextView's text. It calls
 * the supplied lambda on each access, so the view is looked up only when used.
 */
package io.gitee.kotle.android.delegate

import android.widget.TextView
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 *   使用方式：
 *   var titleContent by delegateTextView { textView }
 */
fun delegateTextView(textView: () -> TextView): TextDelegate {
    return TextDelegate(textView)
}

/**
 * 读写TextView的文字，每次读写时才获取TextView
 */
class TextDelegate(private val textView: () -> TextView) : ReadWriteProperty<Any?, CharSequence?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): CharSequence? = textView().text

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: CharSequence?) {
        // A later replaced view is picked up because the lambda runs again.
        textView().text = value
    }
}
