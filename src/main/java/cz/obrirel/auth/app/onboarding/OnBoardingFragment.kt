package cz.obrirel.auth.app.onboarding

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.LifecycleOwner
import cz.obrirel.auth.LoginActivityExtras
import cz.obrirel.auth.LoginActivityResult
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.app.onboarding.model.OnBoardingScreenConfig

private const val RESULT_BUNDLE_KEY = "OnBoardingFragment_Result"

fun Fragment.setFragmentResultListener(
  requestKey: String,
  onResult: (OnBoardingFragment.Result) -> Unit,
) = parentFragmentManager.setFragmentResultListener(requestKey, this, onResult)

fun FragmentManager.setFragmentResultListener(
  requestKey: String,
  lifecycleOwner: LifecycleOwner,
  onResult: (result: OnBoardingFragment.Result) -> Unit,
) = setFragmentResultListener(requestKey, lifecycleOwner) { receivedRequestKey, bundle ->
  if (requestKey == receivedRequestKey) {
    // Throws IllegalStateException if the bundle holds no Result under RESULT_BUNDLE_KEY, so a bad
    // payload fails at once instead of passing null on.
    val result = checkNotNull(
      BundleCompat.getParcelable(bundle, RESULT_BUNDLE_KEY, OnBoardingFragment.Result::class.java),
    ) {
      "Invalid bundle"
    }
    onResult(result)
  }
}

/**
 * OnBoarding fragment that shows list of users with additional login buttons.
 *
 * ## Usage
 *
 * Create new instance of this OnBoardingFragment:
 * ```
 * val onBoardingFragment: OnBoardingFragment = OnBoardingFragment.newInstance(
 *   loginActivityExtras = loginActivityExtras,
 *   requestKey = USER_SELECTED_REQUEST_KEY
 * )
 * ```
 * Where:
 * 1) loginActivityExtras - configuration of the On Boarding screen
 * 2) requestKey - (Optional) result is returned to the calling Fragment/Activity by using Android's
 * Fragment Result API [setFragmentResultListener]. This function specifies the requestKey that
 * will be used when delivering result to the caller.
 *
 * *NOTE* - it's also possible to extend [OnBoardingFragment] and override all
 * 'onXXX(..)' functions that are called when user interacts with the ui. And 'getLoginActivityExtras'
 * function to provide login extras dynamically.
 */
open class OnBoardingFragment : Fragment() {

    interface Result : Parcelable {

        data class UserLoggedIn(
            val user: SznUser,
            val loginExtras: Bundle?
        ) : Result {

            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The field order here (user, then bundle) must match createFromParcel exactly, or
                // reading will misalign.
                user.writeToParcel(parcel, flags)
                parcel.writeBundle(loginExtras)
            }

            companion object {

                @JvmField
                val CREATOR = object : Parcelable.Creator<UserLoggedIn> {

                    override fun createFromParcel(parcel: Parcel): UserLoggedIn {
                        return UserLoggedIn(
                            user = SznUser.CREATOR.createFromParcel(parcel),
                            loginExtras = parcel.readBundle(UserLoggedIn::class.java.classLoader),
                        )
                    }

                    override fun newArray(size: Int): Array<UserLoggedIn?> = arrayOfNulls(size)
                }
            }
        }

        data class UserSelected(
            val user: SznUser,
        ) : Result {

            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                user.writeToParcel(parcel, flags)
            }

