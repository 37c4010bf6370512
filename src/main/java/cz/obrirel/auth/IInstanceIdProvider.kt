/*
 * Provides an instance id as a string through its single getter.
 */
package cz.obrirel.auth

interface IInstanceIdProvider {
  fun getInstanceId(): String
}
