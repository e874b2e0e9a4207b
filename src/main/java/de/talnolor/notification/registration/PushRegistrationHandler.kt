package de.talnolor.notification.registration

import android.content.Context

/** The device's push user id and whether the push server knows it. */
class PushRegistrationHandler private constructor() {
    private fun prefs(context: Context) = context.getSharedPreferences("push_registration", Context.MODE_PRIVATE)

    fun getUserId(context: Context): String? = prefs(context).getString(KEY_USER_ID, null)

    fun isRegisteredOnServer(context: Context): Boolean = prefs(context).getBoolean(KEY_REGISTERED, false)

    /** The device's user id, registered at the push server first if it is not yet. */
    fun register(context: Context): String {
        val id = getUserId(context) ?: java.util.UUID.randomUUID().toString()
        if (!isRegisteredOnServer(context)) app.talnolor.PushServerClient.addRegistration(context, id)
        prefs(context).edit().putString(KEY_USER_ID, id).putBoolean(KEY_REGISTERED, true).apply()
        return id
    }

    fun clearUserId(context: Context) {
        prefs(context).edit().remove(KEY_USER_ID).remove(KEY_REGISTERED).apply()
    }

    companion object {
        private const val KEY_USER_ID = "userId"
        private const val KEY_REGISTERED = "registeredOnServer"
        private val instance = PushRegistrationHandler()

        @JvmStatic
        fun getInstance(): PushRegistrationHandler = instance
    }
}
