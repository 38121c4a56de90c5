/*
 * Robolectric tests for the fragment container launch helpers. Each test fires a helper from a
 * resumed caller activity and takes the Intent it queued from the caller's shadow. It then builds
 * the container activity from that Intent and inspects the one fragment it hosts. The tests cover
 * argument passing, every receiver form of the helpers (including null and detached receivers,
 * which must launch nothing), and keeping a single fragment across recreation.
 */
package io.gitee.kotle.android.mvvm

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import io.gitee.kotle.android.mvvm.binding.FragmentContainerActivity
import io.gitee.kotle.android.utils.startActivity
import io.gitee.kotle.android.utils.startFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Empty subclass, used only to check that the second type argument of start decides which activity
 * class the Intent targets.
 */
class TestContainerActivity : FragmentContainerActivity()

@RunWith(RobolectricTestRunner::class)
class FragmentContainerActivityTest {
    /**
     * Set up to the resumed state, so helpers can start activities from it. Its shadow queues
     * every started Intent in order, and each nextStartedActivity call pops one.
     */
    private val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Builds and sets up a container from the captured Intent. single() throws if the container
     * holds no fragment or more than one, so an extra or missing fragment fails here.
     */
    private fun shownFragment(intent: Intent) = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent)
        .setup().get().supportFragmentManager.fragments.single() as TestMvvmFragment

    @Test
    fun containerShowsFragmentWithArguments() {
        // The Bundle id 7 must arrive unchanged as the hosted fragment's arguments.
        FragmentContainerActivity<TestMvvmFragment>(caller, bundleOf("id" to 7))
        val intent = shadowOf(caller).nextStartedActivity
        val fragment = shownFragment(intent)
        assertEquals(7, fragment.requireArguments().getInt("id"))
        assertEquals("fragment view", (fragment.requireView() as android.widget.TextView).text)
    }

    @Test
    fun everyStartFormOpensTheContainer() {
        // The lambda receives the built Intent and does the launch itself, so routing it through
        // caller.startActivity puts it in the caller's shadow queue.
        FragmentContainerActivity.start<TestMvvmFragment, TestContainerActivity>(caller, bundleOf("id" to 1)) {
            caller.startActivity(it)
        }
        val sub = shadowOf(caller).nextStartedActivity
        assertEquals(TestContainerActivity::class.java.name, sub.component!!.className)
        assertEquals(1, shownFragment(sub).requireArguments().getInt("id"))

        caller.startFragment<TestMvvmFragment>(bundleOf("id" to 2))
        assertEquals(2, shownFragment(shadowOf(caller).nextStartedActivity).requireArguments().getInt("id"))

        val host = TestMvvmFragment()
        // commitNow attaches the host at once, so its view and activity exist before the fragment
        // and view receivers are used. Their launches land in the caller's queue because the host
        // lives in the caller.
        caller.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        FragmentContainerActivity<TestMvvmFragment>(host)
        // Launched without a Bundle, the fragment's arguments stay null rather than empty.
        assertNull(shownFragment(shadowOf(caller).nextStartedActivity).arguments)
        host.startFragment<TestMvvmFragment>(bundleOf("id" to 3))
        assertEquals(3, shownFragment(shadowOf(caller).nextStartedActivity).requireArguments().getInt("id"))
        host.requireView().startActivity<TestContainerActivity>()
        assertEquals(TestContainerActivity::class.java.name, shadowOf(caller).nextStartedActivity.component!!.className)

        (null as android.view.View?).startFragment<TestMvvmFragment>()
        (null as android.content.Context?).startFragment<TestMvvmFragment>()
        (null as androidx.fragment.app.Fragment?).startFragment<TestMvvmFragment>()
        // A fragment that was never attached has no activity. Like the null receivers above, it is
        // expected to start nothing.
        TestMvvmFragment().startFragment<TestMvvmFragment>()
        FragmentContainerActivity<TestMvvmFragment>(null as androidx.fragment.app.Fragment?)
        FragmentContainerActivity<TestMvvmFragment>(null as android.content.Context?)
        FragmentContainerActivity.start<TestMvvmFragment, TestContainerActivity>(null) { caller.startActivity(it) }
        (null as android.content.Context?).startActivity<TestContainerActivity>()
        // The queue is empty, so none of the null or detached calls queued an Intent.
        assertNull(shadowOf(caller).nextStartedActivity)
    }

    @Test
    fun recreatedContainerKeepsItsOneFragment() {
        FragmentContainerActivity<TestMvvmFragment>(caller, bundleOf("id" to 4))
        val controller = Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
        // recreate destroys and rebuilds the activity. The fragment must come back restored rather
        // than be added a second time, with its id 4 arguments kept.
        controller.recreate()
        val fragment = controller.get().supportFragmentManager.fragments.single() as TestMvvmFragment
        assertEquals(4, fragment.requireArguments().getInt("id"))
        assertEquals("fragment view", (fragment.requireView() as android.widget.TextView).text)
    }
}
