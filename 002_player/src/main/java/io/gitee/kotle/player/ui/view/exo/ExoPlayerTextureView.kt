/*
 * Hosts a TextureView that an IPlayer renders into and sizes it to the video's aspect ratio using
 * one of three scale modes. When the player view config is created, the lazily added TextureView
 * is attached to the player. Video size callbacks then pass the width/height ratio into
 * updateLayout, which stores it so that configuration changes and scaleType changes can redo the
 * layout. getChildParams fits a child inside the padded container, and CENTER_CROP then scales
 * that fitted view up around its center to cover the container. Most listener overrides only
 * delegate to the base implementation.
 */
package io.gitee.kotle.player.ui.view.exo

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.Gravity
import android.view.TextureView

import com.google.android.exoplayer2.MediaItem

import io.gitee.kotle.android.widget.BaseFrameLayout
import io.gitee.kotle.player.iplayer.IPlayer
import io.gitee.kotle.player.iplayer.PlayerPlayWhenReady
import io.gitee.kotle.player.iplayer.PlayerPlaybackState
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel

import kotlinx.coroutines.CoroutineScope

class ExoPlayerTextureView :
    BaseFrameLayout, IExoPlayerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )


    override fun needPlayerListener(): Boolean {
        return true
    }

    /**
     * The first access creates the view and adds it filling this layout, centered. updateLayout's
     * casts rely on these params being this layout's LayoutParams type.
     */
    val textureView by lazy {
        TextureView(context).also {
            addView(
                it,
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                    gravity = Gravity.CENTER
                },
            )
        }
    }

    override fun onPlayerViewConfigCreated(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>,
    ) {
        super.onPlayerViewConfigCreated(player, config)
        // This is usually the first access to textureView, so it creates and adds the view here.
        player.attachView(textureView)
    }

    override fun onPlayerViewConfigDestroyed(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>,
    ) {
        super.onPlayerViewConfigDestroyed(player, config)
    }

    override fun onVideoSizeChange(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        width: Int,
        height: Int,
        unAppliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float,
    ) {
        super.onVideoSizeChange(
            player,
            width,
            height,
            unAppliedRotationDegrees,
            pixelWidthHeightRatio
        )
        // Video aspect ratio; for example, 1920x1080 gives about 1.78. An unknown size (zero
        // height, e.g. 0x0 on stop) gives 0, which keeps the last layout.
        updateLayout(if (height > 0) width.toFloat() / height else 0f)
    }

    /**
     * Holds the last positive ratio. It stays 0 until a real video size arrives, so earlier layout
     * requests from a configuration change or scaleType return without doing anything.
     */
    private var lastVideoFl: Float = 0f
    private fun updateLayout(videoFl: Float) {
        // A zero or negative ratio leaves the current layout and the stored ratio untouched.
        if (videoFl <= 0) {
            return
        }
        lastVideoFl = videoFl

        // Resets any earlier crop enlargement, so switching from CENTER_CROP to another mode does
        // not leave the view scaled up.
        textureView.scaleX = 1f
        textureView.scaleY = 1f
        @Suppress("ConvertTwoComparisonsToRangeCheck")
        when (scaleType) {
            CENTER_CROP -> {
                // Example: a 1000x1000 container with a 1.78 video fits to 1000x561 with a factor
                // of about 1.78. Scaling by that factor about the view's center gives roughly
                // 1780x1000, which covers the container and crops the sides.
                getChildParams(videoFl) { w, h, parentRatio ->
                    (textureView.layoutParams as LayoutParams).run {
                        width = w
                        height = h
                        textureView.layoutParams = this
                    }
                    textureView.pivotX = w / 2f
                    textureView.pivotY = h / 2f
                    textureView.scaleX = parentRatio
                    textureView.scaleY = parentRatio
                }
            }
            FIT_XY -> {
                (textureView.layoutParams as LayoutParams).run {
                    // MATCH_PARENT: the video stretches to fill and ignores its ratio.
                    width = LayoutParams.MATCH_PARENT
                    height = LayoutParams.MATCH_PARENT
                    textureView.layoutParams = this
                }
            }
            else -> {
                // CENTER_INSIDE and any other unlisted value use the fitted size as is, and
                // gravity CENTER letterboxes it inside the container.
                getChildParams(videoFl) { w, h, parentRatio ->
                    (textureView.layoutParams as LayoutParams).run {
                        width = w
                        height = h
                        textureView.layoutParams = this
                    }
                }
            }
        }
    }

    /**
     * @param childRatio 子元素的宽高比
     * @param block width,height,父元素放大的倍数(若尺寸变大)/缩小的倍数(若尺寸变小)
     */
    private fun getChildParams(childRatio: Float, block: (Int, Int, Float) -> Unit) {
        //获取父容器的可用尺寸
        val parentW = width - paddingStart - paddingEnd
        val parentH = height - paddingTop - paddingBottom
        // Before the container is measured its size is 0, so block is not called and the layout
        // stays as it was.
        if (parentW > 0 && parentH > 0) {
            val parentRatio = parentW.toFloat() / parentH
            // Example of the taller-video branch: a 1920x1080 container (ratio 1.78) with a 0.5625
            // video gives childW = 1080*0.5625 = 607.5, so block gets (607, 1080, 1920/607.5 ≈
            // 3.16).
            if (childRatio <= parentRatio) {
                //子元素比父容器更纤瘦,子元素高度将占满父容器,宽度按比例缩放
                val childW = (parentH.toFloat() * childRatio)
                block(childW.toInt(), parentH, parentW / childW)
            } else {
                //子元素比父容器更宽,子元素宽度将占满父容器,高度按比例缩放
                val childH = (parentW / childRatio)
                // Example of the wider-video branch: a 1080x1920 container (ratio 0.5625) with a
                // 1.78 video gives a height of about 607, so block gets (1080, 607, about 3.16).
                block(parentW, childH.toInt(), parentH / childH)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Posting runs the update on a later main-thread pass, so that width and height in
        // getChildParams have a chance to reflect the new configuration.
        post {
            updateLayout(lastVideoFl)
        }
    }

    /**
     * The default is CENTER_INSIDE. Setting a new value reapplies the layout right away with the
     * stored ratio, and does nothing if no video size is known yet.
     */
    var scaleType: Int = CENTER_INSIDE
        set(value) {
            field = value
            updateLayout(lastVideoFl)
        }

    override suspend fun onTick(scope: CoroutineScope, player: IPlayer<MediaItem, ExoPlayerModel>) {
        super.onTick(scope, player)
    }

    override fun onStartPrepareMedia(player: IPlayer<MediaItem, ExoPlayerModel>) {
        super.onStartPrepareMedia(player)
    }

    override fun onSuccessPrepareMedia(player: IPlayer<MediaItem, ExoPlayerModel>) {
        super.onSuccessPrepareMedia(player)
    }

    override fun onRenderedFirstFrame(player: IPlayer<MediaItem, ExoPlayerModel>) {
        super.onRenderedFirstFrame(player)
    }

    override fun onModelChange(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        lastModel: ExoPlayerModel?,
    ) {
        super.onModelChange(player, lastModel)
    }

    override fun onModelsChange(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        lastModels: List<ExoPlayerModel>,
    ) {
        super.onModelsChange(player, lastModels)
    }

    override fun onStopMedia(player: IPlayer<MediaItem, ExoPlayerModel>) {
        super.onStopMedia(player)
    }

    override fun onPlayWhenReadyChanged(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        playWhenReady: Boolean,
        reason: PlayerPlayWhenReady,
    ) {
        super.onPlayWhenReadyChanged(player, playWhenReady, reason)
    }

    override fun onPlaybackStateChanged(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        state: PlayerPlaybackState,
    ) {
        super.onPlaybackStateChanged(player, state)
    }

    override fun onError(player: IPlayer<MediaItem, ExoPlayerModel>, exception: Throwable) {
        super.onError(player, exception)
    }

    override fun onSpeedChange(player: IPlayer<MediaItem, ExoPlayerModel>, speed: Float) {
        super.onSpeedChange(player, speed)
    }

    override fun onAudioFocusChange(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        focusChange: Int,
    ) {
        super.onAudioFocusChange(player, focusChange)
    }

    companion object {
        /**
         * These are the values for scaleType. Any value other than CENTER_CROP or FIT_XY is laid
         * out the same way as CENTER_INSIDE.
         */
        const val CENTER_INSIDE = 1
        const val CENTER_CROP = 2
        const val FIT_XY = 3
    }
}
