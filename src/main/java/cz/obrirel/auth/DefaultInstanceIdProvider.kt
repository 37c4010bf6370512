/*
 * Supplies an instance ID that stays the same across launches. On construction it reads the ID
 * from private shared preferences. If none is stored, it creates a random UUID and saves it
 * asynchronously with apply. The ID is kept in memory, so every getInstanceId call returns the
 * same string.
 */
package cz.obrirel.auth

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

internal class DefaultInstanceIdProvider(context: Context): IInstanceIdProvider {

    private val instanceId: String

    init {
        val sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        instanceId = sharedPreferences.getString(KEY_INSTANCE_ID, null)
            ?: createInstanceId(sharedPreferences)
    }

    override fun getInstanceId() = instanceId

    private fun createInstanceId(prefs: SharedPreferences): String {
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_INSTANCE_ID, id).apply()
        return id
    }

    companion object {
        private const val PREFERENCES = "instanceIdPreferences"
        private const val KEY_INSTANCE_ID = "defaultInstanceId"
    }
}
