// Stand-in for the stats service's Firebase client: plain, events go to the log.
package cz.obrirel.stats.firebaseclient

import android.util.Log
import cz.obrirel.stats.SznBaseEvent
import cz.obrirel.stats.SznStats
import cz.obrirel.stats.SznStatsClient

class FirebaseStatsClient : SznStatsClient {
    override fun logEvent(event: SznBaseEvent, stats: SznStats) {
        Log.d("FirebaseStatsClient", event.toString())
    }
}
