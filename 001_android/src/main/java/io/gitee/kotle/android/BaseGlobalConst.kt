package io.gitee.kotle.android

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationManagerCompat
import coil.ImageLoader
import com.google.gson.Gson

/**
 * 库的全局常量
 */
object BaseGlobalConst {
    /**
     * 当前进程的 Application , 由库自己从 ActivityThread 读取 , 无需应用设置
     */
    val app: Application by lazy {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
    }

    val gson: Gson by lazy { Gson() }

    val coilImageLoader: ImageLoader by lazy { ImageLoader(app) }

    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    val notificationManagerCompat: NotificationManagerCompat by lazy { NotificationManagerCompat.from(app) }
}
