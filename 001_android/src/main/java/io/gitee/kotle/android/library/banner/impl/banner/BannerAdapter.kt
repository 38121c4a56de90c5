/*
 * Shows banner items in a ViewPager2 and makes a short list look endless by reporting a larger
 * item count than the real data holds. Each adapter position is mapped back to a real item with
 * the modulo of the list size. The same mapping is used for binding, for image loading and for
 * clicks. All settings and callbacks come from the shared BannerViewHelper, so what the helper
 * holds when items are created or counted decides the layout, the margins and the repeat length.
 */
package io.gitee.kotle.android.library.banner.impl.banner

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import coil.request.ImageRequest
import io.gitee.kotle.android.BaseGlobalConst
import io.gitee.kotle.android.adapter.RecyclerViewAdapter
import io.gitee.kotle.android.adapter.RecyclerViewHolder
import io.gitee.kotle.android.library.banner.IBanner
import io.gitee.kotle.android.utils.onClick
import io.gitee.kotle.android.widget.BaseShapeableImageView

/**
 * 轮播适配器
 */
internal class BannerAdapter<Data : IBanner.BannerData>(
	val helper: BannerViewHelper<Data>,
	areItemTheSame: ((Data, Data) -> Boolean)? = null,
	areContentsTheSame: ((Data, Data) -> Boolean)? = null
) : RecyclerViewAdapter<Data>(
	areItemTheSame, areContentsTheSame
) {
	override fun onCreateViewHolder(
		parent: ViewGroup, viewType: Int
	): RecyclerViewHolder<Data, *> {
		// When customItemLayoutRes is null, the item is a centre-cropped BaseShapeableImageView,
		// and only that default view gets an image in bindData.
		val view = helper.customItemLayoutRes?.let {
			LayoutInflater.from(parent.context).inflate(it, parent, false)
		} ?: BaseShapeableImageView(parent.context).apply {
			scaleType = ImageView.ScaleType.CENTER_CROP
		}
		// 设置条目外边距
		view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
			marginStart = helper.itemMargin?.left ?: 0
			topMargin = helper.itemMargin?.top ?: 0
			marginEnd = helper.itemMargin?.right ?: 0
			bottomMargin = helper.itemMargin?.bottom ?: 0
		}
		helper.listener?.onBannerCreated(view)
		return object : RecyclerViewHolder<Data, ViewBinding>(view) {

			init {
				itemView.onClick {
					//点击获取真实position
					val index = bindingAdapterPosition % currentList.size
					// With 3 real items, adapter position 7 gives 7 % 3 = 1, so the click reports
					// the second entry and index 1.
					val data: Data = currentList[index]
					//如果只允许点击当前条目
					if (helper.canOnlyClickCurrentItem) {
						//当前能展示的真实位置跟点击的条目相同
						val isEquals = helper.viewPage.currentItem == bindingAdapterPosition
						// The raw adapter position is compared, not the real index, so a repeated
						// copy of the same data on another page does not count as the current
						// item.
						if (isEquals) {
							helper.listener?.onBannerClick(itemView, data, index)
						}
					} else {
						helper.listener?.onBannerClick(itemView, data, index)
					}
				}
			}

			override fun bindData(data: Data) {
				(itemView as? BaseShapeableImageView)?.apply {
					BaseGlobalConst.coilImageLoader.enqueue(ImageRequest.Builder(context).data(data.bannerUrl).target(this).build())
				}
			}
		}
	}

	override fun getItemViewType(position: Int): Int {
		// A single view type lets every holder be reused for any position.
		return 0
	}

	override fun getItemCount(): Int {
		// An empty list returns 0, so the modulo in binding never divides by zero; a repeatCount
		// of 0 or less gives Int.MAX_VALUE; 4 items with repeatCount 3 give 12.
		return if (currentList.isEmpty()) 0 else {
			if (helper.repeatCount <= 0) Int.MAX_VALUE else {
				super.getItemCount() * helper.repeatCount
			}
		}
	}

	override fun onBindViewHolder(
		holder: RecyclerViewHolder<Data, *>, position: Int, payloads: MutableList<Any>
	) {
		//拿到真实的位置
		val index = position % currentList.size
		//不管轮播几遍，只需要绑定真实数据的几个，然后循环布局即可
		super.onBindViewHolder(holder, index, payloads)
		//绑定图片
		helper.listener?.apply {
			// This runs on every bind, for custom and default views alike, with the real data and
			// index.
			onLoadBanner(holder.itemView, currentList[index], index)
		}
	}
}
