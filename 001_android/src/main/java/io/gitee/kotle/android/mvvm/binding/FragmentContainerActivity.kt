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
            // Targets the subclass A; nothing is launched unless intentBlock starts the intent.
            val intent = Intent(context, A::class.java)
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
                    // A null fragment launches nothing; requireContext throws if the fragment is
                    // not attached.
                    ActivityCompat.startActivity(requireContext(), intent, optionsCompat?.toBundle())
                }
            })
        {
            // Always targets FragmentContainerActivity itself; use start to target a subclass.
            val intent = Intent(fragment?.context, FragmentContainerActivity::class.java)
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
                    // A null context means the intent is built but never started.
                    ActivityCompat.startActivity(this, intent, optionsCompat?.toBundle())
                }
            })
        {
            val intent = Intent(context, FragmentContainerActivity::class.java)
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
        // The container is built in code and fills the window (-1 is MATCH_PARENT).
        val containerView = FragmentContainerView(inflater.context)
        containerView.layoutParams = ViewGroup.LayoutParams(-1, -1)
        // A generated id gives the transaction a target that cannot clash with ids from layouts.
        containerView.id = View.generateViewId()
        val transaction = supportFragmentManager.beginTransaction()
        // Needs a public no-argument constructor, or newInstance throws.
        val fragment = fragmentClass.newInstance().also {
            it.arguments = intent.getBundleExtra(KEY_FRAGMENT_ARGUMENTS)
        }
        transaction.add(containerView.id, fragment).commit()
        return MvvmViewType.ViewInstanceType(containerView)
    }
}
