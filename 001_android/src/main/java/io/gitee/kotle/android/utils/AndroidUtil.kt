/*
 * Helpers that find the AppCompatActivity or Fragment behind a view or fragment, run work on the
 * main thread, and test screen size. Activity lookup either unwraps one ContextWrapper layer or
 * walks every layer through getRealActivity. Each lookup casts, so a context with no
 * AppCompatActivity behind it throws instead of returning null.
 */
package io.gitee.kotle.android.utils

import android.app.Activity
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import io.gitee.kotle.android.BaseGlobalConst


val AppCompatActivity.appCompatActivity: AppCompatActivity
    get() = this


val Fragment.appCompatActivity: AppCompatActivity
    get() = requireActivity() as AppCompatActivity

val View.appCompatActivity: AppCompatActivity
    get() {
        // Only one wrapper layer is unwrapped here, so a context wrapped twice fails the cast.
        return when (val ctx = this.context) {
            is AppCompatActivity -> ctx
            is ContextWrapper -> {
                ctx.baseContext as AppCompatActivity
            }
            else -> ctx as AppCompatActivity
        }
    }


val View.fragment: Fragment
    get() = FragmentManager.findFragment(this)

/**
 * 所在的 Fragment , 不在 Fragment 中时为空
 */
fun View.findFragment(): Fragment? = runCatching { fragment }.getOrNull()

/**
 * 视图所在的 AppCompatActivity , 逐层解开 ContextWrapper
 */
@JvmName("getAppCompatActivityOfThisView")
fun View.getAppCompatActivity(): AppCompatActivity =
    (context as ContextWrapper).getRealActivity() as AppCompatActivity

@Suppress("UNCHECKED_CAST")
@JvmName("getAppCompatActivityAs")
fun <T : AppCompatActivity> View.getAppCompatActivity(): T = getAppCompatActivity(this) as T

@JvmName("getAppCompatActivityOfView")
fun getAppCompatActivity(view: View): AppCompatActivity =
    (view.context as ContextWrapper).getRealActivity() as AppCompatActivity

@JvmName("getAppCompatActivityOfThisFragment")
fun Fragment.getAppCompatActivity(): AppCompatActivity = appCompatActivity

@JvmName("getAppCompatActivityOfFragment")
fun getAppCompatActivity(fragment: Fragment): AppCompatActivity = fragment.appCompatActivity

fun isMainThread(): Boolean {
    return Looper.getMainLooper() == Looper.myLooper()
}

/**
 * A positive delay always posts, even on the main thread. With no delay, a caller already on the
 * main thread runs the task at once instead of waiting for the next message.
 */
fun postMainHandler(delay: Long = 0L, runnable: Runnable) {
    when {
        delay > 0L -> {
            BaseGlobalConst.mainHandler.postDelayed(runnable, delay)
        }
        isMainThread() -> {
            runnable.run()
        }
        else -> {
            BaseGlobalConst.mainHandler.post(runnable)
        }
    }
}

/**
 * A null receiver is ignored. Off the main thread, the block waits on the view's own message
 * queue.
 */
fun <T : View> T?.runMainHandle(block: (T) -> Unit) {
    if (this == null) {
        return
    }
    val view: T = this
    if (isMainThread()) {
        block.invoke(view)
    } else {
        view.post {
            block.invoke(view)
        }
    }
}


/**
 * Recurses through nested wrappers. For example, wrapper then wrapper then Activity returns the
 * Activity after two steps, while a null base or a base that is not a wrapper ends with null.
 */
fun ContextWrapper.getRealActivity(): Activity? {
    if (this is Activity) {
        return this
    }
    val base = this.baseContext ?: return null
    return when (base) {
        is Activity -> base
        is ContextWrapper -> base.getRealActivity()
        else -> null
    }
}


/**
 * Uses a safe cast, so a type mismatch gives null rather than an exception.
 */
inline fun <reified Obj> Any?.asOrNull(): Obj? {
    return this as? Obj
}

/**是否是pad 设备
 *这里返回是依据手机的长安尺寸，宽大于3以上我们定义为pad设备
 *
 */
val isPadDevice: Boolean
    get() = (BaseGlobalConst.app.resources.configuration.screenLayout
            and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
