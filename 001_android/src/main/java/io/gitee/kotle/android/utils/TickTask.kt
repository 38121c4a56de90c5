/*
 * Runs a suspend block over and over, with a fixed pause after each run, inside its own
 * main-thread scope, or on Dispatchers.IO when onThread is set. An optional first delay can come
 * before the loop. onStop pauses the loop but keeps job, so a later onStart starts it again.
 * cancel clears job so that onStart leaves the task off, and onDestroy also cancels the scope.
 */
package io.gitee.kotle.android.utils

import androidx.lifecycle.LifecycleOwner

import io.gitee.kotle.android.iInterface.ILifecycleObserver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.MainScope
import kotlin.coroutines.EmptyCoroutineContext

class TickTask(
    var time: Long,
    val runnable: suspend CoroutineScope.() -> Unit,
    /**
     * 是否运行在子线程
     */
    val onThread: Boolean = false
) : ILifecycleObserver {

    private val coroutineScope = MainScope()
    private var job: Job? = null
    var delayStartDuration = 0L

    /**
     * 开启任务,如果已经开启.则不会再次开启
     */
    @Synchronized
    fun start() {
        if (this.isRunning) {
            return
        }
        // Without onThread, the loop uses the main dispatcher it inherits from MainScope.
        job = coroutineScope.launch(if (onThread) Dispatchers.IO else EmptyCoroutineContext) {
            // delayStartDuration is read each time a job launches, so a change only applies at the
            // next start, and the delay runs again on every restart from onStart.
            val delayDuration = delayStartDuration
            if (delayDuration > 0) {
                delay(delayDuration)
            }

            while (isActive) {
                runnable()
                // The pause comes after runnable returns, so one cycle lasts the run time plus
                // time: with time 1000 and a 200 ms runnable, runs begin about 1200 ms apart.
                delay(time)
            }
        }
    }

    val isRunning: Boolean
        get() = job?.isActive ?: false

    /**
     * 关闭
     */
    fun cancel() {
        onlyCancelJob()
        // Setting job to null is what keeps onStart from restarting the loop, whereas onStop
        // leaves job in place.
        job = null
    }

    override fun onStart() {
        super.onStart()
        // A job that is not null but inactive marks a task paused by onStop, so it resumes. A task
        // that was never started or was cancelled stays off.
        if (job != null) {
            start()
        }
    }

    private fun onlyCancelJob() {
        if (isRunning) {
            job?.cancel()
        }
    }

    override fun onStop() {
        super.onStop()
        onlyCancelJob()
    }


    override fun onDestroy() {
        super.onDestroy()
        cancel()
        if (coroutineScope.isActive) {
            coroutineScope.cancel()
        }
    }

    companion object {
        fun TickTask.stop() {
            this.cancel()
        }

        fun start(
            time: Long = 1000,
            onThread: Boolean = false,
            block: suspend CoroutineScope.() -> Unit
        ): TickTask {
            return TickTask(time, block, onThread).also {
                it.start()
            }
        }

        /**
         * 可以绑定生命周期的方式循环执行
         */
        fun startWithLifecycleOwner(
            owner: LifecycleOwner,
            time: Long = 1000,
            onThread: Boolean = false,
            block: suspend CoroutineScope.() -> Unit
        ): TickTask {
            // The task is already running when it is registered. If the owner has already started,
            // the onStart that is sent finds the task running and does nothing.
            return start(time, onThread, block).also { tickTask ->
                owner.lifecycle.addObserver(tickTask)
            }
        }
    }
}
