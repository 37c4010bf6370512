package cz.obrirel.auth.token

import java.io.IOException

/**
 * TokenType.tokenType strings are wire values: RestTokenProvider sends them as token_type_hint and
 * passes them to the scopes URL, so renaming them changes the requests. weakenRefreshToken
 * defaults to Remove, and only Preserve adds an extra form field. Failures are reported by
 * throwing.
 */
interface ITokenProvider {
  /**
   * Obtain new token.
   *
   * @param code code response
   * @param clientId client id
   * @param redirectUri return url
   * @return new token
   * @throws Exception
   */
  suspend fun obtainToken(code: String, clientId: String, redirectUri: String): Token

  /**
   * Refresh existing token
   *
   * @param refreshToken old refresh token
   * @return new token
   * @throws Exception
   */
  suspend fun refreshToken(refreshToken: String): Token

  /**
   * Weaken existing refresh token.
   *
   * @param refreshToken existing refresh token
   * @param scopes       scopes which should be removed
   * @param type         method of removing scopes
   * @return new, weakened refresh token
   * @throws Exception
   */
  suspend fun weakenRefreshToken(
    refreshToken: String,
    scopes: String,
    type: WeakenType = WeakenType.Remove
  ): String

  /**
   * List all authorized scopes for existing token
   *
   * @param tokenType type of the token
   * @param token token
   * @return list of authorized scopes
   * @throws Exception
   */
  suspend fun listAuthorizedScopes(tokenType: TokenType, token: String): String

  /**
   * Revoke access or refresh token
   *
   * @param tokenTypeToRevoke token type (Refresh or Access)
   * @param tokenToRevoke     token
   * @return revoke result
   * @throws IOException
   */
  @Throws(IOException::class)
  suspend fun revokeToken(tokenTypeToRevoke: TokenType, tokenToRevoke: String): Boolean

  /**
   * Type of token removing.
   */
  enum class WeakenType {
    /**
     * Remove all old scopes.
     */
    Remove,

    /**
     * Preserve old scopes and add new ones.
     */
    Preserve
  }

  /**
   * Type of oauth2 token.
   */
  enum class TokenType(val tokenType: String) {
    /**
     * Access token.
     */
    Access("access_token"),

    /**
     * Refresh token.
     */
    Refresh("refresh_token")
  }
}
