/*
 * Extension functions load an image source into an ImageView through Glide, with an optional
 * circle-crop or rounded-corner transform. Each loader treats null and blank strings as a request
 * to clear the view, and returns null in that case. Any other source goes through execute. execute
 * builds a Drawable request, lets the caller's RequestBuilderBlock adjust it, and then calls into
 * on the view. The target Glide returns is handed back so callers can keep it or clear that load
 * later.
 */
package io.gitee.kotle.android.utils.glide

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target

/**
 * Cancels any pending Glide load for this view and frees its resources.
 */
fun ImageView.clearImageByGlide() {
    // The RequestManager here comes from the view's context, while the loaders below resolve
    // theirs from the view itself.
    Glide.with(context).clear(this)
}

/**
 * Loads [load] into this view; a null or blank string clears the view instead.
 *
 * @return ImageViewTarget<Drawable>?
 */
fun ImageView.setImageByGlide(
    load: Any?,
    requestManagerBlock: RequestBuilderBlock<Drawable> = { it }
): ImageViewTarget<Drawable>? {
    return Glide.with(this).let {
        // Only null and blank strings clear the view. Empty collections, a zero resource Int and
        // all other objects still go to Glide as models.
        when (load) {
            null -> {
                it.clear(this)
                null
            }

            is String -> {
                if (load.isBlank()) {
                    it.clear(this)
                    null
                } else {
                    // The caller's block gets the builder after asDrawable().load(load) and must
                    // return a builder. The default { it } leaves it unchanged, and whatever it
                    // returns is the builder into() runs on.
                    Glide.with(this).execute({
                        it.asDrawable().load(load)
                    }, { requestBuilder ->
                        requestManagerBlock(requestBuilder).into(this)
                    }) as? ImageViewTarget<Drawable>
                }
            }

            else -> {
                // Non-string models such as a Uri, File or resource Int take the same path. The
                // safe cast yields null if into returns a target that is not an ImageViewTarget,
                // so a null result does not always mean the view was cleared.
                Glide.with(this).execute({
                    it.asDrawable().load(load)
                }, { requestBuilder ->
                    requestManagerBlock(requestBuilder).into(this)
                }) as? ImageViewTarget<Drawable>
            }
        }
    }
}

/**
 * Same null and blank handling as setImageByGlide. A CircleCrop bitmap transform is applied before
 * the caller's block runs, so options the block adds are layered on top of the crop.
 */
fun ImageView.setImageCircleCropByGlide(
    load: Any?,
    requestManagerBlock: RequestBuilderBlock<Drawable> = { it }
): ImageViewTarget<Drawable>? {
    return Glide.with(this).let {
        when (load) {
            null -> {
                it.clear(this)
                null
            }

            is String -> {
                if (load.isBlank()) {
                    it.clear(this)
                    null
                } else {
                    Glide.with(this).execute({
                        it.asDrawable()
                            .load(load).apply(RequestOptions.bitmapTransform(CircleCrop()))
                    }, { requestBuilder ->
                        requestManagerBlock(requestBuilder).into(this)
                    }) as? ImageViewTarget<Drawable>
                }
            }

            else -> {
                Glide.with(this).execute({
                    it.asDrawable()
                        .load(load).apply(RequestOptions.bitmapTransform(CircleCrop()))
                }, { requestBuilder ->
                    requestManagerBlock(requestBuilder).into(this)
                }) as? ImageViewTarget<Drawable>
            }
        }
    }
}

/**
 * roundingRadius is passed straight to RoundedCorners as a pixel radius; for example, 16 rounds
 * each corner with a 16 px arc. The caller's block runs after this transform.
 */
fun ImageView.setImageRoundedCornersByGlide(
    load: Any?,
    roundingRadius: Int,
    requestManagerBlock: RequestBuilderBlock<Drawable> = { it }
): ImageViewTarget<Drawable>? {
    return Glide.with(this).let {
        when (load) {
            null -> {
                it.clear(this)
                null
            }

            is String -> {
                if (load.isBlank()) {
                    it.clear(this)
                    null
                } else {
                    Glide.with(this).execute({
                        it.asDrawable()
                            .load(load)
                            .apply(
                                RequestOptions.bitmapTransform(
                                    RoundedCorners(roundingRadius)
                                )
                            )
                    }, { requestBuilder ->
                        requestManagerBlock(requestBuilder).into(this)
                    }) as? ImageViewTarget<Drawable>
                }
            }

            else -> {
                Glide.with(this).execute({
                    it.asDrawable()
                        .load(load)
                        .apply(
                            RequestOptions.bitmapTransform(
                                RoundedCorners(roundingRadius)
                            )
                        )
                }, { requestBuilder ->
                    requestManagerBlock(requestBuilder).into(this)
                }) as? ImageViewTarget<Drawable>
            }
        }
    }
}

/**
 * A function that takes a RequestBuilder and returns one, so callers can chain options such as a
 * placeholder or listener before the load starts.
 */
typealias RequestBuilderBlock<TranscodeType> = (RequestBuilder<TranscodeType>) -> RequestBuilder<TranscodeType>

/**
 * Runs two steps in order: the first picks the model and resource type from this manager, and the
 * second finishes the builder and returns its target. The loaders above pass load(...) and then
 * into(view).
 */
inline fun <TranscodeType, IntoTarget : Target<TranscodeType>> RequestManager.execute(
    requestManagerBlock: (RequestManager) -> RequestBuilder<TranscodeType>,
    requestBuilderBlock: (RequestBuilder<TranscodeType>) -> IntoTarget
): IntoTarget {
    return requestBuilderBlock(requestManagerBlock(this))
}
