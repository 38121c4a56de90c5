/*
 * Publishes, updates or removes the app's dynamic launcher shortcuts from ShortcutBean lists, and
 * queries installed apps through the package manager. Each shortcut function first passes its list
 * through initShortsCut, which builds at most the per-activity limit of shortcuts. If that yields
 * nothing, the platform call is skipped.
 */
package io.gitee.kotle.android.utils

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import io.gitee.kotle.android.BaseGlobalConst

/**
 * Replaces the whole set of dynamic shortcuts with the built ones.
 */
fun setShortsCuts(shortcutInfo: List<ShortcutBean>) {
    val results = initShortsCut(shortcutInfo)
    if (results.isNotEmpty()) {
        ShortcutManagerCompat.setDynamicShortcuts(BaseGlobalConst.app, results)
    }
}

/**
 * The built list only gates the call; the ids removed come from every input bean, including any
 * beyond the per-activity limit.
 */
fun removeShortcuts(shortcutInfo: List<ShortcutBean>) {
    val results = initShortsCut(shortcutInfo)
    if (results.isNotEmpty()) {
        ShortcutManagerCompat.removeDynamicShortcuts(BaseGlobalConst.app, shortcutInfo.map { it.id })
    }
}

fun updateShortcuts(shortcutInfo: List<ShortcutBean>) {
    val results = initShortsCut(shortcutInfo)
    if (results.isNotEmpty()) {
        ShortcutManagerCompat.updateShortcuts(BaseGlobalConst.app, results)
    }
}


/**
 * Builds shortcut infos, limited to the maximum count allowed per activity.
 */
private fun initShortsCut(shortcutInfo: List<ShortcutBean>) : List<ShortcutInfoCompat>{
    val maxCount = ShortcutManagerCompat.getMaxShortcutCountPerActivity(BaseGlobalConst.app)
    val dynamicShortcuts: MutableList<ShortcutInfoCompat> = ArrayList()
    // Only the leading beans are kept: with 6 beans and a limit of 4, beans 0 to 3 are built and
    // the last two are dropped.
    val min = Math.min(shortcutInfo.size, maxCount)
    for (i in 0 until min) {
        val bean = shortcutInfo[i]
        val infoBuild = ShortcutInfoCompat.Builder(BaseGlobalConst.app, bean.id)
        .setShortLabel(bean.shortTitle)
        .setLongLabel(bean.longTitle)
        .setDisabledMessage(bean.disableTitle)
        .setIcon(IconCompat.createWithResource(BaseGlobalConst.app, bean.icon))
        // Without jumpCls no intent is set here, so the bean's block must supply one.
        if (bean.jumpCls != null) {
            val intent = Intent(BaseGlobalConst.app, bean.jumpCls)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = "android.intent.action.VIEW"
            infoBuild.setIntent(intent)
        }
        // The caller's hook runs after the default intent is set, so it can override any builder
        // setting before build.
        bean.block?.invoke(infoBuild)

        dynamicShortcuts.add(infoBuild.build())
    }
    return dynamicShortcuts
}


@SuppressLint("QueryPermissionsNeeded")
fun getAllInstallAppInfo(): List<AppInfoBean> {
    val pm = BaseGlobalConst.app.packageManager
    // The package-matching flag is chosen by platform level, with API 24 as the switch point.
    val packages = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        pm.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES)
    } else {
        pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)
    }
    return packages.mapNotNull {
        // Packages without application info are skipped rather than failing.
        val applicationInfo = it.applicationInfo ?: return@mapNotNull null
        val appName = applicationInfo.loadLabel(pm)
        val icon = applicationInfo.loadIcon(pm)
        AppInfoBean(appName, icon)
    }
}

/**
 * A null package name gives false, and an installed package that has no launch intent also counts
 * as not installed.
 */
fun String?.isAppInstalled(): Boolean {
    return if (this == null) false else
        BaseGlobalConst.app.packageManager?.getLaunchIntentForPackage(this) != null
}
