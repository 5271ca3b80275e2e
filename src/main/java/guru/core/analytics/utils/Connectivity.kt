/*
 * Tracks which transports carry the device's default network and publishes them as lists of short
 * type strings. One instance per process, obtained through of, starts watching in bind. On API 24
 * and later, a default-network callback feeds capability lists into a BehaviorSubject. Older
 * devices instead receive connectivity broadcasts and re-read the active network. networkTypes
 * queries the current state on demand, while networkAvailableFlowable gives subscribers a
 * throttled boolean derived from the latest published list; unbind detaches the listener so bind
 * can register again.
 */
package guru.core.analytics.utils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Extends BroadcastReceiver so the same instance can be registered for connectivity broadcasts
 * below API 24; the private constructor leaves of as the only way to get an instance.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class Connectivity private constructor(private val context: Context) : BroadcastReceiver() {

    private val connectivityManager: ConnectivityManager by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
    /**
     * Main-looper handler used only for the delayed re-read after onLost.
     */
    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }
    /**
     * Starts with an empty list, so a subscriber gets a value before bind has sent anything; that
     * empty list maps to false in networkAvailableFlowable.
     */
    private val networkTypesSubject: BehaviorSubject<List<String>> = BehaviorSubject.createDefault(emptyList())
    private val bound = AtomicBoolean(false)

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getCapabilitiesFromNetwork(network: Network?): List<String> {
        // A null network, or one the manager no longer knows, gives null capabilities, which
        // getCapabilitiesList turns into [none].
        return getCapabilitiesList(connectivityManager.getNetworkCapabilities(network))
    }

    @SuppressLint("InlinedApi")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getCapabilitiesList(capabilities: NetworkCapabilities?): List<String> {
        // Several transports can be added for one network, in a fixed order: a network reporting
        // both Wi-Fi and VPN transports yields [wifi, vpn].
        val connectedTypeList = mutableListOf<String>()
        if (capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
            ) {
                connectedTypeList.add(CONNECTIVITY_WIFI)
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                connectedTypeList.add(CONNECTIVITY_ETHERNET)
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                connectedTypeList.add(CONNECTIVITY_VPN)
            }

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                connectedTypeList.add(CONNECTIVITY_MOBILE)
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                connectedTypeList.add(CONNECTIVITY_BLUETOOTH)
            }

            // An internet-capable network with none of the five transports checked above is
            // reported as other.
            if (connectedTypeList.isEmpty() && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                connectedTypeList.add(CONNECTIVITY_OTHER)
            }

            if (connectedTypeList.isEmpty()) {
                connectedTypeList.add(CONNECTIVITY_NONE)
            }
        } else {
            // Null capabilities or a missing INTERNET capability make the result exactly [none].
            connectedTypeList.add(CONNECTIVITY_NONE)
        }

        return connectedTypeList
    }

    @Suppress("DEPRECATION")
    private fun getNetworkTypesLegacy(): List<String> {
        // Only the single active network is inspected, so this path returns exactly one type.
        val networkInfo = connectivityManager.activeNetworkInfo
        val connectedTypeList = mutableListOf<String>()

        // A network that exists but is not yet connected counts as none.
        if (networkInfo != null && networkInfo.isConnected) {
            when (networkInfo.type) {
                ConnectivityManager.TYPE_MOBILE,
                ConnectivityManager.TYPE_MOBILE_DUN,
                ConnectivityManager.TYPE_MOBILE_HIPRI -> {
                    connectedTypeList.add(CONNECTIVITY_MOBILE)
                }
                ConnectivityManager.TYPE_VPN -> {
                    connectedTypeList.add(CONNECTIVITY_VPN)
                }
                ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_WIMAX -> {
                    connectedTypeList.add(CONNECTIVITY_WIFI)
                }
                ConnectivityManager.TYPE_ETHERNET -> {
                    connectedTypeList.add(CONNECTIVITY_ETHERNET)
                }
                ConnectivityManager.TYPE_BLUETOOTH -> {
                    connectedTypeList.add(CONNECTIVITY_BLUETOOTH)
                }
                else -> {
                    connectedTypeList.add(CONNECTIVITY_OTHER)
                }
            }
        } else {
            connectedTypeList.add(CONNECTIVITY_NONE)
        }

        return connectedTypeList
    }

    // mobile, wifi, ethernet NETWORK AVAILABLE, others are not.
    private fun isNetworkAvailableByTypes(transports: List<String>): Boolean {
        // For example, [wifi, vpn] counts as available because wifi is present, while [vpn] or
        // [other] alone does not.
        return transports.contains(CONNECTIVITY_WIFI) || transports.contains(
            CONNECTIVITY_MOBILE
        ) || transports.contains(CONNECTIVITY_ETHERNET)
    }

    /**
     * Kept so unbind can unregister the same callback object; stays null below API 24.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    @Suppress("DEPRECATION")
    fun bind() {
        // compareAndSet makes bind run only once until unbind resets the flag.
        if (bound.compareAndSet(false, true).not()) {
            Timber.d("Connectivity Already bind!")
            return
        }

        // registerDefaultNetworkCallback needs API 24, so older versions fall back to the
        // broadcast receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    val list = getCapabilitiesFromNetwork(network)
                    sendNetworkTypes(list)
                    Timber.tag("Connectivity").d("onAvailable:$list")
                }

                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities
                ) {
                    val list = getCapabilitiesList(networkCapabilities)
                    sendNetworkTypes(list)
                    Timber.tag("Connectivity").d("onCapabilitiesChanged:$list")
                }

                // The list is not built from the lost network; the current default is read again
                // later, which may give another connected network or [none].
                override fun onLost(network: Network) {
                    sendCurrentNetworkTypesDelay()
                    Timber.tag("Connectivity").d("onLost")
                }
            }
            // A default-network callback follows whichever network the system currently uses by
            // default, so a switch such as Wi-Fi to mobile arrives through onAvailable and
            // onCapabilitiesChanged.
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
            this.networkCallback = networkCallback
        } else {
            context.registerReceiver(this, IntentFilter(CONNECTIVITY_ACTION))
        }

        // Publishes the state at bind time, so subscribers do not wait for the first callback or
        // broadcast.
        sendNetworkTypes(networkTypes)
    }

    private fun sendCurrentNetworkTypesDelay() {
        // Avoid sending the current network status directly at the time of onLost, try again after 500ms
        mainHandler.postDelayed({ sendNetworkTypes(networkTypes) }, 500)
    }

    private fun sendNetworkTypes(list: List<String>) {
        // Repeated identical lists are not filtered here, so each one reaches the subject and is
        // replayed to later subscribers.
        networkTypesSubject.onNext(list)
    }

    /**
     * Queries the system on each read instead of using the subject's last value, so it also works
     * before bind.
     */
    val isNetworkAvailable: Boolean
        get() = isNetworkAvailableByTypes(networkTypes)

    /**
     * Returns the types of the active network, or [CONNECTIVITY_NONE] if there is none.
     */
    val networkTypes: List<String>
        @SuppressLint("ObsoleteSdkInt")
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        get() {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getCapabilitiesFromNetwork(connectivityManager.activeNetwork)
            } else {
                getNetworkTypesLegacy()
            }
        }

    val isActiveNetworkMetered: Boolean
        get() = connectivityManager.isActiveNetworkMetered

    /**
     * Each read builds a new Flowable over the shared subject. DROP discards items that downstream
     * has not requested. throttleLast then emits only the latest value in each 5-second window, so
     * true, false, true within one window arrives as a single true at the window's end.
     */
    val networkAvailableFlowable: Flowable<Boolean>
        get() = networkTypesSubject.toFlowable(BackpressureStrategy.DROP)
            .map {
                isNetworkAvailableByTypes(it)
            }.throttleLast(5, TimeUnit.SECONDS)


    @Suppress("DEPRECATION")
    override fun onReceive(context: Context?, intent: Intent?) {
        // do not check if the network is connected.
        sendNetworkTypes(networkTypes)
    }

    @Suppress("DEPRECATION")
    fun unbind() {
        // Mirrors the API split in bind, so the listener type that was registered is the one
        // removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
            networkCallback = null
        } else {
            try {
                // unregisterReceiver throws IllegalArgumentException when this receiver is not
                // registered, for example on unbind without a prior bind; any exception here is
                // caught and ignored.
                context.unregisterReceiver(this)
            } catch (exp: Exception) {

            }
        }
        // Cleared last, so a later bind registers again.
        bound.set(false)
    }

    companion object {
        @Volatile
        private var INSTANCE: Connectivity? = null

        @SuppressLint
        fun of(context: Context): Connectivity {
            // Double-checked locking: the volatile read skips the lock once set, and the second
            // check inside synchronized stops two threads from creating separate instances.
            // Storing the application context keeps the singleton from holding an Activity.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Connectivity(context.applicationContext).also { INSTANCE = it }
            }
        }

        /**
         * These strings are the only values that appear in the lists this class publishes.
         */
        const val CONNECTIVITY_MOBILE = "mobile"
        const val CONNECTIVITY_ETHERNET = "ethernet"
        const val CONNECTIVITY_WIFI = "wifi"
        const val CONNECTIVITY_BLUETOOTH = "bluetooth"
        const val CONNECTIVITY_VPN = "vpn"
        const val CONNECTIVITY_NONE = "none"
        const val CONNECTIVITY_OTHER = "other"

        @Suppress("DEPRECATION")
        const val CONNECTIVITY_ACTION = ConnectivityManager.CONNECTIVITY_ACTION
    }
}
