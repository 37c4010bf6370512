/*
 * Decides certificate acceptance by asking the platform's default trust manager first and then
 * trust managers built over an app-private key store seeded from raw-resource certificates.
 * Construction reads the bundled certificates, loads the key store file or creates it, then sets
 * up key managers and an SSLContext that uses this object as its trust manager. Companion
 * extensions plug that context's socket factory into OkHttp builders. Certificates added at
 * runtime go into the in-memory store and rewrite the file.
 */
package cz.obrirel.lib_player.certificate

import android.content.Context
import java.io.IOException
import java.lang.ref.WeakReference
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.PKIXParameters
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

class TrustCaManager(context: Context, rawcerts: IntArray) : X509TrustManager {

    companion object {
        /**
         * Password for both the key store file and its key managers.
         */
        private const val SERVER_KS_PASSWORD = "keystore_pass"
        private const val SERVER_CERTIFICATE_STORE = "ServerKeyStore.keystore"
        /**
         * Shared by all instances and set once when the companion is first initialised.
         */
        var originalTrustManager: X509TrustManager? = null

        init {
            // A null KeyStore makes the factory use the platform's default CA store.
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(null as KeyStore?)
            val trustManagers = tmf.trustManagers
            // Only the first trust manager is kept, cast to X509TrustManager.
            originalTrustManager = trustManagers[0] as X509TrustManager
        }

        /**
         * Creates a new TrustCaManager on each call; when the SSL context or its socket factory is
         * null the builder is returned unchanged.
         */
        fun OkHttpClient.Builder.withCertificate(context: Context, vararg rawcerts: Int): OkHttpClient.Builder {
            TrustCaManager(context, rawcerts).let { manager ->
                manager.sslContext?.let {
                    it.socketFactory?.let {
                        sslSocketFactory(it, manager)
                    }
                }
            }
            return this
        }

        /**
         * Same as withCertificate but reuses an existing manager, so several clients share one key
         * store.
         */
        fun OkHttpClient.Builder.withTrustCaManager(trustManager: TrustCaManager): OkHttpClient.Builder {
            trustManager.let {
                it.sslContext?.let {
                    it.socketFactory?.let {
                        sslSocketFactory(it, trustManager)
                    }
                }
            }
            return this
        }

        /**
         * Returns a new client; the receiver is left unchanged.
         */
        fun OkHttpClient.acceptCertificate(context: Context, vararg rawcerts: Int): OkHttpClient {
            return this.newBuilder().withCertificate(context, *rawcerts).build()
        }
    }

    /**
     * Non-X.509 resources give null entries; readKeyStore later appends the store's anchors, so
     * the list can hold duplicates that getAcceptedIssuers removes.
     */
    private var trustedIssuers: MutableList<X509Certificate?> = rawcerts.map { readCert(context, it) }.toMutableList()

    /**
     * If the context is collected, reading and saving the key store file are skipped.
     */
    var contextRef: WeakReference<Context>
    var keyStore: KeyStore? = null
    var sslContext: SSLContext? = null
    var keyManagerFactory: KeyManagerFactory

    /**
     * Created on first use; readKeyStore then returns the cached keyStore, so the factory sees the
     * same store built in init.
     */
    private val trustManagerFactory by lazy {
        TrustManagerFactory.getInstance("X509").apply {
            init(readKeyStore())
        }
    }

    init {
        // Must be set before readKeyStore, which reads contextRef.
        contextRef = WeakReference(context.applicationContext)
        // keyStore is still null here, so readKeyStore loads or creates the store.
        keyStore = readKeyStore()
        keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply {
            init(keyStore, SERVER_KS_PASSWORD.toCharArray())
        }
        sslContext = createSslContext()
    }

    private fun createSslContext(): SSLContext? =
        SSLContext.getInstance("SSL").apply {
            // This instance is the only trust manager, so each handshake through this context goes
            // through checkServerTrusted.
            init(keyManagerFactory.keyManagers, arrayOf<TrustManager>(this@TrustCaManager), SecureRandom())
        }

    override fun checkClientTrusted(
        c: Array<out X509Certificate>,
        authType: String?
    ) {
        // Each custom manager is tried only after the default one rejects; any acceptance sets
        // trusted, and the last rejection is kept.
        var trusted = false
        var certificateException: CertificateException? = null
        try {
            originalTrustManager?.checkClientTrusted(c, authType)
            trusted = true
        } catch (e: CertificateException) {
            certificateException = e
            trustManagerFactory.trustManagers?.let {
                it.filterIsInstance<X509TrustManager>().forEach {
                    try {
                        it.checkClientTrusted(c, authType)
                        trusted = true
                    } catch (e: CertificateException) {
                        certificateException = e
                    }
                }
            }
        }
        // Throws only when no manager accepted the chain, rethrowing the last rejection.
        if (!trusted && certificateException != null) {
            throw certificateException!!
        }
    }

