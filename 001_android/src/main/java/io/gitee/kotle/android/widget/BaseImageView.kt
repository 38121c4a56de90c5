/*
 * Open ImageView base that subclasses extend in place of ImageView.
 */
package io.gitee.kotle.android.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * Adds no behaviour. Each constructor forwards unchanged to ImageView.
 */
open class BaseImageView : ImageView {

    /**
     * Context is nullable here and is passed to ImageView as is.
     */
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
