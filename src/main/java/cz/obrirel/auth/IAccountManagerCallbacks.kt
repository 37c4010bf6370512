/*
 * Notifications for account saves, authorizations, removals and unauthorizations, each carrying
 * the affected user.
 */
package cz.obrirel.auth

interface IAccountManagerCallbacks {
  fun onRemoteAccountSaved(user: SznUser)
  fun onAccountAuthorized(user: SznUser)
  fun onAccountRemoved(user: SznUser)
  fun onAccountUnauthorized(user: SznUser)
}
