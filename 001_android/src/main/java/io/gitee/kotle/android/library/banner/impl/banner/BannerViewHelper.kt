/*
 * Builds a BannerLayout inside the given container, attaches the adapter to its ViewPager2, and
 * maps each selected page back to a data index before calling listener. The adapter is built with
 * a reference to this helper. setDatas submits the list and picks the starting page; the remaining
 * setters forward to BannerLayout.
 */
package io.gitee.kotle.android.library.banner.impl.banner

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.ViewGroup
import android.view.animation.Interpolator
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import io.gitee.kotle.android.library.banner.IBanner
import io.gitee.kotle.android.library.banner.impl.ybanner.BannerLayout

/**
 * 轮播帮助类：在容器中放入带[BannerAdapter]的ViewPager2，分发选中回调；
 * 自动轮播与生命周期暂停交给[BannerLayout]
 */
internal class BannerViewHelper<Data : IBanner.BannerData>(
	container: ViewGroup,
	lifecycleOwner: LifecycleOwner?
) {
	private val bannerLayout = BannerLayout(container.context)

	val viewPage: ViewPager2
		get() = bannerLayout.viewPager2

	var listener: IBanner.Listener<Data>? = null

	// 条目外边距，创建条目时读取
	var itemMargin: Rect? = null

	// 重复次数，0或以下为无限轮播
	var repeatCount = 1

	// 自定义条目布局，为空时使用图片
	var customItemLayoutRes: Int? = null

	// 是否只允许点击当前条目
	var canOnlyClickCurrentItem = true

	val adapter = BannerAdapter(this)

	init {
		// The banner fills the container, so the container's size decides the banner's size.
		container.addView(bannerLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
		viewPage.adapter = adapter
		viewPage.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
			override fun onPageSelected(position: Int) {
				val list = adapter.currentList
				if (list.isEmpty()) return
				//回调真实位置
				val index = position % list.size
				listener?.onBannerSelected(list[index], index)
			}
		})
		setLifecycle(lifecycleOwner)
	}

	fun setItemPadding(rect: Rect) {
		// The padding goes on the RecyclerView inside ViewPager2, which shrinks each page to the
		// inner area.
		bannerLayout.rcv.setPadding(rect.left, rect.top, rect.right, rect.bottom)
		// 让内边距里显示相邻条目
		bannerLayout.rcv.clipToPadding = false
	}

	@SuppressLint("NotifyDataSetChanged")
	fun setDatas(datas: List<Data>?, startIndex: Int) {
		adapter.submitList(datas, false)
		// 条目数是真实数据的倍数，差分的下标对不上，所以整体刷新
		adapter.notifyDataSetChanged()
		val size = adapter.currentList.size
		// With no items, the page is not moved.
		if (size == 0) return
		// 无限轮播从中间对齐第一条的位置开始，再偏移startIndex
		val start = if (repeatCount <= 0) Int.MAX_VALUE / 2 / size * size + startIndex else startIndex
		viewPage.setCurrentItem(start, false)
	}

	fun setEnableAutoScroll(enable: Boolean) {
		bannerLayout.setCanAutoScroll(enable)
	}

	fun setAnimDuration(duration: Int) {
		bannerLayout.setAutoScrollDuration(duration)
	}

	fun setStayDuration(time: Long) {
		bannerLayout.setAutoScrollInterval(time)
	}

	fun setLifecycle(lifecycleOwner: LifecycleOwner?) {
		bannerLayout.setLifecycle(lifecycleOwner)
	}

	fun setAnimInterpolator(interpolator: Interpolator) {
		bannerLayout.animInterpolator = interpolator
	}
}
