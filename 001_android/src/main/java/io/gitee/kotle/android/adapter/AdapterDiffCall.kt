/*
 * DiffUtil.Callback over the two lists stored in old and new, which must be assigned before each
 * diff; the item and content checks go to the optional lambdas.
 */
package io.gitee.kotle.android.adapter

import androidx.recyclerview.widget.DiffUtil

/**
 * [RecyclerViewAdapter]的差分工具，对比[old]和[new]两个列表
 * @param areItemTheSame 是否为同一项，为null时使用`==`
 * @param areContentsTheSame 内容是否相同，为null时视为不同
 */
class AdapterDiffCall<Data>(
    private val areItemTheSame: ((old: Data, new: Data) -> Boolean)? = null,
    private val areContentsTheSame: ((old: Data, new: Data) -> Boolean)? = null
) : DiffUtil.Callback() {
    var old: List<Data> = emptyList()
    var new: List<Data> = emptyList()

    override fun getOldListSize(): Int = old.size

    override fun getNewListSize(): Int = new.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = old[oldItemPosition]
        val newItem = new[newItemPosition]
        // Without a lambda, identity is equals(), so an edited item counts as one removal plus one
        // insertion.
        return areItemTheSame?.invoke(oldItem, newItem) ?: (oldItem == newItem)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Without a lambda every matched pair reports a change, so rows whose content is unchanged
        // are rebound too.
        return areContentsTheSame?.invoke(old[oldItemPosition], new[newItemPosition]) ?: false
    }
}
