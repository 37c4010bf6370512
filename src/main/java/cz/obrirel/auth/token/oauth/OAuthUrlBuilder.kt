/*
 * Builds the OAuth endpoint URLs for one SznEnvironment by appending endpoint names to its host
 * plus path. It also recognises login pages by host. Nothing is cached, so every call reflects the
 * current environment values.
 */
package cz.obrirel.auth.token.oauth

import android.net.Uri
import cz.obrirel.auth.SznEnvironment
import cz.obrirel.auth.SznLoginStats

class OAuthUrlBuilder(
    private val environment: SznEnvironment,
) {

    /**
     * Plain concatenation with no separator added, so the path must end with a slash for the
     * endpoint suffixes below to form valid URLs.
     */
    val oauthUri get() = environment.host + environment.path

    fun buildLoginUrl(
        scopes: String,
        clientId: String,
        state: String,
        accountName: String?,
        redirectUrl: String,
        titleId: String,
        lang: String,
        stats: SznLoginStats,
        customParams: String,
    ): String {
        // Only redirectUrl and accountName are percent-encoded. Scopes, state, lang and the other
        // values are appended exactly as given.
        val sb = StringBuilder()
        sb.append("${oauthUri}auth?&lang=$lang")
        sb.append("&response_type=code")
        sb.append("&relogin=1")
        sb.append("&scope=$scopes")
        sb.append("&client_id=$clientId")
        sb.append("&state=$state")
        sb.append("&redirect_uri=${Uri.encode(redirectUrl)}")

        if (accountName != null) {
            sb.append("&username=${Uri.encode(accountName)}")
        } else {
            // The username parameter is always sent, empty when no account is chosen.
            sb.append("&username=")
        }

        sb.append("&title=$titleId")
        sb.append("&source=${stats.source}")
        sb.append("&source-component=${stats.sourceComponent}")

        if (customParams.isNotEmpty()) {
            // Appended raw, so customParams must already be formatted as key=value pairs joined by
            // ampersands.
            sb.append("&$customParams")
        }

        return sb.toString()
    }

    fun buildRegisterUrl(lang: String) = "${environment.registerHost}/?lang=$lang"

    fun getTokenUrl() = "${oauthUri}token"

    fun getWeakenUrl() = "${oauthUri}weaken"

    fun getScopesUrl(grantType: String) = "${oauthUri}scopes?grant_type=$grantType"

    fun getGrantUrl() = "${oauthUri}grant"

    fun getRevokeUrl() = "${oauthUri}revoke"

    fun getHost() = environment.host

    fun isLoginUrl(url: String): Boolean {
        // The scheme is upgraded only for the prefix comparison against the configured host. The
        // domain check below uses the original URL, so it accepts szn.cz or any subdomain under
        // either scheme.
        val normalizedUrl = url.replace("http://", "https://")

        return normalizedUrl.startsWith(environment.host) ||
                Uri.parse(url).host?.let { it == "szn.cz" || it.endsWith(".szn.cz") } == true
    }
}
