/*
 * Keeps the latest network type in a volatile field that the default-network callback writes and
 * any thread reads through currentType. startIfNeeded registers the callback once per instance.
 * Until a callback fires, or if registration never happens, readers see "unknown".
 */
package com.belnorel.app.core.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * 一个常驻内存的单例，通过 [ConnectivityManager]“默认网络”回调跟踪当前的网络类型
 * （“wifi”、“cellular”、“wired”、“other”、“none”），并缓存最新值，以便
 * 无需挂起即可同步读取。
 */
class AnalyticsNetworkMonitor private constructor() {
    @Volatile private var type: String = "unknown"

    val currentType: String get() = type

    /** 用于单元测试：强制类型值，无需启动 [ConnectivityManager] 回调。 */
    fun setTypeForTest(value: String) {
        type = value
    }

    private var started = false

    /** 幂等地启动网络回调。首次调用后，后续调用均为空操作（注册失败时除外）。 */
    @Synchronized
    fun startIfNeeded(context: Context) {
        if (started) return
        started = true

        // 缺少 ACCESS_NETWORK_STATE 时可能抛出 [SecurityException]。
        // 回滚 [started]，以便后续调用可以重试。
        try {
            val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return

            cm.registerDefaultNetworkCallback(
                object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        // getNetworkCapabilities can return null here, which update records as
                        // "none".
                        update(cm.getNetworkCapabilities(network))
                    }

                    override fun onCapabilitiesChanged(
                        network: Network,
                        networkCapabilities: NetworkCapabilities,
                    ) {
                        update(networkCapabilities)
                    }

                    override fun onLost(network: Network) {
                        type = "none"
                    }
                },
            )
        } catch (_: SecurityException) {
            started = false
        }
    }

    /**
     * The order of checks matters. A network without internet capability is "none" whatever its
     * transport, and wifi is tested before cellular, so a network reporting both is "wifi".
     */
    private fun update(capabilities: NetworkCapabilities?) {
        type =
            when {
                capabilities == null -> "none"
                !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> "none"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "wired"
                else -> "other"
            }
    }

    companion object {
        val shared: AnalyticsNetworkMonitor = AnalyticsNetworkMonitor()
    }
}
