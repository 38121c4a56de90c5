package io.gitee.kotle.example

import android.os.Bundle
import io.gitee.kotle.android.BaseGlobalConst
import io.gitee.kotle.android.mvvm.binding.MvvmBindingActivity
import io.gitee.kotle.example.databinding.ActivityExampleBinding

/**
 * An app's screen on the library: the layout comes from the ViewBinding type argument.
 */
class ExampleActivity : MvvmBindingActivity<ActivityExampleBinding>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding.appName.text = "Application: ${BaseGlobalConst.app.packageName}"
    }
}
