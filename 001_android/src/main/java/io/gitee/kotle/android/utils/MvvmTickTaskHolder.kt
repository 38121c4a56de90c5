/*
 * A view holder that repeatedly runs onTick at a fixed interval. startTickTask creates one
 * TickTask tied to a lifecycle owner. Attaching to the window starts that same task again and
 * detaching cancels it. Recycling cancels the task and clears it, so the next bind must call
 * startTickTask again.
 */
package io.gitee.kotle.android.utils

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import io.gitee.kotle.android.adapter.MvvmHolder
import kotlinx.coroutines.CoroutineScope

abstract class MvvmTickTaskHolder<DataType, Binding : ViewBinding> : MvvmHolder<DataType, Binding> {
    constructor(binding: Binding) : super(binding)
    constructor(itemView: View) : super(itemView)


    /**
     * Detaching keeps this reference so that attaching can restart it; only cancelTickTask sets it
     * to null.
     */
    private var tickTask: TickTask? = null

    override fun onViewAttachedToWindow() {
        super.onViewAttachedToWindow()
        tickTask?.start()
    }

    override fun onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow()
        tickTask?.cancel()
    }

    override fun onViewRecycled() {
        super.onViewRecycled()
        cancelTickTask()
    }

    /**
     *  开始定时任务。
     *  在 onTick 中实现业务逻辑
     *  定时任务绑定到 LifecycleOwner（传入的组件、所在 Fragment 或 Activity）
     *  本类 onViewAttachedToWindow() 里重新启动定时任务
     *  onViewDetachedFromWindow() 里自动取消定时任务
     *  @param time 定时任务间隔
     *  @param onThread 是否运行在子线程
     *  @param lifecycleOwner  运行在其他组件内部，
     *                         根据LifecycleOwner声明周期，自动取消定时任务
     */
    fun startTickTask(
        time: Long, onThread: Boolean = false,
        lifecycleOwner: LifecycleOwner? = null
    ) {
        // A call made while the task is running is ignored, so a new interval or owner applies
        // only after cancelTickTask.
        if (tickTask?.isRunning == true) {
            return
        }
        if (lifecycleOwner != null) {
            tickTask = TickTask.startWithLifecycleOwner(lifecycleOwner, time, onThread, ::onTick)
            return
        }
        // The owner is chosen in this order: the explicit owner, then a Fragment found from the
        // binding parent or itemView (only when itemView has a parent), and finally the
        // AppCompatActivity of itemView.
        if (itemView.parent != null) {
            val bindingParent = getBindingParent()
            val view = bindingParent ?: itemView
            val findFragment = view.findFragment()
            if (findFragment != null) {
                tickTask = TickTask.startWithLifecycleOwner(findFragment, time, onThread, ::onTick)
                return
            }
        }
        tickTask = TickTask.startWithLifecycleOwner(itemView.getAppCompatActivity(), time, onThread, ::onTick)
    }
    abstract suspend fun onTick(scope: CoroutineScope)

    /**
     *  手动取消定时任务
     *  使用完毕后，置空持有的 TickTask 对象
     */
    fun cancelTickTask() {
        tickTask?.cancel()
        // Once the reference is dropped, a later attach no longer restarts the task.
        tickTask = null
    }

}
