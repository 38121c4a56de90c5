/*
 * Builds explicit Intents to start an Activity class, or a Fragment class hosted by
 * FragmentContainerActivity, from a Context, Fragment or View receiver that may be null. Each
 * function first resolves a Context from its receiver and returns silently when there is none. It
 * then fills in the Intent and passes it to intentBlock. The default intentBlock calls
 * ActivityCompat.startActivity with the optional options bundle. A caller who supplies their own
 * block therefore replaces the launch and must start the Intent themselves.
 */
package io.gitee.kotle.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import io.gitee.kotle.android.mvvm.binding.FragmentContainerActivity

/**
 * 启动Fragment
 * [optionsCompat] 默认为null，可以传入动画等属性
 * [intentBlock] 在默认[Activity.startActivity]现调用，可以增加[Intent]的属性
 */
inline fun <reified FG : Fragment> Context?.startFragment(
    arguments: Bundle? = null, optionsCompat: ActivityOptionsCompat? = null,
    intentBlock: (Intent.() -> Unit) = { this@startFragment?.let { ActivityCompat.startActivity(it, this, optionsCompat?.toBundle()) } }
) {
    // A null context returns here, so intentBlock never runs and nothing is launched.
    val intent = Intent(this ?: return, FragmentContainerActivity::class.java)
    // FG::class.java is a java.lang.Class, which is Serializable, so this uses the Serializable
    // overload; the reified type parameter is what makes the class reachable at runtime, which is
    // why these functions are inline.
    intent.putExtra("KEY_FRAGMENT_CLS_NAME", FG::class.java)
    // A null Bundle adds no extra at all, so the receiving side finds the key absent rather than
    // mapped to null.
    if (arguments != null) {
        intent.putExtra("KEY_FRAGMENT_ARGUMENTS", arguments)
    }
    // The intent is the block's receiver; a custom block that only edits extras launches nothing.
    intentBlock.invoke(intent)
}

/**
 * 启动Fragment
 * [optionsCompat] 默认为null，可以传入动画等属性
 * [intentBlock] 在默认[Activity.startActivity]现调用，可以增加[Intent]的属性
 */
inline fun <reified FG : Fragment> Fragment?.startFragment(
    arguments: Bundle? = null, optionsCompat: ActivityOptionsCompat? = null,
    intentBlock: (Intent.() -> Unit) = { this@startFragment?.let { it1 -> ActivityCompat.startActivity(it1.requireContext(), this, optionsCompat?.toBundle()) } }
) {
    // A null fragment, or one with no context, returns before intentBlock.
    val intent = Intent(this?.context ?: return, FragmentContainerActivity::class.java)
    intent.putExtra("KEY_FRAGMENT_CLS_NAME", FG::class.java)
    if (arguments != null) {
        intent.putExtra("KEY_FRAGMENT_ARGUMENTS", arguments)
    }
    // The default block calls requireContext(), and it only runs after the context check above has
    // succeeded in this same inline call.
    intentBlock.invoke(intent)
}

/**
 * 启动Fragment
 * [optionsCompat] 默认为null，可以传入动画等属性
 * [intentBlock] 在默认[Activity.startActivity]现调用，可以增加[Intent]的属性
 */
inline fun <reified FG : Fragment> View?.startFragment(
    arguments: Bundle? = null, optionsCompat: ActivityOptionsCompat? = null,
    intentBlock: (Intent.() -> Unit) = { this@startFragment?.context?.let { it1 -> ActivityCompat.startActivity(it1, this, optionsCompat?.toBundle()) } }
) {
    // A null view ends the call without launching anything.
    val context = this?.context ?: return
    val intent = Intent(context, FragmentContainerActivity::class.java)
    intent.putExtra("KEY_FRAGMENT_CLS_NAME", FG::class.java)
    if (arguments != null) {
        intent.putExtra("KEY_FRAGMENT_ARGUMENTS", arguments)
    }
    intentBlock.invoke(intent)
}

/**
 * 启动Activity
 * [optionsCompat] 默认为null，可以传入动画等属性
 * [intentBlock] 在默认[Activity.startActivity]现调用，可以增加[Intent]的属性
 */
inline fun <reified A : Activity> Context?.startActivity(
    optionsCompat: ActivityOptionsCompat? = null,
    intentBlock: (Intent.() -> Unit) = { this@startActivity?.let { ActivityCompat.startActivity(it, this, optionsCompat?.toBundle()) } },
) {
    // Unlike startFragment, no extras are added here; data for the target activity has to be put
    // in a custom intentBlock, which then also has to start the intent.
    if (this == null) return
    val intent = Intent(this, A::class.java)
    intentBlock.invoke(intent)
}

/**
 * 启动Activity
 * [optionsCompat] 默认为null，可以传入动画等属性
 * [intentBlock] 在默认[Activity.startActivity]现调用，可以增加[Intent]的属性
 */
inline fun <reified A : Activity> Fragment?.startActivity(
    optionsCompat: ActivityOptionsCompat? = null,
    intentBlock: (Intent.() -> Unit) = { this@startActivity?.context?.let { ActivityCompat.startActivity(it, this, optionsCompat?.toBundle()) } },
) {
    // Fragment.getContext() is null when the fragment is not attached, so a detached or null
    // fragment skips the launch.
    this?.context?.let {
        val intent = Intent(it, A::class.java)
        intentBlock.invoke(intent)
    }
}

/**
 * 启动Activity
 * [optionsCompat] 默认为null，可以传入动画等属性
 * [intentBlock] 在默认[Activity.startActivity]现调用，可以增加[Intent]的属性
 */
inline fun <reified A : Activity> View?.startActivity(
    optionsCompat: ActivityOptionsCompat? = null,
    intentBlock: (Intent.() -> Unit) = { this@startActivity?.context?.let { ActivityCompat.startActivity(it, this, optionsCompat?.toBundle()) } },
) {
    val context = this?.context ?: return
    val intent = Intent(context, A::class.java)
    intentBlock.invoke(intent)
}
