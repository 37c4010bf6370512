// Stand-in for the consent (CMP) service: a consent given for a SID or a logged-in user (RUSID).
package cz.obrirel.cmp.model

data class Consent(val id: String, val tcString: String?, val type: Type) {
    enum class Type { SID, RUSID }
}
