// Stand-in for the stats service core: the stats session id and who waits for it.
package cz.obrirel.stats.gsid

class SID(val id: String)

interface SIDListener {
    fun onSidLoaded(sid: SID)
    fun onSidNotAvailable()
    fun onSidError(error: Exception)
}
