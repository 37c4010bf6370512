/*
 * Wraps Android network callbacks in a Flowable of ConnectivityState beside a synchronous
 * isConnected check; each subscription registers its own callback and removes it on cancel.
 */
package cz.obrirel.auth.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Network state from [ConnectivityManager]. The change flowable starts with the current state and
 * reports on the main thread.
 */
internal class ConnectivityService(context: Context) : IConnectivityService {

  /**
   * Taken from the application context, so the service keeps no reference to the activity passed
   * in.
   */
  private val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

  @Suppress("DEPRECATION")
  override val isConnected: Boolean
    get() = manager.activeNetworkInfo?.isConnected == true

  override val connectivityChangeFlowable: Flowable<ConnectivityState> = Flowable.create({ emitter ->
    val callback = object : ConnectivityManager.NetworkCallback() {
      override fun onAvailable(network: Network) = emitter.onNext(ConnectivityState(true))
      // A lost network is rechecked rather than reported as offline, since another network may
      // still be active.
      override fun onLost(network: Network) = emitter.onNext(ConnectivityState(isConnected))
    }
    manager.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
    emitter.setCancellable { manager.unregisterNetworkCallback(callback) }
    emitter.onNext(ConnectivityState(isConnected))
  }, BackpressureStrategy.LATEST).observeOn(AndroidSchedulers.mainThread())
}
