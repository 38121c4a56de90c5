/*
 * Describes how an adapter maps items to holders: either by a holder class alone, or by a data
 * class plus a lambda that builds the holder. In both cases viewType defaults to -1.
 */
package io.gitee.kotle.android.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

@Suppress("unused")
sealed class RecyclerRegisterInfo(
    var viewType: Int = -1
) {
    class HolderClass<Data, Holder : RecyclerViewHolder<Data, *>>(
        var holderCls: Class<Holder>,
        viewType: Int = -1
    ) : RecyclerRegisterInfo(viewType)

    class HolderDataType<Data>(
        var dataClass: Class<Data>,
        viewType: Int = -1,
        var onCreateHolderListener: (
            inflater: LayoutInflater,
            parent: ViewGroup,
            viewType: Int
        ) -> RecyclerViewHolder<Data, *>
    ) : RecyclerRegisterInfo(viewType)
}
