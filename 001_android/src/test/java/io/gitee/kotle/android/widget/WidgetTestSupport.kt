/*
 * Shared Robolectric helpers for the widget tests: they host a view in an activity, advance the
 * main looper, supply a minimal ViewPager2 adapter and record canvas draw calls. A test shows its
 * view with showInActivity, runs posted work with idle or waitUntil, then draws into a
 * RecordingCanvas and compares DrawCall values. Those comparisons rely on data class equality,
 * which includes RectF equality.
 */
package io.gitee.kotle.android.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** An app's screen showing [content] (posts run and layout happens once the looper idles). */
fun showInActivity(content: (AppCompatActivity) -> View): AppCompatActivity {
    // setup() moves the activity through create, start and resume, so the content is attached to a
    // resumed activity.
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.setContentView(content(activity))
    // Runs 50 ms of posted work, including layout, so callers get a laid-out view.
    idle()
    return activity
}

/** [count] empty full-size pages for a ViewPager2. */
class Pages(var count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each page is MATCH_PARENT (-1) in both directions, because ViewPager2 rejects pages that do
     * not fill it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, -1) }) {}
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    override fun getItemCount() = count
}

/**
 * Advances the paused main looper's clock by ms and runs every task that falls due in that time.
 */
fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * Up to 500 rounds of 10 ms of looper time plus 10 ms of real sleep, about 5 s of each, for work
 * finishing on other threads; fails the test if the condition never holds.
 */
fun waitUntil(condition: () -> Boolean) {
    repeat(500) {
        idle(10)
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not reached")
}

/** One draw call with the paint's state at the moment it was made. */
data class DrawCall(val what: String, val rect: RectF?, val color: Int, val xfermode: Boolean, val text: String? = null,
                    val angles: Pair<Float, Float>? = null)

/** A canvas that records the draw calls the views make on it. */
class RecordingCanvas : Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
    /**
     * Calls are kept in the order the view made them.
     */
    val calls = ArrayList<DrawCall>()
    var layers = 0

    override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) {
        // Copies the rect because the view may reuse and change the same RectF after the call; the
        // colour and xfermode are read at call time.
        calls += DrawCall("roundRect", RectF(rect), paint.color, paint.xfermode != null)
    }

    override fun drawArc(l: Float, t: Float, r: Float, b: Float, start: Float, sweep: Float, useCenter: Boolean, paint: Paint) {
        // Arcs are recorded with their start and sweep, and never with an xfermode flag.
        calls += DrawCall("arc", RectF(l, t, r, b), paint.color, false, angles = start to sweep)
    }

    override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
        // The text position is stored as an empty rect with left = right = x and top = bottom = y.
        calls += DrawCall("text", RectF(x, y, x, y), paint.color, false, text)
    }

    override fun saveLayer(bounds: RectF?, paint: Paint?): Int {
        // Counts the layer and still saves it on the real canvas, so the view's later restore
        // stays balanced.
        layers++
        return super.saveLayer(bounds, paint)
    }
}
