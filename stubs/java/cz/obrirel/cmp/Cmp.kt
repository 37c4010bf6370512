// Stand-in for the consent (CMP) service (the real one can't be had here): plain, it shows no
// dialog and reports no consent.
package cz.obrirel.cmp

import android.app.Activity
import android.util.Log

class Cmp {
    companion object {
        fun init(activity: Activity, sid: String, cmp: ICmp, showDialog: Boolean, update: Boolean, interval: Long) {
            Log.d("Cmp", "init for sid $sid: nothing shown")
        }

        fun init(activity: Activity, interceptor: CmpWrapInterceptor, cmp: ICmp, showDialog: Boolean, update: Boolean, interval: Long) {
            Log.d("Cmp", "init for user ${interceptor.getRusId()}: nothing shown")
        }

        fun updateSIDCmp(activity: Activity, id: String, tcString: String?, cmp: ICmp, showDialog: Boolean) {}

        fun updateRUSCmp(activity: Activity, interceptor: CmpWrapInterceptor, tcString: String?, cmp: ICmp, showDialog: Boolean) {}
    }
}
