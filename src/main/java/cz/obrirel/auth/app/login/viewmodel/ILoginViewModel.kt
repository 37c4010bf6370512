package cz.obrirel.auth.app.login.viewmodel

import androidx.lifecycle.MutableLiveData
import cz.obrirel.auth.LoginActivityExtras
import cz.obrirel.auth.SznAuthorizationInfo
import cz.obrirel.auth.token.Token
import cz.obrirel.auth.token.oauth.Code
import kotlinx.coroutines.flow.SharedFlow

/**
 * State of the login screen: the OAuth request values and the token or error it ended with.
 */
internal interface ILoginViewModel {
  val loginExtras: LoginActivityExtras
  val authorizationInfo: SznAuthorizationInfo
  val instanceId: String
  val appScopes: String
  val scopes: String
  val state: String
  val clientId: String
  val error: MutableLiveData<Throwable>
  val token: MutableLiveData<Token?>
  val resetLogin: SharedFlow<Unit>

  fun resetLogin()
  fun loadTokenForCode(code: Code)
  fun dispatchError(e: Exception)
}
