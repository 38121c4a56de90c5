/*
 * Drives the network-status utility through Robolectric's shadow ConnectivityManager. Starting
 * observation registers one network callback, and the test calls its loss and capability methods
 * by hand while a listener records each state it is told about. Stopping observation must
 * unregister that callback. A second test checks the ping helper against localhost and against a
 * null host.
 */
package io.gitee.kotle.android.utils

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import io.gitee.kotle.android.BaseGlobalConst
import io.gitee.kotle.android.utils.NetworkStatusUtil.NetWorkStates
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkStatusTest {

    /**
     * Builds capabilities that always report internet access plus the given transport types, so
     * each change differs only by its transport.
     */
    private fun capabilities(vararg transports: Int) = ShadowNetworkCapabilities.newInstance().also { caps ->
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        transports.forEach { shadowOf(caps).addTransportType(it) }
    }

    @Test
    fun listenersHearConnectivityChangesUntilStopped() {
        val heard = mutableListOf<NetWorkStates>()
        val listener = object : NetworkStatusUtil.StatusListener {
            override fun onNetWorkChange(states: NetWorkStates) {
                heard += states
            }
        }
        startNetWorkObServe(listener)
        val connectivity = shadowOf(BaseGlobalConst.app.getSystemService(ConnectivityManager::class.java))
        // single() fails unless startNetWorkObServe registered exactly one callback.
        val callback = connectivity.networkCallbacks.single()
        val network = ShadowNetwork.newInstance(7)
        callback.onLost(network)
        callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI))
        callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI))
        callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR))
        callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_ETHERNET))
        callback.onLost(network)
        // Runs whatever was posted to the main looper, so any queued listener calls are delivered
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // Only the last four states are compared, so whatever the first loss or the repeated WIFI
        // change produced earlier does not matter. Wi-Fi maps to WIFI, cellular to MOBILE,
        // ethernet to OTHER and a loss to NONE.
        assertEquals(
            listOf(NetWorkStates.WIFI, NetWorkStates.MOBILE, NetWorkStates.OTHER, NetWorkStates.NONE),
            heard.takeLast(4))
        assertEquals(NetWorkStates.NONE, NetworkStatusUtil.netWorkStates)

        stopNetWorkObServe(listener)
        assertTrue(connectivity.networkCallbacks.isEmpty())
    }

    @Test
    fun pingReachesLocalhostOnly() {
        // One ping with a timeout of 5 must reach localhost, while a null host gives false.
        assertTrue(pingDomain("localhost", times = 1, timeout = 5))
        assertFalse(pingDomain(null))
    }
}
