/*
 * Extension helpers for Android UI code. Fragment transactions are committed inside try/catch, so
 * failures come back as null or nothing, with a stack trace only in debug builds. Lifecycle
 * observers run a block on one event. Resources are looked up from a fragment or view holder
 * context. The navigation-bar height is applied as bottom padding. Coroutine loops and countdowns
 * are tied to a scope and stop when that scope is cancelled.
 */
package io.gitee.kotle.android.utils

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import io.gitee.kotle.android.BaseLibraryConfig
import io.gitee.kotle.android.iInterface.ILifecycleObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Does nothing when the fragment is not attached, because activity is then null.
 */
fun Fragment.finishActivity() {
    activity?.finish()
}

fun Fragment.finishActivityAfterTransition() {
    activity?.finishAfterTransition()
}

/**
 * The block must return the transaction it configured, since that returned object is the one
 * committed. The result is commit()'s id, or null if beginning, building or committing threw, such
 * as committing after state was saved. It uses childFragmentManager, so the transaction acts on
 * fragments nested in this one.
 */
inline fun Fragment.commitFragment(block: FragmentTransaction.() -> FragmentTransaction): Int? {
    return try {
        childFragmentManager.beginTransaction().block().commit()
    } catch (e: Throwable) {
        if (BaseLibraryConfig.isDebug()) {
            e.printStackTrace()
        }
        null
    }
}

/**
 * Same as commitFragment, but state loss after onSaveInstanceState is tolerated rather than
 * thrown.
 */
inline fun Fragment.commitFragmentAllowingStateLoss(block: FragmentTransaction.() -> FragmentTransaction): Int? {
    return try {
        childFragmentManager.beginTransaction().block().commitAllowingStateLoss()
    } catch (e: Throwable) {
        if (BaseLibraryConfig.isDebug()) {
            e.printStackTrace()
        }
        null
    }
}

/**
 * Runs the transaction synchronously and returns nothing. If the block calls addToBackStack,
 * commitNow throws, the catch swallows it and nothing is committed.
 */
inline fun Fragment.commitFragmentNow(block: FragmentTransaction.() -> FragmentTransaction) {
    try {
        childFragmentManager.beginTransaction().block().commitNow()
    } catch (e: Throwable) {
        if (BaseLibraryConfig.isDebug()) {
            e.printStackTrace()
        }
    }
}

inline fun Fragment.commitFragmentNowAllowingStateLoss(block: FragmentTransaction.() -> FragmentTransaction) {
    try {
        childFragmentManager.beginTransaction().block().commitNowAllowingStateLoss()
    } catch (e: Throwable) {
        if (BaseLibraryConfig.isDebug()) {
            e.printStackTrace()
        }
    }
}

/**
 * Activity counterparts of the four fragment helpers, acting on supportFragmentManager with the
 * same null-on-failure handling.
 */
inline fun AppCompatActivity.commitFragment(block: FragmentTransaction.() -> FragmentTransaction): Int? {
    return try {
        supportFragmentManager.beginTransaction().block().commit()
    } catch (e: Throwable) {
        if (BaseLibraryConfig.isDebug()) {
            e.printStackTrace()
        }
        null
    }
}

inline fun AppCompatActivity.commitFragmentAllowingStateLoss(block: FragmentTransaction.() -> FragmentTransaction): Int? {
    return try {
        supportFragmentManager.beginTransaction().block().commitAllowingStateLoss()
    } catch (e: Throwable) {
        if (BaseLibraryConfig.isDebug()) {
            e.printStackTrace()
        }
        null
    }
}

inline fun AppCompatActivity.commitFragmentNow(block: FragmentTransaction.() -> FragmentTransaction) {
    try {
        supportFragmentManager.beginTransaction().block().commitNow()
    } catch (e: Throwable) {
        if (BaseLibraryConfig.isDebug()) {
            e.printStackTrace()
        }
    }
}

inline fun AppCompatActivity.commitFragmentNowAllowingStateLoss(block: FragmentTransaction.() -> FragmentTransaction) {
    try {
        supportFragmentManager.beginTransaction().block().commitNowAllowingStateLoss()
    } catch (e: Throwable) {
        if (BaseLibraryConfig.isDebug()) {
            e.printStackTrace()
        }
    }
}

/**
 * Returns the same observer so the caller can later pass it to lifecycle.removeObserver.
 */
fun LifecycleOwner.addLifecycleListener(observer: ILifecycleObserver): ILifecycleObserver {
    return observer.also { lifecycle.addObserver(it) }
}

/**
 * The observer is never removed, so the block runs on every matching event for as long as the
 * owner lives. The same holds for the start, resume, pause, stop and destroy variants below.
 */
inline fun LifecycleOwner.addDoOnCreate(crossinline block: LifecycleOwner.() -> Unit) = addLifecycleListener(object : ILifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        block.invoke(owner)
    }
})

inline fun LifecycleOwner.addDoOnStart(crossinline block: LifecycleOwner.() -> Unit) = addLifecycleListener(object : ILifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        block.invoke(owner)
    }
})

inline fun LifecycleOwner.addDoOnResume(crossinline block: LifecycleOwner.() -> Unit) = addLifecycleListener(object : ILifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        block.invoke(owner)
    }
})

