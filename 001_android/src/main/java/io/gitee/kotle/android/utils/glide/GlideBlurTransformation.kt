package io.gitee.kotle.android.utils.glide

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.google.android.renderscript.Toolkit
import io.gitee.kotle.android.utils.BlurTransformation
import java.security.MessageDigest

/**
 * Glide的模糊转换器，参数来自[BlurTransformation]（直接使用时为其默认值），缓存key为[cacheKey]
 */
open class GlideBlurTransformation : BitmapTransformation() {

    open val cacheKey: String
        get() = GlideBlurTransformation::class.java.name

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val blur = this as? BlurTransformation ?: BlurTransformation()
        return Toolkit.blur(toTransform, blur.radius, blur.restriction)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKey.toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is GlideBlurTransformation && other.cacheKey == cacheKey

    override fun hashCode(): Int = cacheKey.hashCode()
}
