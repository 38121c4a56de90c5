/*
 * Tests lifecycle callback helpers, dialog showing, fragment transaction helpers, finishActivity
 * and ActivityResultHelper on a Robolectric AppCompatActivity. The controller is built but not
 * advanced, so each test picks when to create, start and resume. Listeners registered after create
 * therefore see the later events. idle() drains the main looper, so posted work such as showing a
 * dialog or a non-immediate commit has run before anything is asserted.
 */
package io.gitee.kotle.android.mvvm

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import io.gitee.kotle.android.iInterface.ILifecycleObserver
import io.gitee.kotle.android.utils.ActivityResultHelper
import io.gitee.kotle.android.utils.addDoOnDestroy
import io.gitee.kotle.android.utils.addDoOnPause
import io.gitee.kotle.android.utils.addDoOnResume
import io.gitee.kotle.android.utils.addDoOnStart
import io.gitee.kotle.android.utils.addLifecycleListener
import io.gitee.kotle.android.utils.commitFragment
import io.gitee.kotle.android.utils.commitFragmentNow
import io.gitee.kotle.android.utils.finishActivity
import io.gitee.kotle.android.utils.showDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Empty DialogFragment that gives showDialog a concrete type to instantiate.
 */
class TestDialogFragment : DialogFragment()

@RunWith(RobolectricTestRunner::class)
class FragmentHelpersTest {
    /**
     * Not set up here, because each test drives the lifecycle states itself.
     */
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    private val activity: AppCompatActivity get() = controller.get()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun dialogFragmentAndLifecycleHelpersWork() {
        val events = mutableListOf<String>()
        // Only created before registering, so the start and resume callbacks fire from
        // controller.start().resume() below.
        controller.create()
        activity.addDoOnStart { events.add("start") }
        activity.addDoOnResume { events.add("resume") }
        activity.addLifecycleListener(object : ILifecycleObserver {
            override fun onPause() { events.add("pause") }
        })
        // The block's receiver is compared with the activity, which is recorded as "pause owner
        // true".
        activity.addDoOnPause { events.add("pause owner ${this === activity}") }
        activity.addDoOnDestroy { events.add("destroy") }
        controller.start().resume()

        val ran = mutableListOf<TestDialogFragment>()
        // The block receives the dialog instance, and ran collects every instance delivered.
        val dialog = activity.showDialog<TestDialogFragment>(bundleOf("k" to 1)) { ran.add(it) }
        idle()
        assertTrue(dialog.dialog!!.isShowing)
        assertEquals(1, dialog.requireArguments().getInt("k"))
        // With uniqueTag = true, the second call returns the dialog already shown instead of a new
        // one and still runs the block on it. That is why ran holds the same dialog twice.
        assertSame(dialog, activity.showDialog<TestDialogFragment>(uniqueTag = true) { ran.add(it) }.also { idle() })
        assertEquals(listOf(dialog, dialog), ran)

        val fragment = Fragment()
        // A non-null result means the commit was accepted. The commit is asynchronous, so idle()
        // attaches the fragment before its child manager is used.
        assertNotNull(activity.commitFragment { add(fragment, "f") })
        idle()
        val child = Fragment()
        // On a fragment this goes through its child fragment manager and commits synchronously, so
        // findFragmentByTag finds the child immediately.
        fragment.commitFragmentNow { add(child, "child") }
        assertSame(child, fragment.childFragmentManager.findFragmentByTag("child"))
        // An exception thrown inside the transaction block comes back as null instead of
        // propagating.
        assertNull(activity.commitFragment { throw IllegalStateException("bad block") })

        // Called on a nested child fragment, it still finishes the host activity.
        child.finishActivity()
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        // Pause events reach observers in reverse order of registration, so the later addDoOnPause
        // entry comes before the observer's "pause". Nothing listens for stop.
        assertEquals(listOf("start", "resume", "pause owner true", "pause", "destroy"), events)
    }

    @Test
    fun activityResultHelperDeliversResult() {
        controller.create()
        // Attached as a lifecycle listener so the activity's lifecycle drives it. After destroy,
        // its resultLauncher is expected to be null.
        val helper = ActivityResultHelper(ActivityResultContracts.StartActivityForResult())
        activity.addLifecycleListener(helper)
        controller.start().resume()
        var result: ActivityResult? = null
        val intent = Intent(activity, AppCompatActivity::class.java)
        // The callback receives the ActivityResult of this one launch.
        helper.launch(intent) { result = it }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(intent.component, started.intent.component)
        // Feeds a result for the recorded request back into the activity, which routes it to the
        // launch callback.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("r", "done"))
        assertEquals(Activity.RESULT_OK, result!!.resultCode)
        assertEquals("done", result!!.data!!.getStringExtra("r"))

        controller.pause().stop().destroy()
        assertNull(helper.resultLauncher)
    }

    @Test
    fun observerForwardsOwnerEventsToPlainCallbacks() {
        val calls = mutableListOf<String>()
        // Overrides a mix of no-argument and owner-taking callbacks, to show which variant
        // receives each event.
        val observer = object : ILifecycleObserver {
            override fun onCreate() { calls.add("create") }
            override fun onStop() { calls.add("stop") }
            override fun onResume(owner: LifecycleOwner) { calls.add("resume owner") }
        }
        controller.setup()
        // Registered while already resumed, so the observer is first caught up with create, start
        // and resume. The pause and stop events then follow.
        activity.addLifecycleListener(observer)
        controller.pause().stop()
        assertEquals(Lifecycle.State.CREATED, activity.lifecycle.currentState)
        // The owner-taking override receives resume, while the no-argument onCreate and onStop
        // receive create and stop. Start and pause have no recording override.
        assertEquals(listOf("create", "resume owner", "stop"), calls)
    }
}
