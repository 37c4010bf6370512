// Stand-in for the consent (CMP) service: the user's authorising interceptor the service would call
// with; it passes requests on unchanged.
package cz.obrirel.cmp

import okhttp3.Interceptor
import okhttp3.Response

abstract class CmpWrapInterceptor(private val interceptor: Interceptor) : Interceptor {
    abstract fun getOAuthToken(): String
    abstract fun getRusId(): String
    abstract fun getServiceName(): String
    abstract fun getUserAgent(): String
    abstract suspend fun isUserAuthorized(): Boolean

    override fun intercept(chain: Interceptor.Chain): Response = interceptor.intercept(chain)
}
