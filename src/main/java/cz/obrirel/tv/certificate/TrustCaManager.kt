/*
 * Builds a TLS trust manager that accepts a peer chain when either the platform's default trust
 * manager or a manager backed by an app-private key store accepts it. The store is seeded from
 * certificates bundled as raw resources. It is read from a file in private storage and written
 * back to it, and it can grow at run time. The constructor reads certificates, then the store,
 * then key managers, then the SSL context, each step using the previous one. Companion extensions
 * install the result into an OkHttp client.
 */
package cz.obrirel.tv.certificate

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

/**
 * @property trustedIssuers is a list of certificates of root certificate authorities trusted to issue other
 * certificates.
 */
class TrustCaManager(context: Context, rawcerts: IntArray) : X509TrustManager {

    /**
     * Bundled roots, one per resource id. A null entry is filtered out wherever the list is used.
     * Roots loaded from the store file are appended, so the list can hold duplicates.
     */
    private val trustedIssuers: MutableList<X509Certificate?> = rawcerts.map {
        readCert(context, it)
    }.toMutableList()

    var contextRef: WeakReference<Context>
    var keyStore: KeyStore?
    private val trustManagerFactory: TrustManagerFactory by lazy {
        // Built on first use from readKeyStore, which by then returns the stored field, so the
        // fallback managers check the same store that addValidCertificateToKeyStore updates.
        TrustManagerFactory.getInstance("X509").also {
            it.init(readKeyStore())
        }
    }

    @Throws(CertificateException::class, IOException::class)
    private fun readCert(context: Context, certResourceId: Int): X509Certificate? {
        val caInput = context.resources.openRawResource(certResourceId)
        val ca = caInput.use {
            CertificateFactory.getInstance("X.509").generateCertificate(it)
        }
        return ca as? X509Certificate
    }