            companion object {

                @JvmField
                val CREATOR = object : Parcelable.Creator<UserSelected> {

                    override fun createFromParcel(parcel: Parcel): UserSelected {
                        return UserSelected(
                            user = SznUser.CREATOR.createFromParcel(parcel),
                        )
                    }

                    override fun newArray(size: Int): Array<UserSelected?> = arrayOfNulls(size)
                }
            }
        }

        /**
         * Fragment is dismissed - no specific action done by the user
         */
        data object Dismissed : Result {

            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Dismissed carries no data, but writes one placeholder int so the parcel is never
                // empty; createFromParcel must keep reading exactly that int to stay in step.
                parcel.writeInt(1)
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<Dismissed> {

                override fun createFromParcel(parcel: Parcel): Dismissed {
                    // Consumes the placeholder written by writeToParcel; the value itself is
                    // ignored.
                    parcel.readInt()
                    return Dismissed
                }

                override fun newArray(size: Int): Array<Dismissed?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Held as Compose state so that extras replaced later through setLoginActivityExtras are used
     * by the running composition.
     */
    private val loginActivityExtras: MutableState<LoginActivityExtras?> = mutableStateOf(null)

    // =============================================================================================
    // Fragment
    // =============================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws IllegalStateException when the arguments carry no extras, so every instance must
        // be given extras through newInstance or setLoginActivityExtras.
        loginActivityExtras.value = checkNotNull(
            value = arguments?.let {
                BundleCompat.getParcelable(it, ARG_LOGIN_EXTRAS, LoginActivityExtras::class.java)
            }
        ) {
            "Cannot get login extras from arguments"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // The composition lives as long as the fragment's view lifecycle, not just the window
            // attachment.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                OnBoardingFragmentContent()
            }
        }
    }

    /**
     * Replaces the login extras and stores them into the fragment arguments
     */
    fun setLoginActivityExtras(extras: LoginActivityExtras) {
        // Updates the live state for the current composition and also persists the new extras in
        // the arguments.
        loginActivityExtras.value = extras
        updateArguments {
            putParcelable(ARG_LOGIN_EXTRAS, extras)
        }
    }

    /**
     * Sets the key under which the [Result] is delivered
     */
    fun setRequestKey(requestKey: String?) {
        // Passing null clears the key, which stops all result delivery.
        updateArguments {
            putString(ARG_REQUEST_KEY, requestKey)
        }
    }

    // =============================================================================================
    // OnBoardingFragment
    // =============================================================================================

    @Composable
    private fun OnBoardingFragmentContent() {
        // Extras from an overridden getLoginActivityExtras take priority; a null result falls back
        // to the stored extras. If both are null, requireNotNull throws IllegalArgumentException
        // at login time.
        val currentGetLoginActivityExtras by rememberUpdatedState { invokePlace: LoginInvokePlace ->
            getLoginActivityExtras(invokePlace) ?: requireNotNull(this.loginActivityExtras.value)
        }

        OnBoardingScreen(
            loginActivityExtras = {
                currentGetLoginActivityExtras(it)
            },
            onLoggedIn = {
                onLoggedIn(it)
            },
            onUserRemoved = {
                onUserRemoved(it)
            },
            onUserSelected = {
                onUserSelected(it)
            },
            onLoginClick = {
                onLoginClick()
            },
            onLoginError = {
                onLoginError(it)
            },
            onLoginCancel = {
                onLoginCancel()
            },
            config = OnBoardingScreenConfig.fromResources().copy(showCloseButton = true),
            onCloseClick = {
                onCloseClick()
            },
            onOtherAccountClick = {
                onOtherAccountClick()
            },
        )
    }

    /**
     * Returns [LoginActivityExtras] to be used when calling login with given [invokePlace]
     *
     * @param invokePlace origin of the login invocation
     * @return extras to be used when calling login
     */
    open fun getLoginActivityExtras(invokePlace: LoginInvokePlace): LoginActivityExtras? = null

    /**
     * Called when this fragment is closed. For example user clicked on the close button
     */
    open fun onCloseClick() {
        setResult(Result.Dismissed)
    }

    /**
     * Called after successful login
     */
    open fun onLoggedIn(
        result: LoginActivityResult.LoggedIn
    ) {
        // Forwards only the user and the login extras from the login result to the caller.
        setResult(
            Result.UserLoggedIn(
                user = result.user,
                loginExtras = result.loginExtras
            )
        )
    }

    /**
     * Called when user is selected
     */
    open fun onUserSelected(user: SznUser) {
        setResult(Result.UserSelected(user))
    }

    /**
     * Called when some error occurs during login
     */
    open fun onLoginError(error: Throwable) {
        // nothing to do
    }

    /**
     * Called when login is cancelled
     */
    open fun onLoginCancel() {
        // nothing to do
    }

    /**
     * Called when user clicks the default login button
     */
    open fun onLoginClick() {
        // nothing to do
    }

    /**
     * Called when user clicks on the 'Other account' button
     */
    open fun onOtherAccountClick() {
        // nothing to do
    }

    /**
     * Called when user is removed
     */
    open fun onUserRemoved(user: SznUser) {
        // nothing to do
    }

    // =============================================================================================
    // Internal
    // =============================================================================================

    private fun setResult(result: Result) {
        // Results are delivered only when a request key was set; with a null key every result,
        // including Dismissed, is silently dropped.
        arguments?.getString(ARG_REQUEST_KEY)?.let { key ->
            setFragmentResult(
                requestKey = key,
                result = bundleOf(RESULT_BUNDLE_KEY to result)
            )
        }
    }

    private fun updateArguments(block: Bundle.() -> Unit) {
        // Reuses the existing arguments so that values stored earlier (extras or request key) are
        // kept when one of them changes.
        val newArgs = arguments ?: Bundle()
        block(newArgs)
        // Storing into arguments lets onCreate read the values back after the fragment is
        // recreated.
        arguments = newArgs
    }

    // =============================================================================================
    // Companion
    // =============================================================================================

    companion object {

        private const val ARG_LOGIN_EXTRAS = "ARG_LOGIN_EXTRAS"
        private const val ARG_REQUEST_KEY = "ARG_REQUEST_KEY"

        /**
         * Creates new instance of OnBoardingFragment.
         * Results ([Result]) are delivered under the [requestKey]
         */
        fun newInstance(
            loginActivityExtras: LoginActivityExtras,
            requestKey: String? = null,
        ): OnBoardingFragment {
            val fragment = OnBoardingFragment()
            // A null requestKey is stored as is, so this instance delivers no results unless
            // setRequestKey is called later.
            fragment.arguments = bundleOf(
                ARG_LOGIN_EXTRAS to loginActivityExtras,
                ARG_REQUEST_KEY to requestKey,
            )
            return fragment
        }
    }
}
