/*
 * Base activity that builds its content through IBaseMvvm hooks and applies library-wide settings.
 * onCreate asks onHandleCreateMvvmViewType for a root view, using the content frame as parent,
 * sets it as content if one comes back, then calls onViewCreatedFinish. Every getResources call
 * reapplies custom density, attachBaseContext can swap in a locale-updated context, and
 * configuration changes rerun the portrait check through a lazily created ScreenOrientationHelper.
 */
package io.gitee.kotle.android.mvvm

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import io.gitee.kotle.android.BaseLibraryConfig
import io.gitee.kotle.android.delegate.unsafeLazy
import io.gitee.kotle.android.mvvm.mvvminterface.IBaseMvvm
import io.gitee.kotle.android.mvvm.mvvminterface.ScreenOrientationHelper
import io.gitee.kotle.android.utils.ScreenAdaptationObj
import io.gitee.kotle.android.utils.updateLocal

abstract class MvvmActivity : AppCompatActivity(), IBaseMvvm {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = findViewById<ViewGroup>(android.R.id.content)
        onHandleCreateMvvmViewType(layoutInflater, rootView, savedInstanceState)?.let {
            // The view's own layoutParams are passed so those produced during inflation are kept.
            setContentView(it, it.layoutParams)
        }
        onViewCreatedFinish(this, savedInstanceState, resources)
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        try {
            super.setRequestedOrientation(requestedOrientation)
        } catch (e: Throwable) {
            if (BaseLibraryConfig.isDebug) {
                e.printStackTrace()
            }
        }
    }

    override fun getResources(): Resources {
        // Density is applied on each access, so the adaptation flags are read again every time
        // resources are fetched.
        return super.getResources().also { onScreenAdaptation(it) }
    }

    open fun onScreenAdaptation(resources: Resources) {
        ScreenAdaptationObj.setCustomDensity(
            resources, BaseLibraryConfig.enableScreenAdaptation && isNeedScreenAdaptation()
        )
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            if (BaseLibraryConfig.autoUpdateLocal) {
                newBase?.updateLocal()
            } else newBase
        )
    }

    /**
     * 子类可根据需要重新此方法
     */
    protected open fun isNeedScreenAdaptation(): Boolean = true

    private val screenOrientationHelper by unsafeLazy { ScreenOrientationHelper(this) }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rerun after every configuration change so the orientation check sees the new resources.
        checkScreenPortrait(resources)
    }

    final override fun checkScreenPortrait(resources: Resources) {
        screenOrientationHelper.checkScreenPortrait(resources)
    }

}
