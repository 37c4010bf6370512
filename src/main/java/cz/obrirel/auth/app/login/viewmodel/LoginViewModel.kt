/*
 * Holds one login attempt's OAuth state and turns a returned authorization code into a token.
 * loadTokenForCode checks the code's state against the random state made at construction, then
 * fetches the token on the IO dispatcher and publishes either the token or the failure through the
 * token and error LiveData. A new call cancels the previous fetch first. resetLogin clears both
 * values and emits on a shared flow, and Factory builds the instance with a token provider from
 * ApplicationComponents.
 */
package cz.obrirel.auth.app.login.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import cz.obrirel.auth.LoginActivityExtras
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznAuthorizationInfo
import cz.obrirel.auth.dimodule.ApplicationComponents
import cz.obrirel.auth.token.ITokenProvider
import cz.obrirel.auth.token.ScopeCoder
import cz.obrirel.auth.token.Token
import cz.obrirel.auth.token.oauth.Code
import cz.obrirel.auth.utils.SznUtils

import java.util.UUID

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LoginViewModel(
    override val loginExtras: LoginActivityExtras,
    override val authorizationInfo: SznAuthorizationInfo,
    private val tokenProvider: ITokenProvider,
    override val instanceId: String
) : ViewModel(), ILoginViewModel {

    private var tokenJob: Job? = null

    override val error: MutableLiveData<Throwable> = MutableLiveData()
    override val token: MutableLiveData<Token?> = MutableLiveData()

    private val _resetLogin = MutableSharedFlow<Unit>()
    override val resetLogin: SharedFlow<Unit> = _resetLogin.asSharedFlow()

    /**
     * appScopes merges the caller's requested scopes with DEFAULT_SCOPES, and scopes is then built
     * from appScopes plus MASTER_SCOPES, so these two initializers must stay in this order.
     */
    override val appScopes: String = ScopeCoder.mergeScopes(
        loginExtras.scopes,
        SznAccountManager.DEFAULT_SCOPES
    )
    override val scopes: String = ScopeCoder.mergeScopes(
        appScopes,
        SznAccountManager.MASTER_SCOPES
    )

    // Unpredictable OAuth state value, checked against the returned code
    override val state: String = SznUtils.strToMD5(UUID.randomUUID().toString())

    override val clientId: String
        get() = authorizationInfo.clientId

    override fun loadTokenForCode(code: Code) {
        cancelTokenRequest()

        // Both values are cleared before the state check, so observers never see a token or error
        // left over from an earlier code.
        token.value = null
        error.value = null

        if (code.state != state) {
            error.value = Exception("State in code is different from request state")
            return
        }

        // The Job is kept so that a later loadTokenForCode can stop this fetch. withContext moves
        // only the provider call to IO, while the LiveData assignments run on viewModelScope's
        // main dispatcher.
        tokenJob = viewModelScope.launch {
            try {
                token.value = withContext(Dispatchers.IO) {
                    tokenProvider.obtainToken(
                        code.code,
                        authorizationInfo.clientId,
                        authorizationInfo.sznOauthRedirect
                    )
                }
            } catch (e: Exception) {
                // A request cancelled for a newer code leaves that code's state alone.
                if (e is CancellationException) throw e
                token.value = null
                error.value = e
            }
        }
    }

    override fun dispatchError(e: Exception) {
        error.value = e
    }

    override fun resetLogin() {
        token.value = null
        error.value = null

        // emit on this replay-less MutableSharedFlow suspends until current collectors take the
        // value and drops it when there are none, so it needs a coroutine.
        viewModelScope.launch {
            _resetLogin.emit(Unit)
        }
    }

    private fun cancelTokenRequest() {
        tokenJob?.cancel()
        tokenJob = null
    }

    class Factory(
        private val context: Context,
        private val instanceId: String,
        private val loginExtras: LoginActivityExtras,
        private val authorizationInfo: SznAuthorizationInfo
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked: create returns a LoginViewModel whatever modelClass asks for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            LoginViewModel(
                loginExtras,
                authorizationInfo,
                ApplicationComponents.provideTokenProvider(
                    context,
                    instanceId,
                    authorizationInfo
                ),
                instanceId
            ) as T
    }
}
