/*
 * Adapts Glide's two-callback RequestListener to a single lambda. Success passes the resource with
 * a null exception. Failure passes null with the GlideException, which may itself be null.
 */
package io.gitee.kotle.android.utils.glide

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class SimpleGlideLoadListener<TranscodeType>(
    private val onResourceReady: (TranscodeType?, GlideException?) -> Unit,
) : RequestListener<TranscodeType> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<TranscodeType>,
        isFirstResource: Boolean,
    ): Boolean {
        onResourceReady(null, e)
        // Returning false lets Glide still run its own failure handling on the target, such as
        // showing an error drawable.
        return false
    }

    override fun onResourceReady(
        resource: TranscodeType & Any,
        model: Any,
        target: Target<TranscodeType>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        onResourceReady(resource, null)
        // Returning false here likewise lets Glide deliver the resource to the target as usual.
        return false
    }
}
