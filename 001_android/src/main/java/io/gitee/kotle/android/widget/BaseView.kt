package io.gitee.kotle.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Adds no behaviour. Each constructor forwards unchanged to View.
 */
open class BaseView : View {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
