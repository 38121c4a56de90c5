/*
 * Checks the screen-adaptation and window helpers. One test builds MvvmActivity subclasses with
 * the global adaptation flag off and then on, and another calls ScreenAdaptation directly. The
 * rest apply the status-bar, cutout, full-screen and IME helpers to a plain AppCompatActivity.
 * They read the results back through WindowCompat and the window attributes.
 */
package io.gitee.kotle.android.utils

import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import io.gitee.kotle.android.BaseLibraryConfig
import io.gitee.kotle.android.mvvm.MvvmActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.math.max
import kotlin.math.min

/**
 * An MvvmActivity with no content view that keeps the default adaptation choice.
 */
class AdaptedActivity : MvvmActivity() {
    override fun onMvvmCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = null
}

class OptedOutActivity : MvvmActivity() {
    override fun onMvvmCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = null
    /**
     * Declines adaptation, so its density must stay at the system value even with the global flag
     * on.
     */
    override fun isNeedScreenAdaptation() = false
}

@RunWith(RobolectricTestRunner::class)
class WindowTest {
    /**
     * JUnit makes a new test instance per test, so each test lazily gets its own activity.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    @Test
    fun mvvmActivityDensityFollowsTheUiWidthOnlyWhenEnabled() {
        val system = Resources.getSystem().displayMetrics.density
        val plain = Robolectric.buildActivity(AdaptedActivity::class.java).setup().get()
        // With the global flag at its default, an MvvmActivity keeps the system density.
        assertEquals(system, plain.resources.displayMetrics.density)
        // The flag is global, so it is reset in finally to leave other tests on the default.
        BaseLibraryConfig.enableScreenAdaptation = true
        try {
            val adapted = Robolectric.buildActivity(AdaptedActivity::class.java).setup().get()
            val metrics = adapted.resources.displayMetrics
            // Density becomes the short side in pixels over 360. A 1080-pixel short side would
            // give 3.0, densityDpi 160 × 3.0 = 480, and a scaledDensity equal to density.
            assertEquals(min(metrics.widthPixels, metrics.heightPixels) / 360f, metrics.density)
            assertEquals((DisplayMetrics.DENSITY_DEFAULT * metrics.density).toInt(), metrics.densityDpi)
            assertEquals(metrics.density, metrics.scaledDensity)
            val optedOut = Robolectric.buildActivity(OptedOutActivity::class.java).setup().get()
            assertEquals(system, optedOut.resources.displayMetrics.density)
            assertEquals(Resources.getSystem().displayMetrics.densityDpi, optedOut.resources.displayMetrics.densityDpi)
        } finally {
            BaseLibraryConfig.enableScreenAdaptation = false
        }
    }

    @Test
    fun adaptationByHeightScalesFontsByTheFactor() {
        val metrics = activity.resources.displayMetrics
        // Adapts by the long side against a 640 dp design, with fonts scaled by 2.
        val byHeight = ScreenAdaptation(screenAdaptationByWidth = false, screenAdaptationUiDp = 640, scaledDensityScaleFactor = 2f)
        byHeight.setCustomDensity(activity, true)
        // A 1920-pixel long side would give a density of 1920 / 640 = 3.0.
        assertEquals(max(metrics.widthPixels, metrics.heightPixels) / 640f, metrics.density)
        byHeight.setCustomDensity(activity, true)
        // The font check follows a second call with the same settings and allows an error of 0.01.
        assertEquals(2 * metrics.density, metrics.scaledDensity, 0.01f)
    }

    @Test
    fun transparentStatusBarDrawsUnderTheBarsAndReportsTheirHeights() {
        var heights: Pair<Int, Int>? = null
        // The callback receives the insets with the status and navigation bar heights, and hands
        // the insets back unchanged.
        activity.transparentStatusBar(isBlackStatusBarTextColor = true) { insets, status, navigation ->
            heights = status to navigation
            insets
        }
        val window = activity.window
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        assertEquals(Color.TRANSPARENT, window.statusBarColor)
        assertTrue(controller.isAppearanceLightStatusBars)
        // Dispatches made-up insets, a 24 px status bar on top and a 48 px navigation bar below,
        // which must reach the callback as 24 to 48.
        ViewCompat.dispatchApplyWindowInsets(window.decorView, WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 24, 0, 0))
            .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48))
            .build())
        assertEquals(24 to 48, heights)

        activity.isSystemBarBlackTextColor(isBlackNavigationBarTextColor = true)
        assertTrue(controller.isAppearanceLightStatusBars && controller.isAppearanceLightNavigationBars)
        // Passing false for the status bar turns off only the light status appearance; the
        // navigation bar stays light.
        activity.isSystemBarBlackTextColor(false)
        assertFalse(controller.isAppearanceLightStatusBars)
        assertTrue(controller.isAppearanceLightNavigationBars)

        // Full screen with cutout edges lets content into the short-edge cutout, and hidden bars
        // reappear only briefly on a swipe. Leaving full screen restores the default cutout mode.
        activity.fullScreen(true, enableCutoutEdges = true)
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.attributes.layoutInDisplayCutoutMode)
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.systemBarsBehavior)
        activity.fullScreen(false)
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT, window.attributes.layoutInDisplayCutoutMode)
    }

    @Test
    fun imeRequestsFocusForTheEditTextAndReportsItsVisibility() {
        val edit = EditText(activity)
        activity.setContentView(edit)
        activity.showIme(edit)
        // showIme makes the field focusable in touch mode and gives it focus.
        assertTrue(edit.isFocusableInTouchMode && edit.hasFocus())
        activity.hideIme()
        assertEquals(false, activity.imeVisible())
        // imeVisible gives false for the activity after hiding, and null for a new EditText that
        // is in no window.
        assertEquals(null, EditText(activity).imeVisible())
    }
}
