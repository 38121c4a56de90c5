/*
 * A frame layout that inflates its root layout binding into itself whatever constructor runs, and
 * acts as an ExoPlayer view that answers true when asked whether it needs a player listener.
 */
package io.gitee.kotle.player.ui.view.exo

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import io.gitee.kotle.android.widget.BaseFrameLayout
import io.gitee.kotle.player.databinding.ViewExoPlayerRootBinding

class ExoRootView: BaseFrameLayout,IExoPlayerView{
    /**
     * Set in each constructor, because a val must be assigned on every path; attachToRoot true
     * adds the inflated layout as this view's child.
     */
    private val binding: ViewExoPlayerRootBinding
    constructor(context: Context) : super(context){
        binding = ViewExoPlayerRootBinding.inflate(LayoutInflater.from(getContext()), this, true)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = ViewExoPlayerRootBinding.inflate(LayoutInflater.from(getContext()), this, true)

    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        binding = ViewExoPlayerRootBinding.inflate(LayoutInflater.from(getContext()), this, true)

    }

    override fun needPlayerListener() = true
}
