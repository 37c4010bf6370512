/*
 * Registry where callers add and remove IBackKeyCallback instances for the back key.
 */
package cz.obrirel.auth.app

interface IBackKeyHandler {
  fun addCallback(callback: IBackKeyCallback)
  fun removeCallback(callback: IBackKeyCallback)
}
