/*
 * An IOException carrying one OAuthError, with the message "code: description", such as
 * "invalid_grant: expired".
 */
package cz.obrirel.auth.exception

import java.io.IOException

/**
 * OAuth error answered by the login service (JSON "error" field).
 */
class SznOAuthException(@JvmField val error: OAuthError, description: String) : IOException("${error.code}: $description") {
  /**
   * parseJSONErrorResponse matches these codes exactly against the JSON error field.
   */
  enum class OAuthError(val code: String) {
    InvalidRequest("invalid_request"),
    InvalidClient("invalid_client"),
    InvalidGrant("invalid_grant"),
    UnauthorizedClient("unauthorized_client"),
    UnsupportedGrantType("unsupported_grant_type"),
    InvalidScope("invalid_scope")
  }
}
