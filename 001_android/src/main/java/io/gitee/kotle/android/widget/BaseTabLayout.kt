/*
 * A TabLayout with one helper that links it to a ViewPager2 by creating a TabLayoutMediator and
 * attaching it at once. tabBlock is called with each tab and its position to set it up, and the
 * default block leaves the tabs unconfigured.
 */
package io.gitee.kotle.android.widget

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

open class BaseTabLayout : TabLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    inline fun attachViewPager2(
        viewPage2: ViewPager2,
        autoRefresh: Boolean = true,
        noinline tabBlock: (tab: TabLayout.Tab, position: Int) -> Unit = { _, _ -> }
    ) {
        // attach() throws if the ViewPager2 has no adapter yet, so the adapter must be set before
        // this call.
        TabLayoutMediator(this, viewPage2, autoRefresh, TabLayoutMediator.TabConfigurationStrategy { tab, position -> tabBlock(tab, position) }).apply {
            attach()
        }
    }
}
