/*
 * Checks the locale helpers. `updateLocal` on a context returns a context whose configuration uses
 * the given tag, and records that tag so `getCurrentLocalTag` returns it. Activities started
 * afterwards take the recorded tag only while `BaseLibraryConfig.autoUpdateLocal` is true;
 * otherwise they keep the runner's en-US default. The flag is global, so each test ends by
 * switching it off again.
 */
package io.gitee.kotle.android.storage

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import io.gitee.kotle.android.BaseLibraryConfig
import io.gitee.kotle.android.mvvm.MvvmActivity
import io.gitee.kotle.android.mvvm.mvvminterface.MvvmViewType
import io.gitee.kotle.android.utils.getCurrentLocalTag
import io.gitee.kotle.android.utils.updateLocal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class I18nTest {
    /**
     * Its view factory returns null, so the activity starts with no content; only its resources'
     * configuration is ever read.
     */
    class LocaleActivity : MvvmActivity() {
        override fun onMvvmCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): MvvmViewType? = null
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds and runs a fresh activity up to resumed on every call, so the result reflects the
     * flag's value at the moment of the call.
     */
    private fun activityLocale() =
        Robolectric.buildActivity(LocaleActivity::class.java).setup().get().resources.configuration.locales[0].toLanguageTag()

    @After
    fun reset() {
        BaseLibraryConfig.autoUpdateLocal = false
    }

    @Test
    fun chosenTagIsKeptAndStartsTheActivityInIt() {
        // The `!!` is needed because `updateLocal` returns a nullable context; a null receiver
        // gives null, as the second test shows.
        val localized = app.createConfigurationContext(app.resources.configuration).updateLocal("zh-CN")!!
        assertEquals("zh-CN", localized.resources.configuration.locales[0].toLanguageTag())
        assertEquals("zh-CN", getCurrentLocalTag())
        // A tag is recorded, but with the flag off a new activity still starts in en-US.
        assertEquals("en-US", activityLocale())
        BaseLibraryConfig.autoUpdateLocal = true
        assertEquals("zh-CN", activityLocale())
    }

    @Test
    fun withNothingChosenTheLocaleIsLeftAlone() {
        assertNull(getCurrentLocalTag())
        // With no tag recorded, `updateLocal` hands back the very same context rather than a new
        // one.
        assertSame(app, app.updateLocal())
        assertEquals("en-US", app.resources.configuration.locales[0].toLanguageTag())
        BaseLibraryConfig.autoUpdateLocal = true
        assertEquals("en-US", activityLocale())
        // A null receiver yields null, and, as the next line shows, "fr" is not recorded.
        assertNull((null as Context?).updateLocal("fr"))
        assertNull(getCurrentLocalTag())
    }
}
