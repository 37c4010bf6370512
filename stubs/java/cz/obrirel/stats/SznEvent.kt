// Stand-in for the stats service core: the events the app logs.
package cz.obrirel.stats

open class SznBaseEvent(val action: String, val name: String) {
    val params = linkedMapOf<String, Any?>()

    override fun toString() = "$action $name $params"
}

class ActionImpress(name: String) : SznBaseEvent("impress", name) {
    var url: String? = null
        set(value) { field = value; params["url"] = value }
    var query: String? = null
        set(value) { field = value; params["query"] = value }
}

class ActionEvent(name: String) : SznBaseEvent("event", name) {
    var typedJsonOutput = false

    fun addParam(key: String, value: Any?) {
        params[key] = value
    }
}

object SznEvent {
    fun createError(type: String, message: String?) = SznBaseEvent("error", type).also { it.params["message"] = message }

    fun createImpress(id: String) = ActionImpress(id)

    fun createEvent(name: String) = ActionEvent(name)
}
