// Stand-in for the stats service's WA client: plain, events go to the log with the ids set.
package cz.obrirel.stats.wastatsclient

import android.content.Context
import android.util.Log
import cz.obrirel.stats.SznBaseEvent
import cz.obrirel.stats.SznStats
import cz.obrirel.stats.SznStatsClient

class WAConfig(val service: String)

class WAStatsClient(context: Context, private val config: WAConfig) : SznStatsClient {
    override fun logEvent(event: SznBaseEvent, stats: SznStats) {
        Log.d("WAStatsClient", "${config.service} rus=${stats.rusId} sid=${stats.sid.id} $event")
    }
}
