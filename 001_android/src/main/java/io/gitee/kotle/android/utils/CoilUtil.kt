/*
 * Helpers that load images with Coil, either into an ImageView in the background or as a suspended
 * download returning a Drawable.
 */
package io.gitee.kotle.android.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import coil.ImageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import coil.util.CoilUtils
import io.gitee.kotle.android.BaseGlobalConst

inline fun ImageView.setImageByCoil(
    data: Any?,
    imageLoader: ImageLoader = BaseGlobalConst.coilImageLoader,
    builder: (ImageRequest.Builder)->Unit = {},
): Disposable {
    val request = ImageRequest.Builder(context)
        .data(data)
        .target(this)
        .also(builder)
        .build()
    // Returns at once; the Disposable can cancel the load.
    return imageLoader.enqueue(request)
}

fun ImageView.clearImageByCoil() {
    // Cancels the load still attached to this view.
    CoilUtils.dispose(this)
}

suspend inline fun String.downloadAsDrawableByCoil(
    imageLoader: ImageLoader = BaseGlobalConst.coilImageLoader,
    builder: ImageRequest.Builder.()->Unit = {},
): Drawable? {
    // The app context is used because no view exists, and with no target the image is read from
    // the result.
    val request = ImageRequest.Builder(BaseGlobalConst.app)
        .data(this)
        .apply(builder)
        .build()
    // Null when the request fails.
    return imageLoader.execute(request).drawable
}
