/*
 * Keeps the auth token, the signed-in user as JSON and a flag for whether the push token was sent,
 * all in the private "session" preferences file. Every read goes back to the preferences, so there
 * is no cached copy.
 */
package com.mitania.bases.services

import android.content.Context
import com.mitania.network.response.models.User
import com.squareup.moshi.Moshi

class SessionManager(context: Context, moshi: Moshi) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    private val userAdapter = moshi.adapter(User::class.java)

    /**
     * Assigning null calls putString with null, which SharedPreferences treats as removing the
     * key. After token = null, hasValidSession returns false.
     */
    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()

    var user: User?
        get() = prefs.getString("user", null)?.let(userAdapter::fromJson)
        set(value) = prefs.edit().putString("user", value?.let(userAdapter::toJson)).apply()

    var pushTokenSent: Boolean
        get() = prefs.getBoolean("push_token_sent", false)
        set(value) = prefs.edit().putBoolean("push_token_sent", value).apply()

    fun hasValidSession() = token != null
}
