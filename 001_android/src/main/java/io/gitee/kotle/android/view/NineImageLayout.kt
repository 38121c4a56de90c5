/*
 * Lays out a list of image URLs as a grid of square cells, or as one freely sized cell when there
 * is a single URL and oneViewFreeLayout is set. setDatas stores the list, trims surplus children,
 * and then either binds every URL to a child (setOtherView) or sizes a single child to fit a
 * bounding box (setOneView and addOneView). onMeasure and onLayout read the same maxPerLine and
 * spacing settings, so the measured grid height matches where the cells are placed. Children come
 * from getView, which reuses current children by position, then detached ImageViews kept in
 * tempViews, and only then creates new views.
 */
package io.gitee.kotle.android.view

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope

import coil.request.ImageRequest

import io.gitee.kotle.android.BaseGlobalConst
import io.gitee.kotle.android.utils.dip
import io.gitee.kotle.android.utils.getAppCompatActivity
import io.gitee.kotle.android.utils.onClick
import io.gitee.kotle.android.widget.BaseFrameLayout

import kotlinx.coroutines.launch

class NineImageLayout : BaseFrameLayout {
    /**
     * Every view handed out by getView is recorded here under a sequential key, so a view later
     * removed from this layout can be reused instead of created again.
     */
    private val tempViews = SparseArray<View>();
    var horizontalSpace: Int = dip(4)
    var verticalSpace: Int = horizontalSpace
    var maxPerLine = 3;
    /**
     * When true and there is exactly one child, that child keeps its own measured size at the
     * top-left corner instead of taking a grid cell.
     */
    var oneViewFreeLayout = true;
    @DrawableRes
    var placeholderRes: Int? = null
    var onCreateViewListener: ((Context) -> View)? = null
    var onViewClickListener: ((View, List<String>, Int) -> Unit)? = null
    /**
     * When set, this replaces the default Coil load: it receives the view, the whole list, the URL
     * and its index, and must fill the view itself.
     */
    var onBindViewListener: ((View, List<String>, String, Int) -> Unit)? = null


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = this.childCount;
        if (count == 0) {
            //没有孩子，使用默认的测量
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return;
        }
        // Grid height example: width 300, spacing 4 and maxPerLine 3 give a side of 97; five
        // children add (5-1)/3 = 1 extra row, so height = 1*(97+4)+97 = 198. The height spec is
        // not consulted.
        if (!oneViewFreeLayout || childCount > 1) {
            //按网格计算高度
            val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
            val sideLength = getSideLength(widthSize)
            val lineCount = (childCount - 1) / maxPerLine
            val height = lineCount * (sideLength + verticalSpace) + sideLength
            setMeasuredDimension(widthSize, height)
            return;
        }
        //只有1个孩子且自由布局,使用默认的测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are repositioned on every layout: they can be added or resized while this
        // layout's bounds stay the same.
        val count = childCount;
        if (count == 1) {
            if (oneViewFreeLayout) {
                //只有一个图片，那么采用自由布局，测量控件地大小要由上层参数和孩子的宽高共同实现。
                val view = getChildAt(0)
                // The single child's size comes from the layout params set in addOneView, measured
                // through super.onMeasure.
                view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            } else {
                //否则采用和多个孩子一样的布局方式
                layoutChild(l, t, r, b)
            }
        } else {
            layoutChild(l, t, r, b)
        }
    }

    private fun layoutChild(l: Int, t: Int, r: Int, b: Int) {
        // Cells fill row by row: with maxPerLine 3, index 4 lands in row 1, column 1.
        children.forEachIndexed { index, view ->
            val lineCount = index / maxPerLine
            val columnCount = (index % maxPerLine)
            val selfWidth = r - l
            val sideLength = getSideLength(selfWidth)
            val vl = columnCount * (sideLength + horizontalSpace);
            val vt = lineCount * (sideLength + verticalSpace)
            val vr = vl + sideLength;
            val vb = vt + sideLength
            view.layout(vl, vt, vr, vb)
        }
    }

    private fun getSideLength(selfWidth: Int): Int {
        // Width left after the (maxPerLine-1) gaps, split evenly; integer division drops the
        // remainder, so the last column may end a few pixels short of the right edge.
        return (selfWidth - horizontalSpace * (maxPerLine - 1)) / maxPerLine
    }

    private var _datas: List<String>? = null;
    fun setDatas(
            datas: List<String>?,
            ivOneWidth: Int = 0,
            ivOneHeight: Int = 0,
            maxOneWidth: Int = 0,
            maxOneHeight: Int = 0
    ) {
        // Stored first because setOtherView, setOneView and the click handler all read _datas
        // rather than taking the list as an argument.
        _datas = datas
        if (datas.isNullOrEmpty()) {
            removeAllViews()
            return
        }
        val count = datas.size;
        // Only surplus children are removed; the rest are rebound in place by position.
        if (childCount > count) {
            val otherCount = childCount - count;
            removeViews(count, otherCount)
        }
        if (datas.size == 1) {
            if (oneViewFreeLayout) {
                // Zero for either ivOneWidth or ivOneHeight means the image size is unknown, and
                // setOneView downloads the image before sizing the view.
                setOneView(ivOneWidth, ivOneHeight, maxOneWidth, maxOneHeight)

            } else {
                setOtherView();
            }

        } else {
            setOtherView();
        }
    }

    private fun setOtherView() {
        val datas = _datas;
        if (datas == null) {
            return
        }
        this.apply {
            val childCount = this.childCount;
            datas.forEachIndexed { index, it ->

                val view = getView(index, childCount);
                if (onBindViewListener == null) {
                    if (view is ImageView) {
        BaseGlobalConst.coilImageLoader.enqueue(
                ImageRequest.Builder(view.context).apply {
                    placeholderRes?.let { placeholder(it) }
                    data(it).target(view)
                }.build()
        )
                    }
                }else{
                    onBindViewListener?.invoke(view, datas, it, index)
                }
                // Detached views are appended in data order, keeping each child's index equal to
                // its URL's index.
                if (view.parent == null) {
                    this.addView(view);
                }
            }

        }
    }

    private fun setOneView(ivWidth: Int = 0, ivHeight: Int = 0, maxWidth: Int = 0, maxHeight: Int = 0) {
        val datas = _datas;
        if (datas == null) {
            return
        }
        val url = datas.firstOrNull() ?: return;
        val listener = onBindViewListener
        // Both sizes known: the view is sized and added synchronously.
        if (ivHeight != 0 && ivWidth != 0) {
            val view = addOneView(ivWidth, ivHeight, maxWidth, maxHeight)
            if (listener == null) {
                if (view is ImageView) {
                    BaseGlobalConst.coilImageLoader.enqueue(
                            ImageRequest.Builder(view.context).apply {
                                placeholderRes?.let { placeholder(it) }
                                data(url).target(view)
                            }.build()
                    )
                }
            } else {
                listener.invoke(view, datas, url, 0)
            }
        } else {
            //图片宽高未知，先加载图片再按图片尺寸布局
            val activity = getAppCompatActivity()
            activity.lifecycleScope.launch {
                val bitmap = BaseGlobalConst.coilImageLoader.execute(
                        ImageRequest.Builder(activity)
                                .data(url)
                                .lifecycle(activity).build()
                ).drawable?.toBitmap()

                // When the load yields no drawable, no view is added or resized.
                if (bitmap != null) {
                    val view = addOneView(bitmap.width, bitmap.height, maxWidth, maxHeight)
                    if (listener == null) {
                        if (view is ImageView) {
                            view.setImageBitmap(bitmap)
                        }
                    } else {
                        listener.invoke(view, datas, url, 0)
                    }
                }
            }

        }
    }

    /**
     * Fit example: the default box is 240dp by 240dp (used whenever either maximum is 0), ratio
     * 1.0; a 400x200 image has ratio 2.0, so width = 240dp and height = 120dp, while a 200x400
     * image gets height 240dp and width 120dp. The aspect ratio is kept and the result fits the
     * box.
     */
    fun addOneView(ivWidth: Int, ivHeight: Int, maxWidth: Int, maxHeight: Int): View {
        var mW = maxWidth
        var mH = maxHeight
        if (maxWidth == 0 || maxHeight == 0) {
            mW = dip(240)
            mH = dip(240)
        }
        val maxIvWidthHeightScale = mW.toFloat() / mH
        val view = getView(0, childCount);

        val ivWidthHeightScale = ivWidth.toFloat() / ivHeight
        var layoutViewW = 0;
        var layoutViewH = 0;

        if (ivWidthHeightScale <= maxIvWidthHeightScale) {
            layoutViewH = mH;
            layoutViewW = (mH * ivWidthHeightScale).toInt()
        } else {
            layoutViewW = mW;
            layoutViewH = (mW / ivWidthHeightScale).toInt()
        }


        val layoutParams = FrameLayout.LayoutParams(layoutViewW, layoutViewH)
        // An attached child only receives the new params; a pooled or new view is added with them.
        if (view.parent == null) {
            this.addView(view, layoutParams);
        } else {
            view.layoutParams = layoutParams
        }
        return view
    }

    private fun getView(position: Int, childCount: Int): View {
        if (position < childCount) {
            return getChildAt(position)
        }
        var view: View? = null;
        var index = 0;
        val size = tempViews.size()
        while (index < size) {
            val oldView = tempViews.valueAt(index)
            // Only detached ImageViews are reused; a non-ImageView from onCreateViewListener is
            // recorded but never picked up again.
            if (oldView is ImageView && oldView.parent == null) {
                view = oldView
                break
            }
            index++
        }

        if (view == null) {
            view = createImageView()
            // The position is looked up at click time, so the listener gets the view's current
            // index and the current _datas.
            view.onClick {
                val datas = _datas;
                if (view != null && datas != null) {
                    onViewClickListener?.invoke(view, datas, indexOfChild(view))
                }
            }
        }
        // A view already in the pool is not appended twice; using the current size as the key
        // keeps keys unique because nothing here removes entries.
        if (tempViews.indexOfValue(view) < 0) {
            val count = tempViews.size();
            tempViews.append(count, view)
        }
        // Views without an id get a generated one.
        if (view.id == View.NO_ID) {
            view.id = View.generateViewId();
        }
        return view
    }

    private fun createImageView(): View {
        var view: View? = null;
        // The custom factory takes precedence; a plain ImageView is created when it is unset or
        // returns null.
        view = onCreateViewListener?.invoke(context);
        if (view == null) {
            view = ImageView(context)
        }
        return view
    }
}
