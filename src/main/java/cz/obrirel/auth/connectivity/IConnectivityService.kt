/*
 * Current connectivity as a flag plus a stream of ConnectivityState changes.
 */
package cz.obrirel.auth.connectivity

import io.reactivex.Flowable

interface IConnectivityService {
  val isConnected: Boolean
  val connectivityChangeFlowable: Flowable<ConnectivityState>
}

data class ConnectivityState(val connected: Boolean)
