/*
 * Glide bitmap transformation that blurs with the RenderScript Toolkit and keys the disk cache by
 * a string the subclass supplies.
 */
package io.gitee.kotle.android.utils.glide

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.google.android.renderscript.Toolkit
import io.gitee.kotle.android.utils.BlurTransformation
import java.security.MessageDigest

/**
 * Glide的模糊转换器，参数来自[BlurTransformation]，缓存key为[cacheKey]
 */
abstract class GlideBlurTransformation : BitmapTransformation() {

    abstract val cacheKey: String

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Subclasses must also implement BlurTransformation, or this cast throws
        // ClassCastException.
        val blur = this as BlurTransformation
        return Toolkit.blur(toTransform, blur.radius, blur.restriction)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Instances with equal cacheKey produce the same disk cache key, so differing blur
        // settings need differing keys to be cached apart.
        messageDigest.update(cacheKey.toByteArray(Key.CHARSET))
    }
}
