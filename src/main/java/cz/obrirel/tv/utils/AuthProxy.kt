/*
 * Exposes SznAccountManager calls to blocking and RxJava callers by running each call inside
 * runBlocking, so the calling thread waits. One shared instance is created lazily through
 * getInstance.
 */
package cz.obrirel.tv.utils

import android.app.Application
import android.content.Context

import cz.obrirel.auth.CheckedVersions
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.VersionCompatibilityCheck

import io.reactivex.Completable
import io.reactivex.Single

import kotlinx.coroutines.runBlocking

class AuthProxy private constructor(ctx: Context) {

    val manager: SznAccountManager = SznAccountManager.getInstance(ctx.applicationContext as Application, compatibilityCheck)

    /**
     * A failed or null result becomes a Single of an empty string rather than an error.
     */
    fun obtainSaid(user: SznUser): Single<String> = runBlocking {
        manager.obtainSaid(user).getOrNull()?.let{
            Single.just(it)
        } ?: Single.just("")
    }

    fun getAccounts(): List<SznUser> = runBlocking { manager.getAccounts() }

    fun getDefaultAccount(): SznUser? = runBlocking { manager.getDefaultAccount() }

    @Throws(InterruptedException::class)
    fun getRefreshToken(user: SznUser): Single<String> = Single.just(runBlocking { manager.getRefreshToken(user) })

    fun getAccountVersion(user: SznUser): Single<Int> = Single.just(runBlocking { manager.getAccountVersion(user) })

    fun invalidateAccessToken(user: SznUser): Unit = runBlocking { manager.invalidateAccessToken(user) }

    /**
     * Unlike the Single methods, removal runs only when the Completable is subscribed.
     */
    fun removeAccount(user: SznUser): Completable =
        Completable.fromAction { runBlocking { manager.removeAccount(user)  } }

    fun peekAuthToken(user: SznUser): String? = runBlocking { manager.peekAuthToken(user) }

    companion object {

        private var sInstance: AuthProxy? = null

        @JvmStatic
        val compatibilityCheck: CheckedVersions = CheckedVersions(VersionCompatibilityCheck.V917)

        @JvmStatic
        fun getInstance(ctx: Context): AuthProxy {
            // The first context passed decides the instance; later calls ignore their argument.
            return sInstance ?: AuthProxy(ctx).also { sInstance = it }
        }
    }

}
