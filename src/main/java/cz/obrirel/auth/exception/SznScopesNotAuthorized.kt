/*
 * An exception naming an account and the scopes it does not hold.
 */
package cz.obrirel.auth.exception


class SznScopesNotAuthorized(accountName: String, scopes: String) : Exception("Account $accountName has no scopes $scopes")
