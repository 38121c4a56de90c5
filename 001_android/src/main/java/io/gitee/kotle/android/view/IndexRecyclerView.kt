/*
 * Turns a vertical list into a touch-driven index strip. Every touch event is consumed and mapped
 * to the item under the finger. onIndexListener fires once each time the finger reaches a
 * different item. lastHolder remembers the last holder reported and is cleared on each
 * ACTION_DOWN, so pressing the same item again reports it anew.
 */
package io.gitee.kotle.android.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.gitee.kotle.android.widget.BaseRecyclerView
import io.gitee.kotle.android.widget.BaseTextView

class IndexRecyclerView : BaseRecyclerView {

    constructor(context: Context) : super(context) {
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
        overScrollMode = OVER_SCROLL_NEVER
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
        overScrollMode = OVER_SCROLL_NEVER
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
        overScrollMode = OVER_SCROLL_NEVER
    }

    /**
     * Called with the holder under the finger, once per change of item during a gesture.
     */
    var onIndexListener: ((RecyclerView.ViewHolder) -> Unit)? = null
    /**
     * The holder last passed to onIndexListener; it is used to drop repeat reports while the
     * finger stays on one item.
     */
    private var lastHolder: RecyclerView.ViewHolder? = null

    /**
     * super.onTouchEvent is never called and true is always returned, so drags are turned into
     * index picks instead of the RecyclerView's own touch scrolling.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent?): Boolean {

        when (e?.action) {
            MotionEvent.ACTION_DOWN -> {//按下
                lastHolder = null
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {//抬起或取消
            }
        }
        // checkEvent runs for every action, including UP and CANCEL, so the point where the finger
        // lifts can also report a new item.
        checkEvent(e)

        return true
    }

    /**
     * onViewListener receives a new BaseTextView and the parent. It can configure and return that
     * view, return a different TextView, or return null to use the default view. Binding sets the
     * text of each item view, cast as a TextView, to datas[position].
     */
    fun setSimpleData(
        datas: List<String>,
        onViewListener: ((BaseTextView, ViewGroup) -> TextView?)? = null
    ) {
        this.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val textView = BaseTextView(parent.context)
                val view: TextView = onViewListener?.invoke(textView, parent) ?: textView
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = datas[position]
            }

            override fun getItemCount(): Int {
                return datas.size
            }
        }
    }

    private fun checkEvent(e: MotionEvent?) {
        fun checkX(f: Float): Float {
            var x = f
            // Clamps x to just inside the padding: with width 100 and paddingEnd 10, an x of 150
            // becomes 89. This lets a finger that drifts past an edge still hit the edge item.
            if (x <= paddingStart) x = paddingStart + 1f
            if (x >= width - paddingEnd) x = width - paddingEnd - 1f
            return x
        }

        fun checkY(f: Float): Float {
            var y = f
            // The same clamp on y: with height 500 and no padding, a y of 620 becomes 499, which
            // targets the lowest visible item.
            if (y <= paddingTop) y = paddingTop + 1f
            if (y >= height - paddingBottom) y = height - paddingBottom - 1f
            return y
        }

        when {
            e == null -> {
                //空事件
            }
            else -> {
                // This can be null in gaps between items or below the last item when the list is
                // shorter than the view.
                val view = findChildViewUnder(checkX(e.x), checkY(e.y))
                when {
                    view == null -> {
                        //无可操作的ViewHolder
                    }
                    else -> {
                        val holder = findContainingViewHolder(view)
                        when {
                            holder == null -> {
                                //无可操作的ViewHolder
                            }
                            // A finger staying on the same holder produces no further callbacks
                            // until it moves to another item or a new press begins.
                            lastHolder == holder -> {
                                //重复操作
                            }
                            else -> {
                                //有效操作
                                lastHolder = holder
                                onIndexListener?.invoke(holder)
                            }
                        }
                    }
                }
            }
        }
    }
}
