/*
 * Holds the library's shared singletons. The Application is read by reflection on every access, so
 * getters built on app follow whichever Application is current. The coil loader is kept together
 * with the Application it was built for and is rebuilt when that changes, while Gson and the
 * main-thread Handler are each made once.
 */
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
     * (每次读取 , 测试宿主会为每个测试换一个 Application)
     */
    val app: Application
        get() = currentApplication.invoke(null) as Application

    /**
     * Only the Method lookup is cached; invoke(null) works because currentApplication is a static
     * method.
     */
    private val currentApplication by lazy {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication")
    }

    val gson: Gson by lazy { Gson() }

    private var coilImageLoaderOfApp: Pair<Application, ImageLoader>? = null

    /**
     * 当前 Application 的 coil ImageLoader , 只创建一次
     */
    val coilImageLoader: ImageLoader
        get() = coilImageLoaderOfApp?.takeIf { it.first === app }?.second
            ?: ImageLoader(app).also { coilImageLoaderOfApp = app to it }

    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    val notificationManagerCompat: NotificationManagerCompat
        get() = NotificationManagerCompat.from(app)
}
