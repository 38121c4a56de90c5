/*
 * A ProgressBar subclass that adds no behaviour; its four constructors only forward their
 * arguments, including a nullable Context, to the matching ProgressBar constructors.
 */
package io.gitee.kotle.android.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

open class BaseProgressBar : ProgressBar{

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
}
