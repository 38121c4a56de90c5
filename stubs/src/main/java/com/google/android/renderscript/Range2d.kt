/*
 * Stand-in for Range2d of the RenderScript Intrinsics Replacement Toolkit, which is not served by a
 * package registry: the 2D range of pixels an operation is restricted to (start inclusive, end
 * exclusive).
 */
package com.google.android.renderscript

data class Range2d(
    val startX: Int,
    val endX: Int,
    val startY: Int,
    val endY: Int
)
