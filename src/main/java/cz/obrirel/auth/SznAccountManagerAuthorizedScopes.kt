/*
 * Asks the token provider which scopes a given access token is authorized for.
 */
package cz.obrirel.auth

import cz.obrirel.auth.token.ITokenProvider

internal suspend fun SznAccountManager.authorizedScopes(accessToken: String) =
    tokenProvider.listAuthorizedScopes(ITokenProvider.TokenType.Access, accessToken)
