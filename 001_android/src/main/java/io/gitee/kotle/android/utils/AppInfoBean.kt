/*
 * Holds an installed app's display name and icon as one value.
 */
package io.gitee.kotle.android.utils

import android.graphics.drawable.Drawable

data class AppInfoBean(val name: CharSequence, val icon: Drawable)
