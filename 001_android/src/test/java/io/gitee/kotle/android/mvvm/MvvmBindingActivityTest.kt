/*
 * Tests MvvmBindingActivity. It checks that the binding's layout becomes the content, that
 * BaseGlobalConst.app is the running Application, that screen adaptation rewrites density only
 * when enabled, and that a saved locale applies only with autoUpdateLocal. The flags and the saved
 * locale are global state shared by every activity.
 */
package io.gitee.kotle.android.mvvm

import android.util.DisplayMetrics
import android.widget.TextView
import io.gitee.kotle.android.BaseGlobalConst
import io.gitee.kotle.android.BaseLibraryConfig
import io.gitee.kotle.android.R
import io.gitee.kotle.android.databinding.TestMvvmActivityBinding
import io.gitee.kotle.android.mvvm.binding.MvvmBindingActivity
import io.gitee.kotle.android.utils.updateLocal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

/**
 * No body: the binding type argument alone decides the layout.
 */
class TestMvvmActivity : MvvmBindingActivity<TestMvvmActivityBinding>()

@RunWith(RobolectricTestRunner::class)
class MvvmBindingActivityTest {
    @After
    fun reset() {
        BaseLibraryConfig.enableScreenAdaptation = false
        BaseLibraryConfig.autoUpdateLocal = false
        BaseGlobalConst.app.updateLocal("")
    }

    @Test
    fun launchedActivityShowsItsBindingLayout() {
        val activity = Robolectric.buildActivity(TestMvvmActivity::class.java).setup().get()
        val title = activity.findViewById<TextView>(R.id.mvvmTitle)
        assertEquals("mvvm screen", title.text)
        // The same TextView is reachable through the binding, so mBinding is the inflated content
        // and not a separate copy.
        assertSame(activity.mBinding.mvvmTitle, title)
        assertSame(RuntimeEnvironment.getApplication(), BaseGlobalConst.app)
        assertSame(activity.application, BaseGlobalConst.app)
    }

    @Test
    fun screenAdaptationFollowsConfig() {
        val app = BaseGlobalConst.app.resources.displayMetrics
        val appDensity = app.density
        // The expected density is the shorter screen side in pixels divided by
        // screenAdaptationUiDp. For example, a 480-pixel side with a 360 dp design gives 1.333.
        val expected = minOf(app.widthPixels, app.heightPixels) / BaseLibraryConfig.screenAdaptationUiDp.toFloat()
        // Guards the test itself: if the two densities matched, adapted and plain activities could
        // not be told apart.
        assertNotEquals(appDensity, expected)
        val plain = Robolectric.buildActivity(TestMvvmActivity::class.java).setup().get()
        assertEquals(appDensity, plain.resources.displayMetrics.density)
        BaseLibraryConfig.enableScreenAdaptation = true
        val adapted = Robolectric.buildActivity(TestMvvmActivity::class.java).setup().get()
        assertEquals(expected, adapted.resources.displayMetrics.density)
        // densityDpi follows as DENSITY_DEFAULT (160) times the density, truncated to an int.
        assertEquals((DisplayMetrics.DENSITY_DEFAULT * expected).toInt(), adapted.resources.displayMetrics.densityDpi)
    }

    @Test
    fun savedLocaleAppliesOnlyWithAutoUpdateLocal() {
        // Saved before launch. The first activity, built with the flag off, must ignore it.
        BaseGlobalConst.app.updateLocal("fr-FR")
        val plain = Robolectric.buildActivity(TestMvvmActivity::class.java).setup().get()
        assertNotEquals(Locale.FRANCE, plain.resources.configuration.locales[0])
        BaseLibraryConfig.autoUpdateLocal = true
        val localized = Robolectric.buildActivity(TestMvvmActivity::class.java).setup().get()
        // locales[0] is the configuration's primary locale.
        assertEquals(Locale.FRANCE, localized.resources.configuration.locales[0])
    }
}
