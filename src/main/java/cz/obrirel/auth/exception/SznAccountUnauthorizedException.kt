/*
 * An exception whose message names the account lacking authorization.
 */
package cz.obrirel.auth.exception


class SznAccountUnauthorizedException(accountName: String) : Exception("Account $accountName is not authorized")
