/*
 * Checks how NineImageLayout sizes and places its image views, using real PNG files written to a
 * temporary folder and loaded through Coil. A single image is fitted into a box, sized either from
 * its loaded bitmap or from sizes given up front. Two or more images go into a three-column grid
 * with gaps of 4. Loading is asynchronous, so some checks poll until every child has a drawable
 * and a size, while others only idle.
 */
package io.gitee.kotle.android.widget

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.core.view.children
import io.gitee.kotle.android.databinding.TestWidgetNineBinding
import io.gitee.kotle.android.view.NineImageLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NineImageLayoutTest {

    /**
     * JUnit creates and deletes a fresh folder for each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val View.box get() = Rect(left, top, right, bottom)

    /** A PNG file of the given size, as an app's image list would name it. */
    private fun png(name: String, w: Int, h: Int): String {
        val file = folder.newFile("$name.png")
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // PNG is lossless, so the quality of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun showNine(): NineImageLayout {
        lateinit var b: TestWidgetNineBinding
        showInActivity { b = TestWidgetNineBinding.inflate(LayoutInflater.from(it)); b.root }
        return b.nine
    }

    /**
     * Polls until the view has exactly count children, each with a drawable and a non-zero width.
     */
    private fun NineImageLayout.waitLoaded(count: Int) = waitUntil {
        childCount == count && children.all { (it as ImageView).drawable != null && it.width > 0 }
    }

    @Test
    fun oneFourAndNineImagesLoadedThroughCoil() {
        val nine = showNine()
        val squares = (0 until 9).map { png("square$it", 50, 50) }
        // one image of unknown size: loaded first, then fitted in a 240dp box
        nine.setDatas(listOf(png("wide", 400, 200)))
        nine.waitLoaded(1)
        // The 400 × 200 image fills the 240 box's width, giving 240 × 120.
        assertEquals(Rect(0, 0, 240, 120), nine.getChildAt(0).box)

        // a grid of 3 a line: side (300 - 2 * 4dp) / 3 = 97
        nine.setDatas(squares.take(4))
        nine.waitLoaded(4)
        // Two rows of 97 with one gap of 4 give 97 + 4 + 97 = 198, and the fourth image starts the
        // second row at 101.
        assertEquals(198, nine.height)
        assertEquals(Rect(0, 101, 97, 198), nine.getChildAt(3).box)
        nine.setDatas(squares)
        nine.waitLoaded(9)
        // The ninth image sits in the third row and third column: 2 × (97 + 4) = 202 to 299.
        assertEquals(Rect(202, 202, 299, 299), nine.getChildAt(8).box)

        // back to one image on the same view
        nine.setDatas(listOf(png("tall", 100, 300)))
        // The same view is reused, so the wait is on the new height. A 100 × 300 image fitted into
        // 240 becomes 80 × 240.
        waitUntil { nine.childCount == 1 && nine.getChildAt(0).height == 240 }
        assertEquals(Rect(0, 0, 80, 240), nine.getChildAt(0).box)
    }

    @Test
    fun knownSizesGridForOneClicksAndBindListener() {
        val nine = showNine()
        // known sizes: fitted in the given box without loading first, the same view reused
        nine.setDatas(listOf(png("wide", 400, 200)), 400, 200, 100, 100)
        idle()
        assertEquals(Rect(0, 0, 100, 50), nine.getChildAt(0).box)
        nine.setDatas(listOf(png("tall", 100, 300)), 100, 300, 100, 100)
        idle()
        // 100 × 300 gives a width of 100 / 3 = 33 after truncation.
        assertEquals(Rect(0, 0, 33, 100), nine.getChildAt(0).box)

        val clicks = ArrayList<Pair<Int, Int>>()
        nine.onViewClickListener = { _, datas, index -> clicks += datas.size to index }
        val bound = ArrayList<String>()
        nine.onBindViewListener = { _, _, url, index -> bound += "$index:${url.substringAfterLast('/')}" }
        nine.oneViewFreeLayout = false
        val images = listOf("a", "b", "c").map { png(it, 10, 10) }
        nine.setDatas(images.take(2))
        idle()
        // With oneViewFreeLayout off, two images take the first two 97 px grid cells.
        assertEquals(Rect(0, 0, 97, 97), nine.getChildAt(0).box)
        // one more image on the same line
        nine.setDatas(images)
        idle()
        assertEquals(Rect(202, 0, 299, 97), nine.getChildAt(2).box)
        nine.getChildAt(1).performClick()
        // The click listener gets the whole list, of size 3, and the clicked index 1.
        assertEquals(listOf(3 to 1), clicks)
        // Each setDatas binds every image again from index 0, so the second call repeats a and b
        // before c.
        assertEquals(listOf("0:a.png", "1:b.png", "0:a.png", "1:b.png", "2:c.png"), bound)

        // Null data removes every child.
        nine.setDatas(null)
        assertEquals(0, nine.childCount)
    }
}
