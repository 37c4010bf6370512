package cz.obrirel.auth.app.login

import android.content.res.Configuration
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import cz.obrirel.auth.R
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.app.IBackKeyCallback
import cz.obrirel.auth.app.IBackKeyHandler
import cz.obrirel.auth.app.login.di.LoginComponents
import cz.obrirel.auth.app.login.viewmodel.ILoginViewModel
import cz.obrirel.auth.app.web.IWebUrlHandler
import cz.obrirel.auth.connectivity.IConnectivityService
import cz.obrirel.auth.databinding.FragmentLoginBinding
import cz.obrirel.auth.dimodule.ActivityComponents
import cz.obrirel.auth.token.oauth.CodeParseException
import cz.obrirel.auth.token.oauth.CodeParser
import cz.obrirel.auth.token.oauth.OAuthUrlBuilder
import cz.obrirel.auth.utils.TintUtils
import io.reactivex.disposables.Disposable
import java.net.URI
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Fragment that displays a login web form to the user.
 */
internal class LoginFragment : Fragment(), IBackKeyCallback {

    /**
     * Various Seznam account components that could be replaced by a different implementation.
     */
    private val components = LoginComponents()

    /**
     * The view model of the login fragment
     */
    private val viewModel: ILoginViewModel by lazy { components.provideLoginViewModel(requireContext()) }

    /**
     * Builds authorizationCodeUrl for OAuth login
     */
    val urlBuilder: OAuthUrlBuilder by lazy { OAuthUrlBuilder(viewModel.authorizationInfo.environment) }

    /**
     * ViewBinding for this fragment, contains references to all views.
     */
    private var uiBind: FragmentLoginBinding? = null

    /**
     * Reference to back key handler (e.g. Activity). Needed to register/unregister callback.
     */
    private val backKeyHandler: IBackKeyHandler
        get() = components.provideBackKeyHandler(requireContext())

    /**
     * Reference to an instance that tells us how to handle an url other than OAuth login.
     */
    private val webUrlHandler: IWebUrlHandler
        get() = components.provideWebUrlHandler(requireContext())

    /**
     * Masks uiMode to its night bits, so only an explicit night setting counts; "undefined" is
     * treated as day.
     */
    private val isNightModeActive: Boolean get() = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    /**
     * Connectivity service used to inform us about network status changes.
     */
    private var connectivityService: IConnectivityService? = null

    /**
     * Reference to connectivity subscription. If not-null, then we are observing
     * connectivity changes.
     */
    private var connectivityDisposable: Disposable? = null

    /**
     * True if the web page was loaded successfully.
     */
    private var pageLoaded = false

    /**
     * True if the page finished loading with error (e.g. [android.webkit.WebViewClient.onReceivedError]).
     */
    private var lastRequestedUrlFailed = false

