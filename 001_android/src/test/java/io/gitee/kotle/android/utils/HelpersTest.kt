/*
 * Covers small utilities that share one pattern: a helper is called with ordinary, edge and null
 * inputs, and its return value or side effect is compared. Work that other threads post to the
 * main thread is only seen after `idle()` runs the main looper, and delayed posts need the shadow
 * clock advanced as well. The skin manager's `skinData` is watched with `observeForever`, so
 * updates from any thread reach the observer in order once the looper runs.
 */
package io.gitee.kotle.android.utils

import android.content.ContextWrapper
import android.graphics.Paint
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonParser
import io.gitee.kotle.android.BaseGlobalConst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun sortByGsonOrdersKeysAtEveryDepth() {
        // Objects nested inside arrays inside objects show that sorting recurses through arrays as
        // well.
        val json = """{"b":1,"a":{"d":[{"z":1,"y":[{"k":2,"j":3}]}],"c":"x"}}"""
        assertEquals(
            """{"a":{"c":"x","d":[{"y":[{"j":3,"k":2}],"z":1}]},"b":1}""",
            JsonParser.parseString(json.sortByGson()).toString()
        )
        // The comparator orders the keys, so `reverseOrder()` puts "b" before "a".
        assertEquals("""{"b":1,"a":2}""", JsonParser.parseString("""{"a":2,"b":1}""".sortByGson(reverseOrder())).toString())
        // Array elements keep their order; only object keys are sorted.
        assertEquals("[3,1]", JsonParser.parseString("[3,1]".sortByGson()).toString())
    }

    @Test
    fun validatorsAcceptAndRejectAsTheirPatternsSay() {
        assertTrue("13812345678".isTelPhoneNumber())
        assertTrue(TextView(BaseGlobalConst.app).apply { text = "19912345678" }.isTelPhoneNumber())
        // A non-digit, a second digit of 2, only ten digits and null are all rejected, while
        // second digits 3 and 9 pass.
        listOf("1|812345678", "12812345678", "1381234567", null).forEach { assertFalse(it.isTelPhoneNumber()) }
        assertTrue("阿依·古丽".isLegalName())
        // One middle dot between Chinese parts passes; two dots, Latin letters or a space fail.
        listOf("阿·依·古", "Tom", "张 三", null).forEach { assertFalse(it.isLegalName()) }
        // An 18-character id ending in lowercase x and a 15-digit id pass; 16 digits or a trailing
        // Y fail.
        assertTrue("11010519491231002x".isLegalId())
        assertTrue("110105491231002".isLegalId())
        listOf("1101051949123100", "11010519491231002Y", null).forEach { assertFalse(it.isLegalId()) }
    }

    @Test
    fun stringsToastsAndLineHeights() {
        // Items join with "," by default; a separator and a per-item transform can be given, and a
        // null list gives "".
        assertEquals("1,2,3", listOf(1, 2, 3).toStr())
        assertEquals("A|B", arrayOf("a", "b").toStr("|") { it.uppercase() })
        assertEquals("", (null as List<Int>?).toStr())
        // A blank string becomes null.
        assertNull(" ".ifNull())
        // The first letter after each separator is uppercased, and repeated spaces are kept;
        // `firstEnable = false` leaves the very first character unchanged.
        assertEquals("Ab  Cd", "ab  cd".firstCharUppercase())
        assertEquals("ab-Cd", "ab-cd".firstCharUppercase('-', firstEnable = false))

        "hi".toast()
        assertEquals("hi", ShadowToast.getTextOfLatestToast())
        // A toast made on a worker thread is posted to the main thread, so it appears only after
        // `idle()`.
        thread { "from a worker".toast() }.join()
        idle()
        assertEquals("from a worker", ShadowToast.getTextOfLatestToast())

        // The font metrics give a line height of 40 (ascent -30, descent 10). At 60 with TOP, the
        // extra 20 goes to the descent (-30, 30); with BOTTOM it goes to the ascent (-50, 10).
        // With no gravity, the extra 21 at height 61 splits 10 up and 11 down (-40, 21).
        for ((gravity, expected) in listOf(Gravity.TOP to (-30 to 30), Gravity.BOTTOM to (-50 to 10), null to (-40 to 21))) {
            // Built fresh on each pass because `chooseHeight` changes the metrics in place.
            val metrics = Paint.FontMetricsInt().apply { ascent = -30; descent = 10 }
            TextHeightSpan(if (gravity == null) 61 else 60, gravity).chooseHeight("x", 0, 1, 0, 0, metrics)
            assertEquals(expected, metrics.ascent to metrics.descent)
        }
    }

    @Test
    fun errorHelpersTurnThrowsIntoValues() {
        var finallies = 0
        // The catch block's -1 replaces the failed result, and the finally block runs once.
        assertEquals(-1, TryCatch<Int> { error("x") }.getCatch { -1 }.getFinally { finallies++ }.start())
        assertEquals(2, tryCatch { 2 })
        // Errors are caught too: a `StackOverflowError` yields null.
        assertNull(tryCatch<Int> { throw StackOverflowError() })
        // `ignoreError` returns what `errorBlock` makes of the exception, and runs its finally
        // block.
        assertEquals("e", ignoreError(errorBlock = { it.message }, finallyBlock = { finallies++ }) { error("e") })
        assertTrue(ignoreErrorBoolean { })
        assertFalse(ignoreErrorBoolean { throw Exception() })
        assertEquals(2, finallies)
        val runs = mutableListOf<Int>()
        // The block gets run indexes from 0 and stops at the first non-null result.
        assertEquals(2, loopBlock { runs += it; if (it == 2) it else null })
        assertEquals(listOf(0, 1, 2), runs)
        // If every run gives null up to `maxRunCount`, the result is null.
        assertNull(loopBlock(maxRunCount = 2) { null as Int? })
    }

    @Test
    fun threadAndActivityHelpers() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = TextView(activity).also { activity.setContentView(it) }
        val seen = mutableListOf<String>()
        thread { postMainHandler { seen += "posted ${isMainThread()}" } }.join()
        postMainHandler(100) { seen += "delayed" }
        // Posting from the main thread without a delay runs the block at once, so "at once" comes
        // first although it was posted later.
        postMainHandler { seen += "at once" }
        thread { view.runMainHandle { seen += "view ${isMainThread()}" } }.join()
        (null as TextView?).runMainHandle { seen += "never" }
        idle()
        // Advances the main clock 100 ms so the delayed post runs last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf("at once", "posted true", "view true", "delayed"), seen)

        // `getRealActivity` unwraps nested context wrappers down to the activity; the application
        // context gives null.
        assertSame(activity, ContextThemeWrapper(ContextWrapper(activity), 0).getRealActivity())
        assertNull(ContextWrapper(BaseGlobalConst.app).getRealActivity())
        assertFalse(isPadDevice)
    }

    @Test
    @Config(qualifiers = "xlarge")
    fun largeScreensArePads() = assertTrue(isPadDevice)

    private class Skin(val name: String) : BaseSkinManage.SkinPackage

    @Test
    fun updatedSkinsReachObservers() {
        val skins = object : BaseSkinManage<Skin>() {}
        val seen = mutableListOf<String>()
        assertNull(skins.currentSkin)
        // `observeForever` needs no lifecycle owner, so updates reach the observer straight away.
        skins.skinData.observeForever { seen += it.name }
        skins.updateSkin(Skin("dark"))
        // An update from a worker thread reaches the observer only after the looper runs, still
        // after "dark".
        thread { skins.updateSkin(Skin("light")) }.join()
        idle()
        assertEquals(listOf("dark", "light"), seen)
        assertEquals("light", skins.currentSkin?.name)
    }
}
