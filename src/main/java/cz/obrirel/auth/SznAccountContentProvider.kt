/*
 * Exposes the locally stored accounts of SznAccountManager to other apps through ContentProvider
 * queries, and lets an update call start a remote account sync. Query and update both first
 * compare the "env" query parameter with the manager's environment and return nothing when they
 * differ. A path ending in "accounts" returns one row per local account, while a path starting
 * with "account" returns one account by user id. Suspend manager calls are bridged with
 * runBlocking, which blocks the calling thread, and insert, delete and getType do nothing.
 */
package cz.obrirel.auth

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.util.Log
import cz.obrirel.auth.accountstorage.sqlitestorage.AccountInfo
import kotlinx.coroutines.runBlocking

class SznAccountContentProvider : ContentProvider() {

    /**
     * Looked up again on every access instead of being cached; the application context is cast to
     * Application for getInstance.
     */
    private val accountManager: SznAccountManager
        get() {
            val app = context!!.applicationContext
            return SznAccountManager.getInstance(app as Application, VersionCompatibilityCheck.getCurrentCheck())
        }

    private val environment: SznEnvironment
        get() = accountManager.authorizationInfo.environment

    /**
     * No setup happens here; the manager is obtained only when a call needs it.
     */
    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? {
        Log.d(LOGTAG, "Query: $uri")
        try {
            // A missing or unknown env makes valueOf throw, and the catch only logs it, so a
            // request with "?env=FOO" still goes on to list accounts.
            val queryEnv = SznEnvironment.valueOf(uri.getQueryParameter(QUERY_ENV) ?: "")
            if (queryEnv != environment) {
                Log.d(LOGTAG, "Requested environment is $queryEnv, my is $environment, nothing to return...")
                return null
            }
        } catch (e: Throwable) {
            Log.w(LOGTAG, "Invalid environment")
        }
        val lastSegment = uri.lastPathSegment
        val segments = uri.pathSegments
        // ".../accounts" lists all accounts and "account/42" returns user 42; the last segment is
        // checked first, so "account/accounts" also lists all.
        if (lastSegment == PATH_LIST_ACCOUNTS) {
            //list all accounts
            return listAccounts()
        } else if (segments.first() == PATH_ACCOUNT) {
            //get particular account data
            return getAccount(lastSegment?.toInt() ?: 0)
        }
        return null
    }

    override fun getType(uri: Uri) = null as String?

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        Log.d(LOGTAG, "Update: $uri")
        try {
            val queryEnv = SznEnvironment.valueOf(uri.getQueryParameter(QUERY_ENV) ?: "")
            if (queryEnv != environment) {
                Log.d(LOGTAG, "Requested environment is $queryEnv, my is $environment, nothing to return...")
                return 0
            }
        } catch (e: Throwable) {
            Log.w(LOGTAG, "Invalid environment")
        }
        val segments = uri.pathSegments
        // For a path such as "version/3/sync" this gives 3, and without a "version" segment it
        // gives 0.
        val remoteApiVersion = getRemoteApiVersion(segments)
        val lastSegment = uri.lastPathSegment
        // Only a "sync" last segment does anything; the result is always 0 because no rows are
        // changed.
        if (lastSegment == PATH_SYNC) {
            runBlocking {
                accountManager.syncRemoteAccounts(remoteApiVersion)
            }
        }
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    private fun listAccounts(): Cursor {
        //list all accounts
        val accountSet = runBlocking { accountManager.getLocalAccounts() }

        // Every account shares this one cursor, and accounts for which getAccountInfo returns null
        // add no row.
        val cursor = AccountCursor(CURSOR_USER)
        accountSet.accounts.forEach {
            //map to cursor
            accountManager.getAccountInfo(it)?.asCursor(cursor)
        }

        // The client gets the account set version and this side's remote API version along with
        // the rows.
        with(cursor.extras) {
            putLong(EXTRA_KEY_ACCOUNT_SET_VERSION, accountSet.accountSetVersion)
            putInt(EXTRA_KEY_REMOTE_API_VERSION, SznAccountManager.REMOTE_API_VERSION)
        }
        return cursor
    }

    private fun getAccount(userId: Int): Cursor? {
        //get particular account data
        val user = runBlocking {
            // Linear search by user id; an unknown id gives null, so the provider returns no
            // cursor.
            accountManager.getLocalAccounts().accounts.firstOrNull { it.userId == userId }
        }

        return user?.let {
            accountManager.getAccountInfo(it)?.asCursor()?.apply {
                extras.putInt(EXTRA_KEY_REMOTE_API_VERSION, SznAccountManager.REMOTE_API_VERSION)
            }
        }
    }

    // The version number is the path segment following "version"
    private fun getRemoteApiVersion(segments: List<String>): Int {
        val idx = segments.indexOf("version")
        return if (idx >= 0) segments[idx + 1].toInt() else 0
    }

    companion object {
        const val KEY_USER_INFO = "userInfo"
        const val KEY_USER_ID = "userId"
        const val KEY_ACCOUNT_NAME = "accountName"
        const val KEY_MASTER_TOKEN = "masterRefreshToken"
        const val KEY_DEFAULT_TIME = "accountDefaultTime"
        const val EXTRA_KEY_ACCOUNT_SET_VERSION = "accountSetVersion"
        const val EXTRA_KEY_REMOTE_API_VERSION = "remoteApiVersion"
        const val PATH_LIST_ACCOUNTS = "accounts"
        const val PATH_ACCOUNT = "account"
        const val PATH_SYNC = "sync"
        const val QUERY_ENV = "env"
        private const val LOGTAG = "SznAccountContentProvider"
        /**
         * Column order must match the value order in asCursor's addRow.
         */
        internal val CURSOR_USER = arrayOf(KEY_ACCOUNT_NAME, KEY_USER_ID, KEY_MASTER_TOKEN, KEY_DEFAULT_TIME, KEY_USER_INFO)
    }
}

/**
 * Appends one row in CURSOR_USER order, either to the given cursor (as listAccounts does for each
 * account) or to a fresh one.
 */
fun AccountInfo.asCursor(cursor: MatrixCursor = AccountCursor(SznAccountContentProvider.CURSOR_USER)): Cursor {
    cursor.addRow(
        arrayOf<Any?>(
            accountName,
            userId,
            masterToken,
            lastDefaultTime,
            userInfoData
        )
    )
    return cursor
}
