package cz.obrirel.auth.profile

import android.app.Application
import android.content.Context
import android.util.Log
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.VersionCompatibilityCheck
import cz.obrirel.auth.dimodule.ApplicationComponents
import cz.obrirel.auth.okhttp.HttpClient
import cz.obrirel.auth.profile.api.CacheableUserInfoParser
import cz.obrirel.auth.profile.api.IUserInfoStorage
import cz.obrirel.auth.profile.api.IUserProfileAPI
import cz.obrirel.auth.profile.api.UserProfileAPIImpl
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import okhttp3.OkHttpClient
import okhttp3.Request

class UserProfileProvider(
    private val context: Context,
    private val remoteUserProfileApi: IUserProfileAPI,
    private val userInfoStorage: IUserInfoStorage,
    private val httpClient: OkHttpClient,
) {

    /**
     * Blocks the calling thread until the request completes.
     */
    fun getUserInfoBlocking(user: SznUser): UserInfo = runBlocking {
        getUserInfo(user)
    }

    suspend fun getUserInfo(user: SznUser): UserInfo {
        return remoteUserProfileApi.getUser(user, CacheableUserInfoParser(user, userInfoStorage))
    }

    suspend fun getCachedUserInfo(user: SznUser): UserInfo? {
        return userInfoStorage.getUserInfo(user)
    }

    /**
     * Return a Flow that can yield values.
     * The cached user info is emitted first, if there is one.
     * The remote user info follows when the http request completes; errors of that request are only logged.
     *
     * @param user SznUser
     * @return Flow<UserInfo>, up to two values
     */
    fun obtainUserInfo(user: SznUser): Flow<UserInfo> = flow {
        val cachedUserInfo = getCachedUserInfo(user)
        if (cachedUserInfo != null) {
            Log.d("UserInfoProvider", "Has local user info: $cachedUserInfo")
            emit(cachedUserInfo)
        }
        try {
            emit(getUserInfo(user))
        } catch (t: Throwable) {
            Log.e("UserProfileProvider", "User info error: $t")
        }
    }

    /**
     * @param user SznUser
     * @return String userProfileUrl
     */
    fun getUserProfileUrlBlocking(user: SznUser): String = runBlocking {
        getUserProfileUrl(user)
    }

    suspend fun getUserProfileUrl(user: SznUser): String {
        return remoteUserProfileApi.getUserProfileUrl(user)
    }

    private fun resolveUserAvatarFile(user: SznUser): File {
        val dir = File(context.filesDir, USER_AVATAR_CACHE_DIR)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // A child name that starts with "/" still resolves inside dir. The name depends only on
        // userId.
        return File(dir, "/user_avatar_${user.userId}")
    }

    /**
     * @param user SznUser
     * @return File data for cached avatar
     */
    fun getCachedUserAvatarFile(user: SznUser): File? {
        val file = resolveUserAvatarFile(user)
        // isFile rules out a directory with the same name.
        if (file.exists() && file.isFile) {
            return file
        }
        return null
    }

    /**
     * Return a Flow that can yield values.
     * The path of the cached avatar file is emitted first, if there is one.
     * When the cache is outdated, the avatar is downloaded again and the path of the new file is emitted;
     * if the download fails and there was no cached file, the remote avatar url is emitted instead.
     *
     * @param user SznUser
     * @return Flow<String>, up to two values
     */
    fun obtainUserAvatarUrl(user: SznUser): Flow<String> = flow {
        val cachedAvatarFile = getCachedUserAvatarFile(user)
        if (cachedAvatarFile != null) {
            Log.d("UserProfileProvider", "Avatar cache exists: $cachedAvatarFile")
            emit(cachedAvatarFile.absolutePath)
        }

        // With no cached file the age counts from 0, so it is always outdated.
        // USER_AVATAR_CACHE_TIME is 600000 ms (10 minutes): a file written 5 minutes ago has age
        // 300000 and ends the flow here.
        val cacheAge = System.currentTimeMillis() - (cachedAvatarFile?.lastModified() ?: 0L)
        if (cacheAge <= USER_AVATAR_CACHE_TIME) {
            Log.d("UserProfileProvider", "Avatar cache time is valid: $cachedAvatarFile")
            return@flow
        }

        Log.d("UserProfileProvider", "Avatar cache is outdated: $cachedAvatarFile")

        // Only the first emission is taken, which is the cached user info when one exists, so the
        // remote request is not awaited then. Errors are swallowed, and a null ends the flow with
        // no further value.
        val userInfo = obtainUserInfo(user).catch { }.firstOrNull() ?: return@flow
        val avatarCacheFile = resolveUserAvatarFile(user)
        // Writes to the same path as the cached file, so a success overwrites it and refreshes its
        // modification time.
        if (downloadUserAvatar(userInfo.avatarUrl, avatarCacheFile.absolutePath)) {
            Log.d("UserProfileProvider", "Avatar cache download success: $avatarCacheFile")
            emit(avatarCacheFile.absolutePath)
        } else if (cachedAvatarFile == null) {
            Log.w("UserProfileProvider", "Avatar cache failed, using remote url")
            emit(userInfo.avatarUrl)
        }
    }

    private suspend fun downloadUserAvatar(userAvatarUrl: String, filePath: String): Boolean {
        // Network and file I/O run on the IO dispatcher, so callers on any dispatcher are not
        // blocked.
        return withContext(Dispatchers.IO) {
            try {
                httpClient.newCall(Request.Builder().url(userAvatarUrl).get().build()).execute().use { resp ->
                    if (resp.code != 200) {
                        Log.e("UserProfileProvider", "Avatar download error: ${resp.code} - ${resp.message}")
                        return@withContext false
                    }
                    val bytes = resp.body?.bytes()
                    val fos = FileOutputStream(filePath)
                    fos.use { it.write(bytes) }
                    return@withContext true
                }
            } catch (t: Throwable) {
                Log.e("UserProfileProvider", "Avatar download error: $t")
            }
            return@withContext false
        }
    }

    companion object {
        const val SCOPE_PROFILE = "rus-login"
        const val SCOPE_USER_INFO = "r:ucet"
        const val USER_AVATAR_CACHE_DIR = "userData"
        const val USER_AVATAR_CACHE_TIME = 10 * 60_000

        @JvmOverloads
        fun createInstance(context: Context, accountManagerName: String = SznAccountManager.DEFAULT_ACCOUNT_MANAGER_NAME): UserProfileProvider {
            val instance = SznAccountManager.getInstance(
                context.applicationContext as Application, accountManagerName,
                VersionCompatibilityCheck.currentCheck
            )
            val httpClient = HttpClient.getHttpClient(context, instance.instanceId)
            val remoteUserProfileApi = UserProfileAPIImpl(instance, httpClient)
            // Storage is keyed by the account manager name, so each manager has its own cached
            // user info.
            val userInfoStorage = ApplicationComponents.provideUserInfoStorage(context, instance.name)
            return UserProfileProvider(context, remoteUserProfileApi, userInfoStorage, httpClient)
        }
    }

}