    /**
     * Headers that are added to the http request when loading the web view url.
     */
    val httpHeaders: Map<String, String> get() = mapOf(
        "X-Instance-Id" to viewModel.instanceId
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get connectivity service that we can use to determine if the device is connected to the internet.
        connectivityService =
            ActivityComponents.provideConnectivityService(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        uiBind = FragmentLoginBinding.inflate(inflater, container, false)
        val binding = uiBind!!
        // Use hard coded web settings
        binding.webView.settings.apply {
            javaScriptEnabled = true
            allowFileAccess = false
            allowContentAccess = false
            savePassword = false
        }
        // Enable appearance change in night mode
        if (isNightModeActive) {
            val webView = binding.webView
            // API 33 and newer use algorithmic darkening; older versions fall back to the
            // deprecated force-dark setting. Either is applied only if the WebView supports it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                    WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.settings, true)
                }
            } else {
                @Suppress("Deprecation")
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    //noinspection WrongConstant
                    WebSettingsCompat.setForceDark(webView.settings, WebSettingsCompat.FORCE_DARK_ON)
                }
            }
        }
        val toolbarElevation = resources.getDimensionPixelSize(R.dimen.toolbar_elevation)

        // The custom client intercepts every navigation, which keeps the OAuth redirect inside
        // this fragment.
        binding.webView.webViewClient = CustomWebViewClient()
        binding.webView.setBackgroundColor(resources.getColor(R.color.sznauth_color_background))
        // The toolbar is flat only while the page is scrolled to the very top.
        binding.webView.setOnScrollChangeListener { _, _, _, _, _ ->
            // Change elevation based on scroll position
            binding.toolbar.elevation = if(binding.webView.scrollY == 0) 0f else toolbarElevation.toFloat()
        }

        binding.retryButton.setOnClickListener {
            // Goes through loadLoginForm so the flags are reset and the offline check runs again.
            loadLoginForm()
        }
        binding.toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        binding.toolbar.navigationIcon = TintUtils.getTintedDrawable(
            context,
            R.drawable.ic_back,
            R.color.sznauth_color_accent
        )

        // Reload the login form whenever the view model requests a reset
        viewModel.resetLogin.onEach {
            // User wants to go back to login form.
            uiBind?.webView?.clearHistory()
            // History is cleared so the back key cannot return into the abandoned login pages.
            loadLoginForm()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        return uiBind!!.root
    }

    override fun onResume() {
        super.onResume()
        backKeyHandler.addCallback(this)
        // doFinally clears the field when the subscription is disposed, so a non-null value means
        // connectivity is being observed. Only a regained connection reloads, and only if the form
        // is not already loaded.
        connectivityDisposable = connectivityService?.connectivityChangeFlowable
            ?.doFinally { connectivityDisposable = null }
            // Only handle the event if the online state is regained.
            ?.filter { it.connected && !pageLoaded }
            ?.subscribe {
                loadLoginForm()
            }
    }

    override fun onPause() {
        super.onPause()
        backKeyHandler.removeCallback(this)
        // Paired with onResume, so no reload is triggered while the fragment is paused.
        connectivityDisposable?.dispose()
    }

    /**
     * True consumes the back key while the WebView has history; false lets the handler act, e.g.
     * close the screen.
     */
    override fun onBackKeyClicked(): Boolean {
        uiBind?.webView?.let { webView ->
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return false
    }

    /**
     * Loads the login form into the web view, or shows an error
     * if the device is offline.
     */
    private fun loadLoginForm() {
        // Callbacks from the view model or connectivity may arrive after the view is gone.
        val binding = uiBind ?: return
        // Both flags are reset before loading, so onPageFinished shows the page unless an error
        // arrives first.
        pageLoaded = false
        lastRequestedUrlFailed = false
        // A missing service counts as offline, the same as isConnected being false.
        if(connectivityService?.isConnected != true) {
            // We know that we are offline, loading an url would fail anyway. Show error and return.
            binding.errorLayout.visibility = View.VISIBLE
            binding.errorMessage.setText(R.string.sznauth_notification_no_internet)
            binding.progressIndicator.visibility = View.GONE
            // INVISIBLE keeps the WebView's layout space, unlike GONE.
            binding.webView.visibility = View.INVISIBLE
            return
        }
        showLoadingIndicator()
        val url = urlBuilder.buildLoginUrl(
            scopes = viewModel.scopes,
            clientId = viewModel.clientId,
            state = viewModel.state,
            accountName = viewModel.loginExtras.accountName,
            redirectUrl = viewModel.authorizationInfo.sznOauthRedirect,
            titleId = viewModel.loginExtras.title ?: "",
            lang = viewModel.loginExtras.language,
            stats = viewModel.loginExtras.stats,
            customParams = viewModel.loginExtras.customUrlParams
        )
        Log.d("LoginUrl", url)
        binding.webView.loadUrl(url, httpHeaders)
    }

    private fun showLoadingIndicator() {
        uiBind?.apply {
            progressIndicator.visibility = View.VISIBLE
            errorLayout.visibility = View.GONE
            webView.visibility = View.INVISIBLE
        }
    }

    /**
     * The WebView is hidden so the redirect target is never shown while the token is requested.
     */
    private fun onRedirect(url: String) {
        uiBind?.apply {
            webView.visibility = View.INVISIBLE
            progressIndicator.visibility = View.VISIBLE
        }
        try {
            // Check if the potential code is present in redirect url
            val tempCode = CodeParser().parseCodeFromUrl(url)

            // Code present in redirect url so execute request for our token
            viewModel.loadTokenForCode(tempCode)

        } catch (e: CodeParseException) {
            // No code is present in redirect url
            viewModel.dispatchError(e)
        }
    }

    private inner class CustomWebViewClient : WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // The WebView can still report errors after the fragment is destroyed; returning here
            // keeps getString and the view updates from running then.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) return
            // Only handle login page errors
            if (!urlBuilder.isLoginUrl(error.url)) {
                super.onReceivedSslError(view, handler, error)
                return
            }
            val logger = SznAccountManager.logger
            // The default WebViewClient cancels the request, so an SSL error on a login URL never
            // continues loading; the user gets the error layout and can retry.
            super.onReceivedSslError(view, handler, error)
            Log.e("LoginFragment:SSL", error.toString())
            // Only log error
            logger?.logError(RuntimeException("SSL error: $error"))
            val errMessage = getString(R.string.sznauth_error_internal)
            // Set before the following onPageFinished so that callback leaves the error layout
            // visible instead of revealing the WebView.
            lastRequestedUrlFailed = true
            pageLoaded = false
            uiBind?.apply {
                webView.visibility = View.INVISIBLE
                progressIndicator.visibility = View.GONE
                errorLayout.visibility = View.VISIBLE
                errorMessage.text = errMessage
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Handle login redirect here
            if (!isAdded) return true
            val uri = URI.create(url)
            // Logged without the query, which carries the authorization code on the redirect.
            Log.d("SznLogin", "Redirect: ${uri.host}${uri.path}")
            // A prefix match, so any query appended to the redirect URI, such as the code, still
            // counts as the redirect.
            if (url.startsWith(viewModel.authorizationInfo.sznOauthRedirect)) {
                // Yes redirect
                onRedirect(url)
            } else if (!urlBuilder.isLoginUrl(uri.toString())) {
                // Url that isn't part of the login process - let the host deal with this.
                webUrlHandler.openWebUrl(requireActivity(), url)
            } else {
                // Url is part of the login process, load it normally.
                if (urlBuilder.isLoginUrl(uri.toString())) showLoadingIndicator()
                // Every navigation inside the login flow is reloaded here so the X-Instance-Id
                // header goes with it; the WebView's own navigation is cancelled by returning
                // true.
                uiBind?.webView?.loadUrl(url, httpHeaders)
            }
            // Always true: the WebView never navigates on its own, each URL is either redirected,
            // handed to the host or reloaded above.
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // After an error this leaves the error layout in place; pageLoaded stays false so a
            // regained connection can reload.
            if (!lastRequestedUrlFailed) {
                uiBind?.apply {
                    progressIndicator.visibility = View.GONE
                    errorLayout.visibility = View.GONE
                    webView.visibility = View.VISIBLE
                }
                pageLoaded = true
            }
        }

        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // Only handle login page errors
            if (!urlBuilder.isLoginUrl(failingUrl)) return
            val logger = SznAccountManager.logger
            // Only log error
            logger?.logError(RuntimeException("Error received: $errorCode - $description ($failingUrl)"))
            @Suppress("DEPRECATION")
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED))  {
                val errMessage = getString(R.string.sznauth_error_internal)
                lastRequestedUrlFailed = true
                pageLoaded = false
                uiBind?.apply {
                    webView.visibility = View.INVISIBLE
                    progressIndicator.visibility = View.GONE
                    errorLayout.visibility = View.VISIBLE
                    errorMessage.text = errMessage
                }
            }
        }

        override fun onReceivedHttpError(
            view: WebView,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
        }

    }
}
