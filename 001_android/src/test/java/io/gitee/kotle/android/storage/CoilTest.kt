/*
 * Tests the Coil helpers. setImageByCoil shows the test image, downloadAsDrawableByCoil returns it
 * as a drawable, clearImageByCoil disposes an in-flight request, and a missing file downloads as
 * null.
 */
package io.gitee.kotle.android.storage

import android.graphics.drawable.BitmapDrawable
import io.gitee.kotle.android.utils.clearImageByCoil
import io.gitee.kotle.android.utils.downloadAsDrawableByCoil
import io.gitee.kotle.android.utils.setImageByCoil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CoilTest {
    private val file = writeTestImage()

    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    private fun download(path: String) = GlobalScope.async(Dispatchers.IO) { path.downloadAsDrawableByCoil() }
        .also { waitMain { it.isCompleted } }.getCompleted()

    @Test
    fun setImageByCoilAndDownloadLoadTheFile() {
        val view = shownImageView()
        view.setImageByCoil(file)
        waitMain { view.drawable != null }
        // An intrinsic width of 20 matches the test image.
        assertEquals(20, view.drawable.intrinsicWidth)
        val drawable = download(file.path) as BitmapDrawable
        assertEquals(20, drawable.bitmap.height)
    }

    @Test
    fun clearCancelsAndAMissingFileDownloadsNothing() {
        val view = shownImageView()
        val disposable = view.setImageByCoil(file)
        // Clearing right after the start disposes the request before it delivers, so the view
        // stays empty once the job ends.
        view.clearImageByCoil()
        assertTrue(disposable.isDisposed)
        waitMain { disposable.job.isCompleted }
        assertNull(view.drawable)
        // A missing file yields null rather than an exception.
        assertNull(download(File(file.parent, "none.png").path))
    }
}
