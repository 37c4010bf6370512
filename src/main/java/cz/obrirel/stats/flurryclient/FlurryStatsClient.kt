/*
 * Forwards SznStats events to the Flurry analytics agent. onStart sets up logging and a user id,
 * then opens the Flurry session that onStop closes. Impressions, actions and errors each become a
 * Flurry event name plus a string map of their params. That event is logged plain, logged as
 * timed, or ended, and the end must build the same name as the start to match it. Other event
 * types are neither logged nor ended.
 */
package cz.obrirel.stats.flurryclient

import android.content.Context
import android.text.TextUtils
import com.flurry.android.FlurryAgent
import cz.obrirel.stats.ActionError
import cz.obrirel.stats.ActionEvent
import cz.obrirel.stats.ActionImpress
import cz.obrirel.stats.SznBaseEvent
import cz.obrirel.stats.SznStats
import cz.obrirel.stats.SznStatsClient
import cz.obrirel.stats.utils.Data

class FlurryStatsClient(context: Context, private val apiKey: String) : SznStatsClient {
    /**
     * Keeps the application context, so the context passed in is not held by this client.
     */
    private val context = context.applicationContext

    public override fun onStart() {
        try {
            // Make sure the AsyncTask class is loaded before the session starts
            Class.forName("android.os.AsyncTask")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }

        FlurryAgent.setLogEnabled(true)
        FlurryAgent.setLogEvents(true)
        // The device type from SznStats is used as the Flurry user id, and it is set before the
        // session opens.
        FlurryAgent.setUserId(SznStats.deviceInfo.deviceType)
        FlurryAgent.onStartSession(context, apiKey)
    }

    public override fun onStop() {
        FlurryAgent.onEndSession(context)
    }

    public override fun logEvent(event: SznBaseEvent, forceSend: Boolean) {
        logEventIntern(event, false)
    }

    override fun logEventStart(event: SznBaseEvent) {
        logEventIntern(event, true)
    }

    override fun logEventEnd(event: SznBaseEvent) {
        if (event is ActionImpress) {
            // Builds the same name as logEventIntern, so view "home" gives "impress_home" for both
            // the start and the end.
            logEventEnd("impress_${event.view}", event.params)
        } else if (event is ActionEvent) {
            logEventEnd(event.action, event.params)
        } else if (event is ActionError) {
            if (!TextUtils.isEmpty(event.stackTrace)) {
                event.addParam("stack_trace", event.stackTrace)
            }
            logEventEnd("error", event.params)
        }
    }

    private fun logEventIntern(event: SznBaseEvent, timed: Boolean) {
        if (event is ActionImpress) {
            logEvent("impress_${event.view}", event.params, timed)
        } else if (event is ActionEvent) {
            logEvent(event.action, event.params, timed)
        } else if (event is ActionError) {
            // Writes the trace into the event's own params, so it is sent in the Flurry map with
            // the other params.
            if (!TextUtils.isEmpty(event.stackTrace)) {
                event.addParam("stack_trace", event.stackTrace)
            }
            logEvent("error", event.params, timed)
        }
    }

    private fun logEvent(event: String, params: Data?, timed: Boolean) {
        if (params == null || params.isEmpty()) {
            FlurryAgent.logEvent(event, timed)
        } else {
            FlurryAgent.logEvent(event, convertMap(params), timed)
        }
    }

    private fun logEventEnd(event: String, params: Data) {
        if (!params.isEmpty()) {
            FlurryAgent.endTimedEvent(event, convertMap(params))
        } else {
            FlurryAgent.endTimedEvent(event)
        }
    }

    private fun convertMap(origMap: Map<String, Any?>): Map<String, String?> {
        val map = HashMap<String, String?>()
        for ((key, value) in origMap) {
            // Kotlin's toString turns a null value into the text "null", and a value of 3 into
            // "3".
            map.put(key, value.toString())
        }
        return map
    }

    fun setLocationReportEnabled(enabled: Boolean) {
        FlurryAgent.setReportLocation(enabled)
    }
}
