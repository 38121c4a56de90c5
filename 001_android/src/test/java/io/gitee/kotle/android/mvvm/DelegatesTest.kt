/*
 * Tests the property delegates. mvvmBundle backs a fragment property with its arguments Bundle,
 * delegateTextView mirrors a TextView's text, and createViewModel scopes a ViewModel to its
 * activity. unsafeLazy runs its initializer once, and mmkvStorage persists values by key across
 * holder instances.
 */
package io.gitee.kotle.android.mvvm

import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import io.gitee.kotle.android.delegate.createViewModel
import io.gitee.kotle.android.delegate.delegateTextView
import io.gitee.kotle.android.delegate.mmkvStorage
import io.gitee.kotle.android.delegate.mvvmBundle
import io.gitee.kotle.android.delegate.unsafeLazy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

class BundleFragment : Fragment() {
    /**
     * Read and written under the given key in the fragment's arguments, returning the default
     * while the key is absent.
     */
    var name: String? by mvvmBundle("KEY_NAME", null)
    var count by mvvmBundle("KEY_COUNT", 3)
}

class CountViewModel : ViewModel()

class KvHolder {
    /**
     * Keys point to shared storage, so a new KvHolder reads what another one wrote.
     */
    var token: String? by mmkvStorage("mvvm_test_token", null)
    var times by mmkvStorage("mvvm_test_times", 0)
}

@RunWith(RobolectricTestRunner::class)
class DelegatesTest {
    @Test
    fun delegatesReadAndWriteTheirStore() {
        val fragment = BundleFragment()
        fragment.name = "kotle"
        // A new fragment had no arguments, so the setter must create the Bundle before storing the
        // value.
        assertEquals("kotle", fragment.requireArguments().getString("KEY_NAME"))
        assertEquals("kotle", fragment.name)

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val textView = TextView(activity)
        var title by delegateTextView { textView }
        title = "hello"
        assertEquals("hello", textView.text.toString())
        textView.text = "changed"
        // Reads go to the view, so changes made directly on the view show through.
        assertEquals("changed", title.toString())

        val viewModel = activity.createViewModel<CountViewModel>()
        assertSame(viewModel, activity.createViewModel(CountViewModel::class.java))
        // Another activity gets its own instance.
        assertNotSame(viewModel, Robolectric.buildActivity(ComponentActivity::class.java).setup().get().createViewModel<CountViewModel>())

        var created = 0
        val lazyValue by unsafeLazy { ++created }
        assertEquals(1, lazyValue)
        assertEquals(1, lazyValue)
        assertEquals(1, created)

        KvHolder().apply { token = "t1"; times = 5 }
        assertEquals("t1", KvHolder().token)
        assertEquals(5, KvHolder().times)
    }

    @Test
    fun bundleDelegateDefaultsAndKeepsOtherArguments() {
        val fragment = BundleFragment()
        assertNull(fragment.name)
        assertEquals(3, fragment.count)
        fragment.count = 9
        fragment.name = "a"
        fragment.name = null
        assertNull(fragment.name)
        assertEquals(9, fragment.count)
        // Setting name to null left the count entry in the same Bundle untouched.
        assertEquals(9, fragment.requireArguments().getInt("KEY_COUNT"))
    }
}
