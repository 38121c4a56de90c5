package io.gitee.kotle.android.delegate

import android.widget.TextView

/**
 *   使用方式：
 *   var titleContent by delegateTextView { textView }
 */
fun delegateTextView(textView: () -> TextView): TextDelegate {
    // The lambda is passed uninvoked, so no view is fetched here.
    return TextDelegate(textView)
}
