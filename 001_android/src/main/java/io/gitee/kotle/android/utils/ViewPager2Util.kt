/*
 * Builds a FragmentStateAdapter for a ViewPager2 from either a fixed item count or a data list,
 * with each page Fragment made by a caller callback. The activity and fragment overloads only
 * choose the FragmentManager and Lifecycle and then delegate to the two core builders. Each core
 * builder installs its adapter on the pager only when none is set yet, and returns it either way.
 */
package io.gitee.kotle.android.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

fun ViewPager2.simplePagerAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle,
    itemCount: Int,
    onCreateItem: (position: Int) -> Fragment,
): FragmentStateAdapter {
    // itemCount is captured once, so this adapter's page count never changes afterwards.
    val baseAdapter = object : FragmentStateAdapter(fm, lifecycle) {
        override fun getItemCount(): Int {
            return itemCount
        }

        override fun createFragment(position: Int): Fragment {
            return onCreateItem(position)
        }
    }
    // An existing adapter is left in place. A second call on the same pager returns a new adapter
    // that is not attached, and the caller must set it.
    if (adapter == null) {
        adapter = baseAdapter
    }
    return baseAdapter
}

fun <T> ViewPager2.simplePagerAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle,
    datas: List<T>,
    onCreateItem: (position: Int, data: T) -> Fragment,
): FragmentStateAdapter {
    val baseAdapter = object : FragmentStateAdapter(fm, lifecycle) {
        override fun getItemCount(): Int {
            // The size is read from the list on every call, so it follows the list's current
            // contents.
            return datas.size
        }

        override fun createFragment(position: Int): Fragment {
            // position must stay within datas; for example, position 2 on a two-item list throws
            // IndexOutOfBoundsException.
            return onCreateItem(position, datas[position])
        }
    }
    if (adapter == null) {
        adapter = baseAdapter
    }
    return baseAdapter
}

fun ViewPager2.simplePagerAdapter(
    activity: AppCompatActivity,
    itemCount: Int,
    onCreateItem: (position: Int) -> Fragment,
): FragmentStateAdapter {
    val fm = activity.supportFragmentManager
    val lifecycle = activity.lifecycle
    return simplePagerAdapter(fm, lifecycle, itemCount, onCreateItem)
}

fun ViewPager2.simplePagerAdapter(
    fragment: Fragment,
    itemCount: Int,
    onCreateItem: (position: Int) -> Fragment,
): FragmentStateAdapter {
    // A host fragment uses its child manager, so page fragments belong to that fragment rather
    // than to the activity.
    val fm = fragment.childFragmentManager
    val lifecycle = fragment.lifecycle
    return simplePagerAdapter(fm, lifecycle, itemCount, onCreateItem)
}

fun <T> ViewPager2.simplePagerAdapter(
    activity: AppCompatActivity,
    datas: List<T>,
    onCreateItem: (position: Int, data: T) -> Fragment,
): FragmentStateAdapter {
    val fm = activity.supportFragmentManager
    val lifecycle = activity.lifecycle
    return simplePagerAdapter(fm, lifecycle, datas, onCreateItem)
}

fun <T> ViewPager2.simplePagerAdapter(
    fragment: Fragment,
    datas: List<T>,
    onCreateItem: (position: Int, data: T) -> Fragment,
): FragmentStateAdapter {
    val fm = fragment.childFragmentManager
    val lifecycle = fragment.lifecycle
    return simplePagerAdapter(fm, lifecycle, datas, onCreateItem)
}
