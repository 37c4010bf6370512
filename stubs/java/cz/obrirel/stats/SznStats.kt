// Stand-in for the stats service core (the real one can't be had here): plain, it keeps the user
// ids and consent it is given, hands each event to its clients (which write it to the log) and
// makes up a local SID.
package cz.obrirel.stats

import android.content.Context
import cz.obrirel.stats.gsid.SID
import cz.obrirel.stats.gsid.SIDListener
import java.util.UUID

interface SznStatsClient {
    fun logEvent(event: SznBaseEvent, stats: SznStats)
}

object SznStats {
    var rusId: Long = Long.MIN_VALUE
    var said: String? = null
    var euconsent: String? = null
    val sid = SID(UUID.randomUUID().toString())
    private val clients = mutableListOf<SznStatsClient>()
    private val sidListeners = mutableSetOf<SIDListener>()

    fun withClients(context: Context, vararg client: SznStatsClient) {
        clients.addAll(client)
    }

    fun logEvent(event: SznBaseEvent) {
        clients.forEach { it.logEvent(event, this) }
    }

    fun addSidListener(listener: SIDListener) {
        sidListeners.add(listener)
    }

    fun removeSidListener(listener: SIDListener) {
        sidListeners.remove(listener)
    }
}
