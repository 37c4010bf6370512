/*
 * Gives a WebView a second chance to accept a page whose certificate the platform rejected as
 * untrusted, using certificates bundled as raw resources. When such an error arrives on API 24 or
 * below, a background coroutine converts the WebView's certificate to X.509 and checks it with the
 * shared TrustCaManager. If that check fails, an OkHttp HEAD request to the same URL runs through
 * a client built on that manager, and an interceptor requires the server to present that same
 * certificate. On acceptance the SslErrorHandler proceeds; otherwise onTrueSslError runs and the
 * handler cancels.
 */
package cz.obrirel.lib_player.certificate

import android.content.Context
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import cz.obrirel.lib_player.certificate.TrustCaManager.Companion.withTrustCaManager
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket

/**
 * rawcerts are raw resource ids of certificates; subclasses may override onTrueSslError to react
 * to rejected pages.
 */
open class CustomCertEnabledWVClient(
    context: Context,
    private val rawcerts: IntArray
) : WebViewClient() {

    /**
     * A single resource id is wrapped into a one-element array.
     */
    constructor(context: Context, cert: Int) : this(context, intArrayOf(cert))

    /**
     * Built eagerly in the constructor, so reading the raw resources and the key store file
     * happens on the thread that creates this client.
     */
    val trustManager = TrustCaManager(context, rawcerts)
    /**
     * Null when building failed; it shares trustManager, so the HEAD request is judged by the same
     * rules as the direct check.
     */
    val client = getNewHttpClient(trustManager)

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // Only SSL_UNTRUSTED without a hostname mismatch on API 24 and below takes the custom path;
        // every other error, and every newer version, gets the default handling.
        if (error.primaryError == SslError.SSL_UNTRUSTED && !error.hasError(SslError.SSL_IDMISMATCH) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            // The handler is held and resolved later from a background thread, once the checks or
            // the network call finish.
            GlobalScope.launch {
                //Do checks in other thread
                try {
                    // Null when the bundle carries no encoded certificate or the bytes do not
                    // parse as X.509.
                    val certificate = getX509Certificate(error.certificate) as? X509Certificate
                    certificate?.let {
                        try {
                            // The auth type is fixed to "RSA"; a rejection here falls through to
                            // the network check.
                            trustManager.checkServerTrusted(arrayOf(it), "RSA")
                            handler.proceed()
                            // Leaves the coroutine so the network check is skipped.
                            return@launch
                        } catch (e: CertificateException) {
                            //Ignore
                        }
                    }
                    //The client is null when it could not be created
                    client?.let {
                        //Verify the certificate with a HEAD request through the client trusting the custom certificates,
                        //requiring the server to present the same certificate as the one seen by the WebView
                        (Request.Builder()).head()
                            .url(error.url)
                            .build().let {
                                // The interceptor is added only to this derived client; the shared
                                // client stays without it.
                                client.newBuilder()
                                    .addNetworkInterceptor(Interceptor { chain ->
                                        val peerCertificate = (chain.connection()?.socket() as? SSLSocket)
                                            ?.session?.peerCertificates?.firstOrNull()
                                        // A null WebView certificate always fails;
                                        // Certificate.equals compares encoded forms, so the server
                                        // must send the exact same leaf certificate.
                                        if (certificate == null || peerCertificate != certificate) {
                                            // As an IOException subclass, this ends the call in
                                            // onFailure.
                                            throw SSLPeerUnverifiedException("Server certificate does not match")
                                        }
                                        chain.proceed(chain.request())
                                    })
                                    .build()
                                    .newCall(it).enqueue(object : Callback {
                                    // Reached on connection errors, a handshake the trust manager
                                    // rejects, or a certificate mismatch.
                                    override fun onFailure(call: Call, e: IOException) {
                                        onTrueSslError()
                                        handler.cancel()
                                    }

                                    // Any HTTP status is accepted, since only the handshake and
                                    // the certificate match decide; the response is closed to
                                    // release the connection.
                                    override fun onResponse(call: Call, response: Response) {
                                        response.close()
                                        handler.proceed()
                                    }
                                })
                            }
                    } ?: run {
                        //If the certificate is not trusted and we don't have any instance of okhttp client available, cancel the request
                        onTrueSslError()
                        handler.cancel()
                    }
                } catch (e: CertificateException) {
                    // Any CertificateException escaping the checks rejects the page.
                    onTrueSslError()
                    handler.cancel()
                }
            }
        } else {
            // The default WebViewClient handling cancels the load.
            super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * Any exception while building is printed and turned into null, which onReceivedSslError
     * treats as no network fallback.
     */
    private fun getNewHttpClient(trustManager: TrustCaManager) =
        try {
            OkHttpClient.Builder()
                .withTrustCaManager(trustManager)
                .build()
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }

    /**
     * Reads the DER bytes that SslCertificate.saveState stores under "x509-certificate"; returns
     * null when they are absent or do not parse.
     */
    private fun getX509Certificate(sslCertificate: SslCertificate): Certificate? =
        SslCertificate.saveState(sslCertificate)
            .getByteArray("x509-certificate")
            ?.let {
                try {
                    CertificateFactory.getInstance("X.509")
                        .generateCertificate(ByteArrayInputStream(it))
                } catch (e: CertificateException) {
                    null
                }
            }

    /**
     * Runs just before handler.cancel on each rejection from the custom path; does nothing by
     * default.
     */
    open fun onTrueSslError() {

    }
}
