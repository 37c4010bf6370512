package cz.obrirel.auth.okhttp

import android.content.Context
import okhttp3.OkHttpClient

/**
 * The library's HTTP client; every request carries the application instance id.
 */
object HttpClient {
  private val baseClient by lazy { OkHttpClient() }

  @JvmStatic
  fun getHttpClient(context: Context, instanceId: String): OkHttpClient =
    baseClient.newBuilder()
      .addInterceptor { chain ->
        chain.proceed(chain.request().newBuilder().header("X-Instance-Id", instanceId).build())
      }
      .build()
}
