package cz.obrirel.auth.app

interface IBackKeyCallback {
  /**
   * @return true when the back key was consumed
   */
  fun onBackKeyClicked(): Boolean
}
