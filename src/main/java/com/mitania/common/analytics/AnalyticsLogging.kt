/*
 * Logs a named event with its parameters to Firebase Analytics, taking the Context from Koin, so
 * Koin must be started before the first call.
 */
package com.mitania.common.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

object AnalyticsLogging : KoinComponent {
    fun logCustomEvent(name: String, bundle: Bundle) {
        FirebaseAnalytics.getInstance(get()).logEvent(name, bundle)
    }
}
