/*
 * An exception whose message names the user's account found missing.
 */
package cz.obrirel.auth.exception

import cz.obrirel.auth.SznUser

class SznNoAccountException(user: SznUser) : Exception("No account: ${user.accountName}")
