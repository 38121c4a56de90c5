/*
 * Holds one app shortcut's data: id, optional target class, three titles, a drawable icon and an
 * optional ShortcutInfoCompat.Builder block.
 */
package io.gitee.kotle.android.utils

import androidx.annotation.DrawableRes
import androidx.core.content.pm.ShortcutInfoCompat

data class ShortcutBean(
        val id: String,
        val jumpCls: Class<*>?,
        val shortTitle: String,
        val longTitle: String,
        val disableTitle: String,
        @DrawableRes val icon: Int,
        val block: (ShortcutInfoCompat.Builder.() -> Unit)?,
)
