package io.gitee.kotle.android.storage

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A 20x20 PNG in the cache folder: left half black, right half white. */
fun writeTestImage(): File {
    val bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
    for (x in 0 until 20) for (y in 0 until 20) bitmap.setPixel(x, y, if (x < 10) Color.BLACK else Color.WHITE)
    return File(RuntimeEnvironment.getApplication().cacheDir, "storage-test.png").also { file ->
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** A 20x20 ImageView shown in a started activity. */
fun shownImageView(): ImageView {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    return ImageView(activity).also { activity.setContentView(it, ViewGroup.LayoutParams(20, 20)) }
}

/** Runs the main looper until [done] (work finishing on other threads), at most 10 s. */
fun waitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
