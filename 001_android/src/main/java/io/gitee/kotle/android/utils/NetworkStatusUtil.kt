/*
 * Tracks whether the device's network reaches the internet over Wi-Fi, cellular or another
 * transport, and passes changes on to registered listeners. startNetWorkObServe adds a listener,
 * registers one shared system NetworkCallback and reports the current state at once.
 * stopNetWorkObServe removes the listener and unregisters the callback once no listeners remain,
 * so the two calls must be paired. The callback maps every capability change or loss to a
 * NetWorkStates value and notifies listeners only when that value differs. pingDomain is a
 * separate blocking reachability check that runs the system ping command.
 */
package io.gitee.kotle.android.utils

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresPermission
import androidx.annotation.WorkerThread
import io.gitee.kotle.android.BaseGlobalConst
import io.gitee.kotle.android.BaseLibraryConfig
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 设备网络状态, 由系统的网络回调保持最新
 */
object NetworkStatusUtil {
    /**
     * 网络状态
     */
    enum class NetWorkStates { NONE, WIFI, MOBILE, OTHER }

    interface StatusListener {
        /**
         * 网络变化时在主线程回调
         */
        fun onNetWorkChange(states: NetWorkStates)
    }

    /**
     * CopyOnWriteArrayList lets the posted notification iterate a snapshot while other threads add
     * or remove listeners.
     */
    val listenerList: MutableList<StatusListener> = CopyOnWriteArrayList()

    /**
     * 当前网络状态
     */
    @Volatile
    var netWorkStates = NetWorkStates.NONE
        private set

    private var registered = false

    /**
     * This is looked up from the application object on every access rather than cached.
     */
    private val connectivityManager: ConnectivityManager
        get() = BaseGlobalConst.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            updateStates(capabilities)
        }

        override fun onLost(network: Network) {
            updateStates(null)
        }
    }

    /**
     * 有监听时注册系统网络回调, 并读取当前网络
     */
    @Synchronized
    internal fun registerNetworkCallback() {
        if (registered) return
        registered = true
        val manager = connectivityManager
        // activeNetwork needs API 23, so on older versions the state keeps its previous value
        // until a callback reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            netWorkStates = manager.activeNetwork?.let { manager.getNetworkCapabilities(it) }.toNetWorkStates()
        }
        // API 24+ follows only the default network; older versions watch every network matching a
        // default request, so whichever network reported last decides the state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            manager.registerDefaultNetworkCallback(networkCallback)
        } else {
            manager.registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)
        }
    }

    /**
     * 没有监听时注销系统网络回调
     */
    @Synchronized
    internal fun unregisterNetworkCallback() {
        if (!registered) return
        registered = false
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    private fun updateStates(capabilities: NetworkCapabilities?) {
        val states = capabilities.toNetWorkStates()
        // Repeated capability updates with the same result, such as two Wi-Fi updates in a row,
        // notify nobody.
        if (states == netWorkStates) return
        netWorkStates = states
        // Listeners receive the states value captured here, not a later read of netWorkStates.
        postMainHandler {
            listenerList.forEach { it.onNetWorkChange(states) }
        }
    }

    private fun NetworkCapabilities?.toNetWorkStates(): NetWorkStates = when {
        // For example, a Wi-Fi network lacking INTERNET yields NONE, and a network with both Wi-Fi
        // and cellular transports yields WIFI because Wi-Fi is tested first.
        this == null || !hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> NetWorkStates.NONE
        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetWorkStates.WIFI
        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetWorkStates.MOBILE
        else -> NetWorkStates.OTHER
    }
}

/**
 * 监听设备网络变化。当网络变化时，会收到回调。
 *
 * 注意，必须在[stopNetWorkObServe]成对使用，这要你不使用时需要两个均调用起来。
 */
@RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
fun startNetWorkObServe(listener: NetworkStatusUtil.StatusListener) {
    // A listener that is already in the list is not added again, so a single stop call removes it.
    if (!NetworkStatusUtil.listenerList.contains(listener)) {
        NetworkStatusUtil.listenerList.add(listener)
    }
    NetworkStatusUtil.registerNetworkCallback()
    // The new listener is called directly on the caller's thread, unlike later changes, which are
    // posted.
    listener.onNetWorkChange(NetworkStatusUtil.netWorkStates)
}

/**
 * 停止监听设备网络变化。当网络变化时，有建议在使用时都加上，不必使用时需要反注册。
 * @param listener 需要取消反注册的listener。会和注册时的做判断，相等的情况下才取消注册。
 */
@RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
fun stopNetWorkObServe(listener: NetworkStatusUtil.StatusListener) {
    NetworkStatusUtil.listenerList.remove(listener)
    // Only an empty list unregisters, so one missed stop call keeps the system callback alive.
    if (NetworkStatusUtil.listenerList.isEmpty()) {
        NetworkStatusUtil.unregisterNetworkCallback()
    }
}

/**
 * 根据指定的域名进行ping，这里会使用到域名解析DNS，所以也能检测出DNS是否能解析到域名。
 *
 * 注意此方法是耗时方法，需要在子线程调用。
 *
 * @param domain 需要ping的域名
 * @param times ping的次数，默认3次
 * @param timeout ping多久超时，默认30s
 * @return true ping通
 * @return false ping不通
 */
@WorkerThread
fun pingDomain(domain: String?, times: Int = 3, timeout: Int = 30): Boolean {
    if (domain == null) return false
    var pingSus: Boolean? = null
    try {
        // With the defaults this runs "ping -c 3 -w 30 <domain>"; waitFor blocks until ping exits,
        // and only exit status 0 counts as reachable.
        pingSus =
            (Runtime.getRuntime().exec("ping -c $times -w $timeout $domain").waitFor() == 0)
    } catch (e: Throwable) {
        if (BaseLibraryConfig.isDebug) {
            e.printStackTrace()
        }
    } finally {
        // Returning from finally turns any thrown failure, where pingSus stayed null, into false.
        return pingSus ?: false
    }
}
