/*
 * Blurs a bitmap for Coil, either whole or only the region given by restriction, using the
 * RenderScript Toolkit; the class also extends GlideBlurTransformation. Radius and restriction
 * together define its identity: they make up the cache key and drive equals and hashCode, so
 * instances with equal settings share cached results.
 */
package io.gitee.kotle.android.utils

import android.graphics.Bitmap

import androidx.annotation.IntRange

import coil.size.Size
import coil.transform.Transformation

import com.google.android.renderscript.Range2d
import com.google.android.renderscript.Toolkit

import io.gitee.kotle.android.utils.glide.GlideBlurTransformation

/**
 * 支持模糊图片的转换器
 *
 * @param radius 模糊半径，1～25，值越大越模糊
 * @param restriction 需要模糊的区域，null值为全图
 */
open class BlurTransformation @JvmOverloads constructor(
    @IntRange(from = 1, to = 25) val radius: Int = 10,
    val restriction: Range2d? = null
) : GlideBlurTransformation(), Transformation {

    /**
     * Uses the BlurTransformation class name rather than the runtime class, e.g. the defaults give
     * "io.gitee.kotle.android.utils.BlurTransformation-10-null".
     */
    override val cacheKey: String
        get() = BlurTransformation::class.java.name + '-' + radius + '-' + restriction

    override suspend fun transform(input: Bitmap, size: Size): Bitmap =
        Toolkit.blur(input, radius, restriction)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BlurTransformation) return false
        if (radius != other.radius) return false
        if (restriction != other.restriction) return false
        return true
    }

    override fun hashCode(): Int {
        var result = radius.hashCode()
        // A null restriction hashes as 0, consistent with equals treating two nulls as equal.
        result = 31 * result + (restriction?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "BlurTransformation(radius=$radius, sampling=$restriction)"
}
