/*
 * A RecyclerView that reads its styleable array from XML, hands the background-related indices to
 * handleCustomViewBackground, and can switch on fixed size. After inflation it installs a vertical
 * LinearLayoutManager when none has been set, so a list declared in XML only needs an adapter. A
 * view made with the one-argument constructor skips the attribute reading, and since
 * onFinishInflate runs only for inflated views, it gets no default layout manager either.
 */
package io.gitee.kotle.android.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.gitee.kotle.android.R
import io.gitee.kotle.android.widget.helper.handleCustomViewBackground

open class BaseRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        handleAttr(attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        handleAttr(attrs)
    }

    private fun handleAttr(attrSet: AttributeSet?) {
        val attrs = context.obtainStyledAttributes(attrSet, R.styleable.BaseRecyclerView)
        handleCustomViewBackground(attrs,
            R.styleable.BaseRecyclerView_rippleColor,
            R.styleable.BaseRecyclerView_unboundedRipple,
            R.styleable.BaseRecyclerView_backgroundNormal,
            R.styleable.BaseRecyclerView_backgroundPressed,
            R.styleable.BaseRecyclerView_backgroundUnEnable,
            R.styleable.BaseRecyclerView_cornerRadius,
            R.styleable.BaseRecyclerView_cornerSizeTopLeft,
            R.styleable.BaseRecyclerView_cornerSizeTopRight,
            R.styleable.BaseRecyclerView_cornerSizeBottomLeft,
            R.styleable.BaseRecyclerView_cornerSizeBottomRight,
            R.styleable.BaseRecyclerView_strokeColor,
            R.styleable.BaseRecyclerView_strokeWidth,
            R.styleable.BaseRecyclerView_backgroundShape,
            R.styleable.BaseRecyclerView_backgroundAlpha)
        // The attribute defaults to false and this branch can only turn fixed size on, so leaving
        // it out keeps RecyclerView's own default.
        if (attrs.getBoolean(R.styleable.BaseRecyclerView_hasFixedSize, false)) {
            setHasFixedSize(true)
        }
        // Recycled only after both the helper and the hasFixedSize read are done, since the array
        // cannot be used afterwards.
        attrs.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // A layout manager that is already set, for example through RecyclerView's own
        // layoutManager XML attribute, is kept.
        if (this.layoutManager == null) {
            this.layoutManager = LinearLayoutManager(this.context)
        }
    }
}
