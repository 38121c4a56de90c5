package io.gitee.kotle.android.mvvm.binding

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import io.gitee.kotle.android.mvvm.MvvmActivity
import io.gitee.kotle.android.mvvm.mvvminterface.MvvmViewType

/**
 * Activity容器
 * 适合用于一个Activity只承载一个Fragment
 */
open class FragmentContainerActivity : MvvmActivity() {
    companion object {
        const val KEY_FRAGMENT_CLS_NAME = "KEY_FRAGMENT_CLS_NAME"
        const val KEY_FRAGMENT_ARGUMENTS = "KEY_FRAGMENT_ARGUMENTS"

        /**
         * 添加启动Intent数据
         * @param intent Intent
         * @param arguments 参数
         */
        inline fun <reified F : Fragment> putFragmentData(
            intent: Intent,
            arguments: Bundle? = null
        ) {
            // Class is Serializable, so the type travels as an extra and is read back by
            // fragmentClass.
            intent.putExtra(KEY_FRAGMENT_CLS_NAME, F::class.java)
            // With no arguments the extra is left out, getBundleExtra returns null, and the
            // fragment gets null arguments.
            if (arguments != null) {
                intent.putExtra(KEY_FRAGMENT_ARGUMENTS, arguments)
            }
        }

        /**
         * 启动FragmentContainerActivity承载 [Fragment]
         */
        inline fun <reified F : Fragment, reified A : FragmentContainerActivity> start(
            context: Context?,
            arguments: Bundle? = null,
            noinline intentBlock: (Intent) -> Unit
        ) {
            // Targets the subclass A; nothing is launched unless intentBlock starts the intent. A
            // null context returns before intentBlock.
            val intent = Intent(context ?: return, A::class.java)
            putFragmentData<F>(intent, arguments)
            intentBlock(intent)
        }
        /**
         * 启动FragmentContainerActivity承载 [Fragment]
         */

        inline operator fun <reified F : Fragment> invoke(
            fragment: Fragment?,
            arguments: Bundle? = null,
            optionsCompat: ActivityOptionsCompat? = null,
            intentBlock: (Intent) -> Unit = { intent ->
                fragment?.apply {
                    // Reached only with an attached fragment, so requireContext has a context.
                    ActivityCompat.startActivity(requireContext(), intent, optionsCompat?.toBundle())
                }
            })
        {
            // Always targets FragmentContainerActivity itself; use start to target a subclass. A
            // null or detached fragment returns before intentBlock, so nothing is launched.
            val intent = Intent(fragment?.context ?: return, FragmentContainerActivity::class.java)
            putFragmentData<F>(intent, arguments)
            intentBlock(intent)
        }
        /**
         * 启动FragmentContainerActivity承载 [Fragment]
         */
        inline operator fun <reified F : Fragment> invoke(
            context: Context?,
            arguments: Bundle? = null,
            optionsCompat: ActivityOptionsCompat? = null,
            intentBlock: (Intent) -> Unit = { intent ->
                context?.apply {
                    ActivityCompat.startActivity(this, intent, optionsCompat?.toBundle())
                }
            })
        {
            // A null context returns before intentBlock, so nothing is launched.
            val intent = Intent(context ?: return, FragmentContainerActivity::class.java)
            putFragmentData<F>(intent, arguments)
            intentBlock(intent)
        }
    }

    /**
     * Resolved on first access; the !! throws if the extra is missing or is not a Class.
     */
    @Suppress("UNCHECKED_CAST")
    val fragmentClass: Class<Fragment> by lazy {
        (intent.getSerializableExtra(KEY_FRAGMENT_CLS_NAME) as? Class<Fragment>)!!
    }

    @SuppressLint("CommitTransaction")
    override fun onMvvmCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MvvmViewType? {
        // The container is built in code and fills the window.
        val containerView = FragmentContainerView(inflater.context)
        containerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // A generated id gives the transaction a target that cannot clash with ids from layouts.
        // When recreated, the restored fragment keeps its container id and is not added again.
        val restored = savedInstanceState?.let { supportFragmentManager.findFragmentByTag(KEY_FRAGMENT_CLS_NAME) }
        containerView.id = restored?.id ?: View.generateViewId()
        if (restored != null) return MvvmViewType.ViewInstanceType(containerView)
        val transaction = supportFragmentManager.beginTransaction()
        // Needs a public no-argument constructor, or newInstance throws.
        val fragment = fragmentClass.newInstance().also {
            it.arguments = intent.getBundleExtra(KEY_FRAGMENT_ARGUMENTS)
        }
        transaction.add(containerView.id, fragment, KEY_FRAGMENT_CLS_NAME).commit()
        return MvvmViewType.ViewInstanceType(containerView)
    }
}