inline fun LifecycleOwner.addDoOnPause(crossinline block: LifecycleOwner.() -> Unit) = addLifecycleListener(object : ILifecycleObserver {
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        block.invoke(owner)
    }
})

inline fun LifecycleOwner.addDoOnStop(crossinline block: LifecycleOwner.() -> Unit) = addLifecycleListener(object : ILifecycleObserver {
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        block.invoke(owner)
    }
})

inline fun LifecycleOwner.addDoOnDestroy(crossinline block: LifecycleOwner.() -> Unit) = addLifecycleListener(object : ILifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        block.invoke(owner)
    }
})


/**
 * requireContext throws while the fragment is detached. getDrawable may return null.
 */
fun Fragment.getColor(@ColorRes color: Int) = ContextCompat.getColor(requireContext(), color)
fun Fragment.getDrawable(@DrawableRes drawable: Int) = ContextCompat.getDrawable(requireContext(), drawable)

fun RecyclerView.ViewHolder.getColor(@ColorRes color: Int) = ContextCompat.getColor(itemView.context, color)

fun RecyclerView.ViewHolder.getString(@StringRes strRes: Int) = itemView.context.getString(strRes)
val RecyclerView.ViewHolder.context: Context
    get() = itemView.context
/**
 * The cast throws ClassCastException when the item view's context is not an AppCompatActivity.
 */
val RecyclerView.ViewHolder.appCompatActivity: Context
    get() = itemView.context as AppCompatActivity
fun RecyclerView.ViewHolder.getDrawable(@DrawableRes drawable: Int) =
    ContextCompat.getDrawable(itemView.context, drawable)

/**
 * Must be called once the view exists, for example in onViewCreated, because requireView throws
 * before then.
 */
fun Fragment.compatNavigationBars() {
    val rootView = requireView()
    ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
        val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        val navigationBarHeight: Int = navigationBars.bottom
        val view = requireView()
        // Only the bottom padding is replaced, so with a 48px navigation bar the bottom padding
        // becomes 48 and any earlier bottom padding is lost.
        view.setPadding(
            view.paddingLeft,
            view.paddingTop,
            view.paddingRight,
            navigationBarHeight
        )
        // The insets are returned unconsumed, so child views still receive them.
        insets
    }
}

/**
 * The block runs right after the optional start delay and then every interval milliseconds. It is
 * cancelled with the owner's lifecycleScope when the owner is destroyed.
 */
inline fun LifecycleOwner.safeLoop(
    interval: Long = 1000,
    delayStart: Long = 0,
    crossinline block: () -> Unit
): Job {
    return lifecycleScope.launch {
        if (delayStart > 0) {
            delay(delayStart)
        }
        // The block is not suspending, so cancellation takes effect at delay or at the isActive
        // check between iterations. An exception from the block ends the loop.
        while (isActive) {
            block.invoke()
            delay(interval)
        }
    }
}

/**
 * Uses viewLifecycleOwner, so the loop stops when the view is destroyed rather than the fragment.
 * Accessing it before the view is created throws.
 */
inline fun Fragment.safeLoop(
    interval: Long = 1000,
    delayStart: Long = 0,
    crossinline block: () -> Unit
): Job {
    return viewLifecycleOwner.lifecycleScope.launch {
        if (delayStart > 0) {
            delay(delayStart)
        }
        while (isActive) {
            block.invoke()
            delay(interval)
        }
    }
}


/**
 * Same loop in a caller-supplied scope, which the caller must cancel to stop it.
 */
inline fun CoroutineScope.safeLoop(
    interval: Long = 1000,
    delayStart: Long = 0,
    crossinline block: () -> Unit
): Job {
    return launch {
        if (delayStart > 0) {
            delay(delayStart)
        }
        while (isActive) {
            block.invoke()
            delay(interval)
        }
    }
}

/**
 * Counts down inclusively from total to end. With total=3 and end=0 the block receives 3, 2, 1, 0,
 * with three waits between the four calls. If total is below end, the block never runs.
 */
inline fun CoroutineScope.safeCountDown(
    total: Int,
    end: Int = 0,
    interval: Long = 1000,
    delayStart: Long = 0,
    crossinline block: (Int) -> Unit
): Job {
    return launch {
        var count = total
        if (delayStart > 0) {
            delay(delayStart)
        }
        while (isActive && count >= end) {
            block.invoke(count)
            count--
            // no wait after the last tick
            if (count >= end) {
                delay(interval)
            }
        }
    }
}

inline fun Fragment.safeCountDown(
    total: Int,
    end: Int = 0,
    interval: Long = 1000,
    delayStart: Long = 0,
    crossinline block: (Int) -> Unit
): Job {
    // Same countdown bound to the view lifecycle. The early returns give the same sequence as the
    // scope version: stop before a call once count drops below end, and skip the final wait.
    return viewLifecycleOwner.lifecycleScope.launch {
        var count = total
        if (delayStart > 0) {
            delay(delayStart)
        }
        while (isActive) {
            if (count < end) {
                return@launch
            }
            block.invoke(count)
            count--
            if (count < end) {
                return@launch
            }
            delay(interval)
        }
    }
}
