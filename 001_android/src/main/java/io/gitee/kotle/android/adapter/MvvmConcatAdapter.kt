package io.gitee.kotle.android.adapter

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerViewConcatAdapter
 * 将多个Adapter合并为一个ConcatAdapter
 * */
fun recyclerViewConcatAdapter(
    vararg adapters: RecyclerView.Adapter<out RecyclerView.ViewHolder>,
    config: ConcatAdapter.Config = ConcatAdapter.Config.DEFAULT
): ConcatAdapter = ConcatAdapter(config, *adapters)
