package io.gitee.kotle.android.iInterface

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Each owner-taking callback forwards to a no-argument one, so implementers override only the
 * events they need.
 */
interface ILifecycleObserver : DefaultLifecycleObserver {
    /**
     * Overriding the owner-taking version instead skips the matching no-argument call.
     */
    override fun onCreate(owner: LifecycleOwner) = onCreate()
    override fun onStart(owner: LifecycleOwner) = onStart()
    override fun onResume(owner: LifecycleOwner) = onResume()
    override fun onPause(owner: LifecycleOwner) = onPause()
    override fun onStop(owner: LifecycleOwner) = onStop()
    override fun onDestroy(owner: LifecycleOwner) = onDestroy()


    fun onCreate() {} //  当源生命周期状态达到 Lifecycle.Event.ON_CREATE 或 Lifecycle.Event.CREATED 时回调
    fun onStart() {} //   当源生命周期状态达到 Lifecycle.Event.ON_START 或 Lifecycle.Event.STARTED 时回调
    fun onResume() {} //  当源生命周期状态达到 Lifecycle.Event.ON_RESUME 或 Lifecycle.Event.RESUMED 时回调
    fun onPause() {} //   在源生命周期状态达到 Lifecycle.Event.ON_PAUSE 时回调
    fun onStop() {} //    在源生命周期状态达到 Lifecycle.Event.ON_STOP 时调用
    fun onDestroy() {} // 在源生命周期状态达到 Lifecycle.Event.ON_DESTROY 时调用
}
