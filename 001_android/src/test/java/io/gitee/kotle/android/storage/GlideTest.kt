/*
 * Tests the Glide helpers. setImageByGlide takes a request customiser, the circle and
 * rounded-corner helpers crop the image, and a null or blank source clears the view.
 * clearImageByGlide empties the view, and execute builds and runs a request whose failure reaches
 * SimpleGlideLoadListener.
 */
package io.gitee.kotle.android.storage

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.ImageViewTarget
import io.gitee.kotle.android.utils.glide.SimpleGlideLoadListener
import io.gitee.kotle.android.utils.glide.clearImageByGlide
import io.gitee.kotle.android.utils.glide.execute
import io.gitee.kotle.android.utils.glide.setImageByGlide
import io.gitee.kotle.android.utils.glide.setImageCircleCropByGlide
import io.gitee.kotle.android.utils.glide.setImageRoundedCornersByGlide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GlideTest {
    private val file = writeTestImage()

    private fun ImageView.bitmap(): Bitmap {
        // Glide loads asynchronously, so this waits until a drawable is set.
        waitMain { drawable != null }
        return (drawable as BitmapDrawable).bitmap
    }

    @Test
    fun setImageByGlideShowsTheFileAndTellsTheListener() {
        val view = shownImageView()
        var ready: Drawable? = null
        // The block receives the request builder. SimpleGlideLoadListener's callback gets the
        // resource on success and the exception on failure. The returned target wraps this view.
        val target = view.setImageByGlide(file) { it.listener(SimpleGlideLoadListener { resource, _ -> ready = resource }) }
        assertSame(view, target!!.view)
        val bitmap = view.bitmap()
        assertSame(view.drawable, ready)
        assertEquals(20, bitmap.width)
        // Opaque black at x = 2 and opaque white at x = 17 show the image's two halves arrived
        // uncropped.
        assertEquals(0xFF000000.toInt(), bitmap.getPixel(2, 10))
        assertEquals(0xFFFFFFFF.toInt(), bitmap.getPixel(17, 10))
    }

    @Test
    fun circleAndRoundedCornersCutTheCorners() {
        val circle = shownImageView()
        circle.setImageCircleCropByGlide(file)
        // After the crop the corner pixel is fully transparent (0).
        assertEquals(0, circle.bitmap().getPixel(0, 0))
        val rounded = shownImageView()
        rounded.setImageRoundedCornersByGlide(file.path, 8)
        assertEquals(0, rounded.bitmap().getPixel(0, 0))
    }

    @Test
    fun nullBlankClearAndFailure() {
        val view = shownImageView()
        view.setImageByGlide(file)
        view.bitmap()
        // A null source returns no target and clears the image already shown.
        assertNull(view.setImageCircleCropByGlide(null))
        assertNull(view.drawable)
        view.setImageByGlide(file)
        view.bitmap()
        // A blank string is handled like null: no target and a cleared view.
        assertNull(view.setImageRoundedCornersByGlide(" ", 4))
        assertNull(view.drawable)
        view.setImageByGlide(file)
        view.bitmap()
        view.clearImageByGlide()
        assertNull(view.drawable)
        var failure: GlideException? = null
        var resource: Drawable? = null
        // The first lambda builds the request from the RequestManager, and the second finishes it
        // into a target. into returns a ViewTarget, so it is cast to ImageViewTarget.
        val target: ImageViewTarget<Drawable> = Glide.with(view).execute({ it.asDrawable().load(File(file.parent, "none.png")) }) {
            it.listener(SimpleGlideLoadListener { r, e -> resource = r; failure = e }).into(view) as ImageViewTarget<Drawable>
        }
        // On failure the listener gets a non-null exception and a null resource.
        waitMain { failure != null }
        assertNull(resource)
        // The target still holds its request after the failed load.
        assertNotNull(target.request)
    }
}
