/*
 * Slides a player bar in and out when the shared singleTapConfirmed value changes. A true value
 * slides the bar to its resting spot and schedules hideRun, which writes false back into the same
 * value after 4 seconds. The false value then slides the bar off by its own height. The observer
 * is attached when the player view config is created and removed when it is destroyed.
 */
package io.gitee.kotle.player.ui.view.exo

import android.content.Context
import android.util.AttributeSet

import androidx.lifecycle.Observer

import com.google.android.exoplayer2.MediaItem

import io.gitee.kotle.android.widget.BaseFrameLayout
import io.gitee.kotle.player.iplayer.IPlayer
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel

/**
 * ```
 * <io.gitee.kotle.player.ui.view.exo.ExoPlayerBarLayout
 *   android:layout_width="match_parent"
 *   android:layout_height="32dp"
 *   android:background="@color/black_op_30"
 *   android:gravity="bottom"
 *   android:orientation="vertical">
 *   <androidx.appcompat.widget.AppCompatSeekBar
 *       android:layout_width="match_parent"
 *       android:layout_height="wrap_content"
 *       android:max="100" />
 * </io.gitee.kotle.player.ui.view.exo.ExoPlayerBarLayout>
 * ```
 */
open class ExoPlayerBarLayout : BaseFrameLayout,IExoPlayerView{

    /**
     * Picks the hide direction: true moves the bar down by its height, false moves it up.
     */
    var isBottomBar = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr)

    /**
     * Kept only so that hideRun can write to singleTapConfirmed. It is null outside the
     * created/destroyed window.
     */
    private var config: ExoPlayerViewConfig<ExoPlayerModel>? = null

    private val hideRun = Runnable {
        config?.singleTapConfirmed?.value = false
    }

    // Same instance for observe and remove, so the observer can actually be detached
    private val singleTapObserver = Observer<Boolean?> { singleTapConfirmed(it) }

    override fun onPlayerViewConfigCreated(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super.onPlayerViewConfigCreated(player, config)
        config.singleTapConfirmed.observeForever(singleTapObserver)
        this.config = config
    }

    override fun onPlayerViewConfigDestroyed(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super.onPlayerViewConfigDestroyed(player, config)
        config.singleTapConfirmed.removeObserver(singleTapObserver)
        this.config = null
    }

    private fun singleTapConfirmed(show:Boolean?){
        // Removing any pending hide first means every new true restarts the 4-second timer.
        removeCallbacks(hideRun)
        if(show == true){
            postDelayed(hideRun,4000)
        }
        if(show==true){
            startAnim(0f)
        }else if(show == false){
            // Before layout the height is still 0. Posting runs the animation once the height is
            // known.
            if(height==0){
                post {
                    startAnim(height.toFloat())
                }
            }else{
                startAnim(height.toFloat())
            }
        }
    }

    private fun startAnim(finalY: Float){
        if(finalY == translationY){
            return
        }
        // Cancelling first lets the new target replace an animation that is still running.
        animate().cancel()
        // With a height of 96px, a bottom bar hides at translationY 96 and a top bar at -96.
        animate().translationY(if(isBottomBar) finalY else -finalY).setDuration(400).start()

    }

}
