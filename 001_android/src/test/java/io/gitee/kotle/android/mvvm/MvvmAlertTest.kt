/*
 * Tests the MvvmBindingAlert dialog through a subclass typed to a test binding. The layout comes
 * from the binding, the content sits inside a larger window, and outside taps dismiss the alert
 * only when both cancel flags allow it. shown builds a fresh resumed activity for each alert, runs
 * the setup block before show, and idles the looper so the window is laid out. tap sends a down/up
 * pair to the DialogRootLayout that wraps the binding root.
 */
package io.gitee.kotle.android.mvvm

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import io.gitee.kotle.android.databinding.TestMvvmAlertBinding
import io.gitee.kotle.android.mvvm.binding.MvvmBindingAlert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * The type argument picks the binding class whose layout the alert inflates.
 */
class TestMvvmAlert(context: Context) : MvvmBindingAlert<TestMvvmAlertBinding>(context)

@RunWith(RobolectricTestRunner::class)
class MvvmAlertTest {
    private fun shown(block: TestMvvmAlert.() -> Unit = {}): TestMvvmAlert {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        return TestMvvmAlert(activity).apply { block(); show() }.also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun TestMvvmAlert.tap(x: Float, y: Float, downX: Float = x, downY: Float = y) {
        // The binding root is expected to sit directly inside a DialogRootLayout. The cast fails
        // otherwise.
        val root = mBinding.root.parent as DialogRootLayout
        val t = SystemClock.uptimeMillis()
        // Down and up positions can differ, so a gesture can start inside the content and end
        // outside it.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, downX, downY, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun alertShowsLayoutAndOutsideTapDismisses() {
        val alert = shown()
        assertTrue(alert.isShowing)
        assertEquals("mvvm alert", alert.mBinding.mvvmAlertText.text)
        // The root is 100 wide and offset from the left edge, so point (1, 1) lies outside the
        // content.
        assertTrue(alert.mBinding.root.width == 100 && alert.mBinding.root.left > 0)
        alert.tap(1f, 1f)
        assertFalse(alert.isShowing)
    }

    @Test
    fun tapInsideOrStartedInsideKeepsIt() {
        val alert = shown()
        val v = alert.mBinding.root
        val cx = (v.left + v.right) / 2f
        val cy = (v.top + v.bottom) / 2f
        alert.tap(cx, cy)
        // A gesture that starts at the centre and ends outside still counts as inside and does not
        // dismiss.
        alert.tap(1f, 1f, downX = cx, downY = cy)
        assertTrue(alert.isShowing)
    }

    @Test
    fun notCancelableOrNotOnTouchOutsideKeepsIt() {
        // Either flag turned off on its own keeps the alert open after an outside tap.
        val notCancelable = shown { setCancelable(false) }
        notCancelable.tap(1f, 1f)
        assertTrue(notCancelable.isShowing)
        val notOnTouchOutside = shown { setCanceledOnTouchOutside(false) }
        notOnTouchOutside.tap(1f, 1f)
        assertTrue(notOnTouchOutside.isShowing)
    }
}
