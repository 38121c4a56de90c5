/*
 * Implements IBanner by forwarding every call to one BannerViewHelper built from the container and
 * lifecycle owner, with no state of its own. Values written to helper fields (repeatCount,
 * customItemLayoutRes, itemMargin) are read by the adapter when it counts or creates items, so
 * they should be set before the data they should apply to.
 */
package io.gitee.kotle.android.library.banner.impl.banner

import android.graphics.Rect
import android.view.ViewGroup
import android.view.animation.Interpolator
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import io.gitee.kotle.android.library.banner.IBanner

/**
 * 默认实现
 */
open class DefaultBannerImpl<Data : IBanner.BannerData>(
	containerView: ViewGroup,
	lifecycleOwner: LifecycleOwner?
) : IBanner<Data> {

	private val helper = BannerViewHelper<Data>(
		containerView, lifecycleOwner
	)

	override fun getViewPager2(): ViewPager2 = helper.viewPage

	override fun setListener(listener: IBanner.Listener<Data>?) {
		helper.listener = listener
	}

	override fun setItemMargin(rect: Rect) {
		helper.itemMargin = rect
	}

	override fun setItemPadding(rect: Rect) {
		helper.setItemPadding(rect)
	}

	override fun setDatas(
		datas: List<Data>?, layoutId: Int?, isCanInfiniteScroll: Boolean, startIndex: Int
	) {
		// 配置基础信息
		helper.repeatCount = if(isCanInfiniteScroll) -1 else helper.repeatCount
		helper.customItemLayoutRes = layoutId
		// Layout and repeat count are assigned first so the adapter already sees them when the new
		// data arrives.
		helper.setDatas(datas, startIndex)
	}

	override fun getDatas(): List<Data>? {
		// This is the real data list, not the repeated positions.
		return helper.adapter.currentList
	}

	override fun setCanAutoScroll(enable: Boolean) {
		helper.setEnableAutoScroll(enable)
	}

	override fun setRepeatCount(repeatCount: Int) {
		helper.repeatCount = repeatCount
	}

	override fun setAutoScrollDuration(duration: Int) {
		helper.setAnimDuration(duration)
	}

	override fun setAutoScrollInterval(time: Long) {
		helper.setStayDuration(time)
	}

	override fun startAutoScroll() {
		// Starting and stopping only toggle the helper's auto-scroll flag through
		// setCanAutoScroll.
		setCanAutoScroll(true)
	}

	override fun stopAutoScroll() {
		setCanAutoScroll(false)
	}

	override fun setPageTransformer(transformer: ViewPager2.PageTransformer?) {
		getViewPager2().setPageTransformer(transformer)
	}

	override fun canOnlyClickCurrentItem(onlyClick: Boolean) {
		// The adapter checks this flag on each click; when true, only a tap on ViewPager2's
		// current page triggers onBannerClick.
		helper.canOnlyClickCurrentItem = onlyClick
	}

	override fun setLifecycle(lifecycleOwner: LifecycleOwner?) {
		helper.setLifecycle(lifecycleOwner)
	}

	override fun setAnimInterpolator(interpolator: Interpolator){
		helper.setAnimInterpolator(interpolator)
	}
}
