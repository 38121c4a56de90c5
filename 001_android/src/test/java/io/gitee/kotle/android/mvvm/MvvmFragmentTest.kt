/*
 * Tests MvvmFragment's view creation, its opt-in menu provider and its back-press callback inside
 * a plain AppCompatActivity. TestMvvmFragment opts in to both, while PlainMvvmFragment opts out of
 * both. host attaches the fragment synchronously with commitNow into android.R.id.content, so its
 * view exists when host returns. The last test checks that the menu and the back callback both
 * stop working once the fragment is removed.
 */
package io.gitee.kotle.android.mvvm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import io.gitee.kotle.android.mvvm.mvvminterface.MvvmViewType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenu

/**
 * Open so PlainMvvmFragment and the container tests can reuse it. backCount counts the back
 * presses its callback consumed.
 */
open class TestMvvmFragment : MvvmFragment() {
    var backCount = 0
    /**
     * Returning true makes the fragment add its onCreateMenu items to the host's options menu.
     */
    override val isNeedMenuProvider: Boolean
        get() = true

    override fun onMvvmCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = MvvmViewType.ViewInstanceType(TextView(inflater.context).apply { text = "fragment view" })

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menu.add("fragment item")
    }

    /**
     * backPressed builds the callback, and the block runs on each back press it takes.
     */
    override fun onBackPressed(): OnBackPressedCallback? = backPressed { backCount++ }
}

class PlainMvvmFragment : TestMvvmFragment() {
    override val isNeedMenuProvider: Boolean
        get() = false

    /**
     * Null registers no callback, so back press falls through to the activity's default, which
     * finishes it.
     */
    override fun onBackPressed() = null
}

@RunWith(RobolectricTestRunner::class)
class MvvmFragmentTest {
    private fun host(fragment: MvvmFragment): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment).commitNow()
        return activity
    }

    @Test
    fun fragmentShowsViewMenuAndTakesBackPress() {
        val fragment = TestMvvmFragment()
        val activity = host(fragment)
        assertEquals("fragment view", (fragment.requireView() as TextView).text)
        assertSame(fragment.view, activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        val menu = RoboMenu(activity)
        // onCreatePanelMenu asks the registered menu providers to fill the menu.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
        assertEquals("fragment item", menu.getItem(0).title)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, fragment.backCount)
        // The fragment's callback consumed the press, so the activity is not finishing.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun noMenuProviderNorCallbackUnlessAsked() {
        val activity = host(PlainMvvmFragment())
        val menu = RoboMenu(activity)
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
        assertEquals(0, menu.size())
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun callbacksEndWithTheFragmentView() {
        val fragment = TestMvvmFragment()
        val activity = host(fragment)
        // Removal destroys the fragment's view. The menu provider and back callback are expected
        // to go with it.
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        val menu = RoboMenu(activity)
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
        assertEquals(0, menu.size())
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, fragment.backCount)
        assertTrue(activity.isFinishing)
    }
}
