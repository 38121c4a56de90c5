/*
 * Tests MvvmPopupWindow with a view built in onMvvmCreateView. Both showAsDropDown and
 * showAtLocation display it, and the view uses the anchor's activity as its context. A new content
 * view is created for each show after a dismiss. The activity and anchor are created per test
 * instance.
 */
package io.gitee.kotle.android.mvvm

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.gitee.kotle.android.mvvm.mvvminterface.MvvmViewType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Supplies a ready TextView instead of a layout.
 */
class TestMvvmPopup : MvvmPopupWindow() {
    override fun onMvvmCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = MvvmViewType.ViewInstanceType(TextView(inflater.context).apply { text = "popup view" })
}

@RunWith(RobolectricTestRunner::class)
class MvvmPopupWindowTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val anchor = TextView(activity).also { activity.setContentView(it) }

    @Test
    fun popupShowsItsViewAtAnchorAndAtLocation() {
        val popup = TestMvvmPopup()
        popup.showAsDropDown(anchor)
        assertTrue(popup.isShowing)
        val first = popup.contentView as TextView
        assertEquals("popup view", first.text)
        // The popup takes its context from the anchor, so the content view belongs to the
        // activity.
        assertSame(activity, first.context)
        popup.dismiss()
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0)
        // showAtLocation leaves the popup outside-touchable and focusable.
        assertTrue(popup.isShowing && popup.isOutsideTouchable && popup.isFocusable)
        // Showing again after dismiss built a new view rather than reusing the first.
        assertNotSame(first, popup.contentView)
    }

    /**
     * A null anchor is expected to fail with NullPointerException.
     */
    @Test(expected = NullPointerException::class)
    fun nullAnchorIsRejected() {
        TestMvvmPopup().showAsDropDown(null)
    }
}
