/*
 * Token providers are built fresh on each call, while both storages for one name share a single
 * cached Room database, created on first request and kept for the life of the process.
 */
package cz.obrirel.auth.dimodule

import android.app.Application
import android.content.Context
import androidx.room.Room
import cz.obrirel.auth.SznAuthorizationInfo
import cz.obrirel.auth.accountstorage.IAccountStorage
import cz.obrirel.auth.accountstorage.sqlitestorage.AccountDatabase
import cz.obrirel.auth.accountstorage.sqlitestorage.SqliteAccountStorage
import cz.obrirel.auth.okhttp.HttpClient
import cz.obrirel.auth.profile.api.DatabaseUserInfoStorage
import cz.obrirel.auth.profile.api.IUserInfoStorage
import cz.obrirel.auth.token.ITokenProvider
import cz.obrirel.auth.token.RestTokenProvider
import cz.obrirel.auth.token.oauth.OAuthUrlBuilder

/**
 * Builds the application wide parts: token provider, account storage and user info storage.
 * One database per account manager name.
 */
internal object ApplicationComponents {

  /**
   * Keyed by database name; entries are never removed.
   */
  private val databases = HashMap<String, AccountDatabase>()

  /**
   * Each provider gets a client that stamps its requests with this instanceId.
   */
  fun provideTokenProvider(context: Context, instanceId: String, authorizationInfo: SznAuthorizationInfo): ITokenProvider =
    RestTokenProvider(HttpClient.getHttpClient(context, instanceId), OAuthUrlBuilder(authorizationInfo.environment))

  fun provideAccountStorage(context: Application, name: String): IAccountStorage =
    SqliteAccountStorage(provideDatabase(context, name))

  fun provideUserInfoStorage(context: Context, name: String): IUserInfoStorage =
    DatabaseUserInfoStorage(provideDatabase(context, name))

  /**
   * Locking the map makes concurrent first requests for one name build a single database.
   */
  private fun provideDatabase(context: Context, name: String): AccountDatabase = synchronized(databases) {
    // The manager reads the storage on the caller's thread too (content provider, scopes).
    databases.getOrPut(name) {
      // The application context keeps the cached database from holding on to whatever context came
      // in.
      Room.databaseBuilder(context.applicationContext, AccountDatabase::class.java, name)
        .allowMainThreadQueries()
        .build()
    }
  }
}
