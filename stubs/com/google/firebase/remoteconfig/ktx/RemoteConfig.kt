// Stand-in for Firebase Remote Config's ktx API: a run or test sets serverValues, fetching activates them;
// a set fetchError makes the fetch fail, as offline.
package com.google.firebase.remoteconfig.ktx

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.Firebase

class FirebaseRemoteConfigSettings

object FirebaseRemoteConfig {
    val serverValues = mutableMapOf<String, String>()
    private val activeValues = mutableMapOf<String, String>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    var fetchError: Exception? = null

    fun fetchAndActivate(): Task<Boolean> {
        fetchError?.let { return Tasks.forException(it) }
        val changed = activeValues != serverValues
        activeValues.clear()
        activeValues.putAll(serverValues)
        return Tasks.forResult(changed)
    }

    fun getString(key: String) = activeValues[key] ?: ""
}

val Firebase.remoteConfig get() = FirebaseRemoteConfig

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.() -> Unit) = FirebaseRemoteConfigSettings().apply(init)
