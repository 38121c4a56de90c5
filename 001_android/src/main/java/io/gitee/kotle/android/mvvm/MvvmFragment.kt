/*
 * Base fragment that builds its view through the shared MVVM hook. Once the view exists, it may
 * register itself as a menu provider and a back-press callback, both scoped to the view lifecycle,
 * and then signals that setup is finished. Title calls go to the host activity, and configuration
 * changes go to a lazily created orientation helper.
 */
package io.gitee.kotle.android.mvvm

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import io.gitee.kotle.android.delegate.unsafeLazy
import io.gitee.kotle.android.mvvm.mvvminterface.IBaseMvvm
import io.gitee.kotle.android.mvvm.mvvminterface.ScreenOrientationHelper
import io.gitee.kotle.android.utils.getAppCompatActivity

abstract class MvvmFragment : Fragment(), IBaseMvvm, MenuProvider {
    private val screenOrientationHelper by unsafeLazy { ScreenOrientationHelper(this) }

    /**
     * 默认不创建，如果遇到需要创建，则设置为true
     */
    open val isNeedMenuProvider: Boolean
        get() = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return onHandleCreateMvvmViewType(
            layoutInflater,
            container,
            savedInstanceState
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding the provider to viewLifecycleOwner removes its menu entries when the view is
        // destroyed, so a recreated view does not add them twice.
        if (isNeedMenuProvider) {
            getAppCompatActivity(this)
                .addMenuProvider(this, viewLifecycleOwner)
        }
        // Subclasses opt in by returning a callback from onBackPressed; it is active only while
        // the view lifecycle is at least started.
        onBackPressed()?.let {
            getAppCompatActivity(this)
                .onBackPressedDispatcher
                .addCallback(viewLifecycleOwner, it)
        }
        // Runs last, so subclass setup sees menu and back handling already registered.
        onViewCreatedFinish(this, savedInstanceState, this.resources)
    }

    open fun onBackPressed(): OnBackPressedCallback? = null

    /**
     * Builds an initially enabled callback that forwards each back press to listener, meant as
     * onBackPressed's return value.
     */
    inline fun backPressed(crossinline listener: () -> Unit): OnBackPressedCallback {
        return object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                listener()
            }
        }
    }

    open fun getTitle(): CharSequence? {
        return activity?.title
    }

    open fun setTitle(text: CharSequence) {
        activity?.title = text
    }

    open fun setTitle(text: Int) {
        activity?.setTitle(text)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        checkScreenPortrait(this.resources)
    }

    final override fun checkScreenPortrait(resources: Resources) {
        screenOrientationHelper.checkScreenPortrait(resources)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    }

    /**
     * Returning false marks the item unhandled, letting other providers or the activity process
     * it.
     */
    override fun onMenuItemSelected(menuItem: MenuItem)= false

    override fun onPrepareMenu(menu: Menu) {
    }

    override fun onMenuClosed(menu: Menu) {
    }
}
