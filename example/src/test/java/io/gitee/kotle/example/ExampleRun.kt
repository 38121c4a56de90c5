/*
 * Starts ExampleActivity through its full Robolectric lifecycle and prints the text of every
 * TextView under the content view, walking the tree depth first. It asserts nothing, so it fails
 * only if the screen cannot be created.
 */
package io.gitee.kotle.example

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Runs the example screen under Robolectric (the host) and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun showExampleScreen() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        println("ExampleActivity shows:")
        printTexts(activity.findViewById<View>(android.R.id.content))
    }

    private fun printTexts(view: View) {
        if (view is TextView) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
