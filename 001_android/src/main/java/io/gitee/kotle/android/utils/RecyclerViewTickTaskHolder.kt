/*
 * Runs a periodic coroutine task for a RecyclerView item only while its itemView is attached to a
 * window. startTickTask builds the task against a lifecycle owner and keeps it in tickTask. The
 * attach listener set by either constructor restarts that task on attach and cancels it on detach,
 * and recycling drops it. Subclasses supply onTick as the task's block.
 */
package io.gitee.kotle.android.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import io.gitee.kotle.android.adapter.RecyclerViewHolder
import kotlinx.coroutines.CoroutineScope

/**
 * 在[RecyclerViewHolder]里面支持定时任务, itemView 附着到窗口时启动, 离开窗口时取消
 */
abstract class RecyclerViewTickTaskHolder<DataType, Binding : ViewBinding> : RecyclerViewHolder<DataType, Binding> {
    /**
     * Detaching only cancels the task and keeps it here, so the next attach can restart the same
     * task.
     */
    private var tickTask: TickTask? = null

    constructor(binding: Binding) : super(binding) {
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                tickTask?.start()
            }

            override fun onViewDetachedFromWindow(v: View) {
                tickTask?.cancel()
            }
        })
    }

    constructor(itemView: View) : super(itemView) {
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                tickTask?.start()
            }

            override fun onViewDetachedFromWindow(v: View) {
                tickTask?.cancel()
            }
        })
    }

    /**
     * Dropping the task on recycle stops a holder that is rebound to other data from resuming the
     * previous item's ticks on its next attach.
     */
    override fun onViewRecycled() {
        super.onViewRecycled()
        cancelTickTask()
    }

    /**
     * lifecycleOwner 为空时, 依次使用所在的 Fragment 、 Activity
     */
    fun startTickTask(time: Long, lifecycleOwner: LifecycleOwner? = null) {
        // A running task blocks a new start even if the time or owner differs, while a cancelled
        // one is replaced.
        if (tickTask?.isRunning == true) return
        if (lifecycleOwner != null) {
            tickTask = TickTask.startWithLifecycleOwner(lifecycleOwner, time, block = this::onTick)
            return
        }
        // The owner is chosen in this order: the explicit argument, then the hosting Fragment,
        // then the activity of itemView.
        val fragment: Fragment? = bindingParent?.findFragment()
        if (fragment != null) {
            tickTask = TickTask.startWithLifecycleOwner(fragment, time, block = this::onTick)
            return
        }
        tickTask = TickTask.startWithLifecycleOwner(getAppCompatActivity(itemView), time, block = this::onTick)
    }

    fun cancelTickTask() {
        tickTask?.cancel()
        tickTask = null
    }

    abstract suspend fun onTick(scope: CoroutineScope)
}
