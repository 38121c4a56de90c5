/*
 * Wraps an ActivityResultContract in a lifecycle observer. When its owner is created, it registers
 * for a result and keeps the launcher. launch stores the caller's block and starts the request,
 * and the result callback hands the output to that block. Destroy unregisters the launcher and
 * clears both fields.
 */
package io.gitee.kotle.android.utils

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import io.gitee.kotle.android.iInterface.ILifecycleObserver

/**
 * 需要把Activity中的registerForActivityResult 提到ApplicationLifecycle
 */
open class ActivityResultHelper<I, O>(val resultContract: ActivityResultContract<I, O>) : ILifecycleObserver,
        ActivityResultCallback<O> {
    private var launcher: ActivityResultLauncher<I>? = null

    val resultLauncher: ActivityResultLauncher<I>?
        get() = launcher

    private var onResult: ((O) -> Unit)? = null

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Owners other than AppCompatActivity or Fragment get no launcher, so a later launch
        // silently does nothing.
        launcher = when (owner) {
            is AppCompatActivity -> {
                owner.registerForActivityResult(resultContract, this)
            }
            is Fragment -> {
                owner.registerForActivityResult(resultContract, this)
            }
            else -> {
                null
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        onResult = null
        launcher?.unregister()
        launcher = null
    }


    override fun onActivityResult(result: O) {
        onResult?.invoke(result)
    }

    /**
     * Only the latest block is kept, so a second launch before a result replaces the first
     * callback.
     */
    fun launch(intent: I, option: ActivityOptionsCompat? = null, block: (O) -> Unit) {
        onResult = block
        launcher?.launch(intent, option)
    }
}
