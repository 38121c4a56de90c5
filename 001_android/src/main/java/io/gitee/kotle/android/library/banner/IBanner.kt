/*
 * Declares the contract of an image banner carousel built on ViewPager2. Callers hand it data
 * items that expose an image source and an optional title, and tune margins, padding, auto-scroll
 * and page transforms. They receive creation, binding, click and selection callbacks through a
 * Listener. Every Listener method has a default, so implementers override only what they need. The
 * companion object chooses the backing implementation.
 */
package io.gitee.kotle.android.library.banner

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.ImageView

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2

import coil.load

import io.gitee.kotle.android.BaseGlobalConst
import io.gitee.kotle.android.library.banner.impl.banner.DefaultBannerImpl
import io.gitee.kotle.android.library.banner.impl.ybanner.YzsYbannerImpl
import io.gitee.kotle.android.utils.getAppCompatActivity

interface IBanner<T> where T : IBanner.BannerData {

    fun getViewPager2(): ViewPager2

    fun setListener(listener: Listener<T>?)

    fun setItemMargin(rect: Rect)

    fun setItemPadding(rect: Rect)

    fun setDatas(
        datas: List<T>?,
        @LayoutRes layoutId: Int? = null,
        isCanInfiniteScroll: Boolean = true,
        startIndex: Int = 0
    )

    fun getDatas(): List<T>?

    fun setCanAutoScroll(enable: Boolean)

    fun setRepeatCount(repeatCount: Int)

    fun setAutoScrollDuration(duration: Int)

    fun setAutoScrollInterval(time: Long)

    fun startAutoScroll()

    fun stopAutoScroll()

    fun setPageTransformer(@androidx.annotation.Nullable transformer: ViewPager2.PageTransformer?)

    fun canOnlyClickCurrentItem(onlyClick: Boolean)

    fun setLifecycle(lifecycleOwner: LifecycleOwner?)

    fun setAnimInterpolator(interpolator: Interpolator)

    /**
     * banner 实体显示需要的数据规范
     */
    interface BannerData {
        // banner 数据存储地址
        val bannerUrl: Any

        // banner 文字
        val bannerTitle: String? get() = null
    }

    interface Listener<T> where T : BannerData {
        // banner 布局被加载回调
        fun onBannerCreated(bannerItemView: View) {}

        // banner 数据加载回调
        fun onLoadBanner(bannerItemView: View, bannerData: T, position: Int) {
            (bannerItemView as? ImageView)?.load(bannerData.bannerUrl, BaseGlobalConst.coilImageLoader)
        }

        // banner 点击时回调
        fun onBannerClick(bannerItemView: View, bannerData: T, position: Int) {}

        // banner 选中回调
        fun onBannerSelected(bannerData: T, position: Int) {}
    }

    /**
     * Overrides nothing, so every callback keeps its Listener default: item views that are
     * ImageViews get bannerUrl loaded through Coil with BaseGlobalConst.coilImageLoader.
     */
    class DefaultListener<T : BannerData> : Listener<T>

    companion object {
        /**
         * Builds DefaultBannerImpl inside viewGroup. A null lifecycleOwner falls back to the
         * AppCompatActivity that getAppCompatActivity finds for the view.
         */
        operator fun <T : BannerData> invoke(
            viewGroup: ViewGroup,
            lifecycleOwner: LifecycleOwner? = null
        ): IBanner<T> =
            DefaultBannerImpl(viewGroup, lifecycleOwner ?: viewGroup.getAppCompatActivity<AppCompatActivity>())

        /**
         * Builds YzsYbannerImpl, which is given no lifecycle owner here.
         */
        fun <T : BannerData> oldBanner(viewGroup: ViewGroup): IBanner<T> =
            YzsYbannerImpl(viewGroup)
    }
}
