/*
 * Turns connectivity callbacks into a stream of change signals. bind registers for cellular or
 * Wi-Fi networks and bumps a counter, and each onAvailable and onLost bumps it again.
 * getNetworkChanged exposes that counter, whose value only counts notifications since creation.
 */
package guru.core.analytics.impl

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject

internal class ConnectionStateMonitor(private val context: Context) : ConnectivityManager.NetworkCallback() {

    private val TAG = "ConnectionStateMonitor"

    /**
     * Starts at 0, and as a BehaviorSubject it gives each new subscriber the latest count. For
     * example, a subscriber arriving after bind and one onAvailable first sees 2.
     */
    private val networkChangedSubject = BehaviorSubject.createDefault(0)
    private var networkRequest: NetworkRequest? = null
    private val connectivityManager: ConnectivityManager by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    private fun networkChanged() {
        networkChangedSubject.onNext((networkChangedSubject.value ?: 0) + 1)
    }

    fun bind() {
        if (networkRequest == null) {
            // Two transport types make the request match a network with either one. The request is
            // built once and reused by later bind calls.
            networkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
        }

        connectivityManager.registerNetworkCallback(networkRequest!!, this)
        // Emits right after registering, so subscribers get a signal before any callback fires.
        networkChanged()
    }

    fun getNetworkChanged(): Flowable<Int> {
        // With DROP, counts that arrive while a subscriber has no pending demand are discarded
        // instead of buffered.
        return networkChangedSubject.toFlowable(BackpressureStrategy.DROP)
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        networkChanged()
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        networkChanged()
    }

    fun unbind(context: Context?) {
        // Uses the passed context, not the field, and a null context or missing service makes this
        // a no-op.
        val connectivityManager: ConnectivityManager? = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        connectivityManager?.unregisterNetworkCallback(this)
    }
}