    private fun readKeyStore(): KeyStore {
        // During construction the field is still unset, so a new store of the platform default
        // type is built here; later calls return the cached one.
        return keyStore ?: let {
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())

            contextRef.get()?.let { context ->
                try {
                    val serverCertsIn = context.openFileInput(SERVER_CERTIFICATE_STORE)
                    keyStore.load(serverCertsIn, SERVER_KS_PASSWORD.toCharArray())

                    // PKIXParameters throws if the loaded store holds no trusted certificate
                    // entries, which, like a missing file on first run, sends control to the catch
                    // branch.
                    PKIXParameters(keyStore).trustAnchors.forEach {
                        trustedIssuers.add(it.trustedCert)
                    }
                    // Bundled roots missing from a store written by an earlier run are added to it
                    // and saved.
                    val missing = trustedIssuers.filterNotNull().filter { keyStore.getCertificateAlias(it) == null }
                    missing.forEach { keyStore.setCertificateEntry(it.hashCode().toString(), it) }
                    if (missing.isNotEmpty()) saveKeyStore(keyStore)
                } catch (e: Exception) {
                    // Any failure above, such as the missing file on first run, rebuilds the
                    // store. An empty store is initialised, every bundled root is added with its
                    // hash code as alias, and the result is saved so later runs take the try
                    // branch.
                    keyStore.load(null, null)
                    trustedIssuers.filterNotNull().forEach { rootCertificate ->
                        keyStore.setCertificateEntry(rootCertificate.hashCode().toString(), rootCertificate)
                    }
                    saveKeyStore(keyStore)
                }
            }

            keyStore
        }
    }

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    fun addValidCertificateToKeyStore(cert: X509Certificate) {
        // Does nothing if no store exists; otherwise the certificate joins the accepted issuers
        // and the store, and the file is rewritten so it survives restarts.
        keyStore?.let { keyStore ->
            trustedIssuers.add(cert)
            keyStore.setCertificateEntry(cert.hashCode().toString(), cert)
            // The fallback managers copy the store's roots when initialised, so they are renewed.
            trustManagerFactory.init(keyStore)
            saveKeyStore(keyStore)
        }
    }

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    private fun saveKeyStore(keyStore: KeyStore) {
        // Overwrites the whole file in private mode; nothing is written once the context has been
        // collected.
        contextRef.get()?.let { context ->
            val serverCertsOut =
                context.openFileOutput(SERVER_CERTIFICATE_STORE, Context.MODE_PRIVATE)
            keyStore.store(serverCertsOut, SERVER_KS_PASSWORD.toCharArray())
            serverCertsOut.close()
        }
    }

    var keyManagerFactory: KeyManagerFactory

    init {
        contextRef = WeakReference(context.applicationContext)
        keyStore = readKeyStore()

        keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply {
            init(keyStore, SERVER_KS_PASSWORD.toCharArray())
        }
    }

    /**
     * Initialised after the init block, so keyManagerFactory is already set when createSslContext
     * reads it.
     */
    var sslContext: SSLContext? = createSslContext()

    private fun createSslContext(): SSLContext {
        return SSLContext.getInstance("SSL").apply {
            // This manager is the context's only trust manager, so every handshake on its sockets
            // is decided by the check methods below.
            init(keyManagerFactory.keyManagers, arrayOf(this@TrustCaManager), SecureRandom())
        }
    }

    /**
     * The chain passes if the default manager accepts it; otherwise each X509 manager from the
     * store-backed factory is tried, and one success is enough. A chain signed only by a bundled
     * root fails the default check, passes a store manager, and nothing is thrown; if all fail,
     * the last rejection is rethrown.
     */
    override fun checkClientTrusted(c: Array<X509Certificate?>, authType: String?) {
        var passed = true
        var exception: CertificateException? = null
        try {
            originalTrustManager?.checkClientTrusted(c, authType)
        } catch (e: CertificateException) {
            exception = e
            passed = false
        }
        if (!passed) {
            trustManagerFactory.trustManagers?.let { trustManagers ->
                trustManagers
                    .filterIsInstance(X509TrustManager::class.java)
                    .forEach {
                        try {
                            it.checkClientTrusted(c, authType)
                            passed = true
                        } catch (e: CertificateException) {
                            exception = e
                        }
                    }
            }
        }
        exception?.let {
            if (!passed) throw it
        }
    }

    /**
     * Same two-stage check for server chains, except the default manager's rejection is not kept,
     * so the exception thrown is the last fallback's.
     */
    override fun checkServerTrusted(c: Array<X509Certificate?>, authType: String?) {
        var passed = true
        var exception: CertificateException? = null
        try {
            originalTrustManager?.checkServerTrusted(c, authType)
        } catch (e: CertificateException) {
            passed = false
        }
        if (!passed) {
            trustManagerFactory.trustManagers?.let { trustManagers ->
                trustManagers
                    .filterIsInstance(X509TrustManager::class.java)
                    .forEach {
                        try {
                            it.checkServerTrusted(c, authType)
                            passed = true
                        } catch (e: CertificateException) {
                            exception = e
                        }
                    }
            }
        }
        exception?.let {
            if (!passed) throw it
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        val acceptedIssuers = originalTrustManager?.acceptedIssuers ?: emptyArray()
        // The union drops duplicates, so a root that is both bundled and stored, or also in the
        // system set, appears once.
        return trustedIssuers
            .filterNotNull()
            .union(acceptedIssuers.toList())
            .toTypedArray()
    }

    companion object {
        // Keystore file relatively to the root of application directory.
        private const val SERVER_CERTIFICATE_STORE = "ServerKeyStore.keystore"
        private const val SERVER_KS_PASSWORD = "keystore_pass"

        var originalTrustManager: X509TrustManager? = null

        init {
            // A null key store makes the factory use the platform's system roots; its first
            // manager is kept as the default check shared by all instances.
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).also {
                it.init(null as KeyStore?)
                originalTrustManager = it.trustManagers[0] as X509TrustManager
            }
        }

        fun OkHttpClient.Builder.withCertificate(context: Context, vararg rawcerts: Int): OkHttpClient.Builder {
            val trustCaManager = TrustCaManager(context, rawcerts)
            // OkHttp receives both the socket factory and the matching trust manager; without a
            // context or factory the builder is returned unchanged.
            trustCaManager.sslContext?.socketFactory?.let {
                sslSocketFactory(it, trustCaManager)
            }

            return this
        }

        fun OkHttpClient.Builder.withTrustCaManager(trustManager: TrustCaManager): OkHttpClient.Builder {
            trustManager.sslContext?.socketFactory?.let {
                sslSocketFactory(it, trustManager)
            }

            return this
        }

        fun OkHttpClient.acceptCertificate(context: Context, vararg rawcerts: Int): OkHttpClient {
            // newBuilder starts from this client's settings, so the receiver is left as it was and
            // a new client with the extra trust is returned.
            return newBuilder().withCertificate(context, *rawcerts).build()
        }
    }
}