    override fun checkServerTrusted(
        c: Array<out X509Certificate>,
        authType: String?
    ) {
        // For example, a chain signed by a bundled CA is rejected by the default manager, then
        // accepted by a key store manager, so the method returns normally.
        var trusted = false
        var certificateException: CertificateException? = null
        try {
            originalTrustManager?.checkServerTrusted(c, authType)
            trusted = true
        } catch (e: CertificateException) {
            certificateException = e
            trustManagerFactory.trustManagers?.let {
                it.filterIsInstance<X509TrustManager>().forEach {
                    try {
                        it.checkServerTrusted(c, authType)
                        trusted = true
                    } catch (e: CertificateException) {
                        certificateException = e
                    }
                }
            }
        }
        if (!trusted && certificateException != null) {
            throw certificateException!!
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        // union drops duplicates by equals, merging bundled certificates with the platform's
        // accepted issuers.
        return trustedIssuers.filterNotNull().union(originalTrustManager?.acceptedIssuers.orEmpty().toList()).toTypedArray()
    }

    /**
     * use closes the resource stream; a certificate that is not X.509 gives null.
     */
    @Throws(CertificateException::class, IOException::class)
    private fun readCert(context: Context, certResourceId: Int) =
        context.resources.openRawResource(certResourceId).use { caInput ->
            CertificateFactory.getInstance("X.509").generateCertificate(caInput)
        }.let {
            it as? X509Certificate
        }

    private fun readKeyStore(): KeyStore? {
        // Returning the cached store keeps the lazy factory and later calls on the instance built
        // in init.
        keyStore?.let {
            return it
        }
        val ks = KeyStore.getInstance(KeyStore.getDefaultType())
        val context = contextRef.get()
        context?.let {
            try {
                // try to load one from FS
                ks.load(it.openFileInput(SERVER_CERTIFICATE_STORE), SERVER_KS_PASSWORD.toCharArray()).let {
                    // Bundled certificates added since the file was written join the store.
                    val missing = trustedIssuers.filterNotNull().filterNot { ks.containsAlias(it.hashCode().toString()) }
                    // Aliases are the certificate's hashCode as a decimal string, for example hash
                    // 12345 gives alias "12345".
                    missing.forEach { ks.setCertificateEntry(it.hashCode().toString(), it) }
                    // The file is rewritten only when at least one certificate was added.
                    if (missing.isNotEmpty()) saveKeyStore(ks)
                    // A missing file, or a store with no certificate entries, which makes
                    // PKIXParameters throw, lands in the catch and rebuilds the store from the
                    // bundled certificates.
                    PKIXParameters(ks).trustAnchors.forEach {
                        // The anchors include the bundled certificates, so they are appended again
                        // here.
                        trustedIssuers.add(it.trustedCert)
                    }
                }
            } catch (ex: Exception) {
                // it does not exists yet, create
                ks.load(null, null).let {
                    // add loaded certificate
                    trustedIssuers.filterNotNull().forEach {
                        // Same hashCode alias scheme as for certificates added to an existing
                        // file.
                        ks.setCertificateEntry(it.hashCode().toString(), it)
                    }
                    //save to FS
                    saveKeyStore(ks)
                }
            }
        }
        return ks
    }

    @Throws(IOException::class)
    fun addValidCertificateToKeyStore(cert: X509Certificate) {
        // Does nothing when no key store was created.
        keyStore?.let {
            trustedIssuers.add(cert)
            it.setCertificateEntry(cert.hashCode().toString(), cert)
            saveKeyStore(it)
        }
    }

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    private fun saveKeyStore(
        ks: KeyStore
    ) {
        // Nothing is written when the context has been collected.
        contextRef.get()?.let {
            // MODE_PRIVATE replaces any existing file.
            it.openFileOutput(SERVER_CERTIFICATE_STORE, Context.MODE_PRIVATE)
                .apply {
                    // Writes the whole store, so the file always reflects the current in-memory
                    // entries.
                    ks.store(this, SERVER_KS_PASSWORD.toCharArray())
                    close()
                }
        }
    }
}
