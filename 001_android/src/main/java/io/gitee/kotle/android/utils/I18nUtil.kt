/*
 * Saves a chosen language tag through a delegated key-value property and builds a Context whose
 * configuration uses that locale. Context.updateLocal defaults to the saved tag, stores the tag it
 * is given, copies the receiver's configuration, applies the locale to the copy and returns the
 * context created from it.
 */
package io.gitee.kotle.android.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import io.gitee.kotle.android.delegate.mmkvStorage
import java.util.Locale

private var kvCurrentLocalTag by mmkvStorage("kotle_android_currentSaveLocalTag", "")

/**
 * 获取保存的国际化的标签
 */
fun getCurrentLocalTag(): String? {
    // The default value is "", so a blank stored tag is reported as null, meaning no tag was
    // saved.
    return kvCurrentLocalTag.takeIf {
        it.isNotBlank()
    }
}

fun Context?.updateLocal(
    languageTag: String? = getCurrentLocalTag()
): Context? {
    //获取config
    if (languageTag == null) return this
    // A null tag or null receiver returns the receiver unchanged and saves nothing.
    val context = this ?: return this
    //设置当前的
    kvCurrentLocalTag = languageTag
    //更新
    val configuration = Configuration(context.resources.configuration)
    return context.createConfigurationContext(
        configuration.updateLocal(languageTag)
    )
}

@Suppress("DEPRECATION")
private fun Configuration.updateLocal(local: Locale): Configuration {
    // From API 24 the locale list is also replaced, so the chosen locale is the only entry.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        setLocale(local)
        setLocales(LocaleList(local))
    } else {
        setLocale(local)
    }
    return this
}

private fun Configuration.updateLocal(languageTag: String): Configuration {
    val locale = Locale.forLanguageTag(languageTag)
    return updateLocal(locale)
}
