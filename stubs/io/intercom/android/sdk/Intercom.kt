// Stand-in for the Intercom messenger SDK: keeps what it is told, shows nothing.
package io.intercom.android.sdk

import io.intercom.android.sdk.identity.Registration

class Intercom private constructor() {
    enum class Visibility { VISIBLE, GONE }

    var registration: Registration? = null
    var unidentified = false
    var messageVisibility = Visibility.GONE
    var padding = 0

    fun registerIdentifiedUser(registration: Registration) {
        this.registration = registration
        unidentified = false
    }

    fun registerUnidentifiedUser() {
        registration = null
        unidentified = true
    }

    /**
     * Does nothing here; Intercom's own call opens the conversation from a tapped Intercom push.
     */
    fun handlePushMessage() {
    }

    fun setBottomPadding(padding: Int) {
        this.padding = padding
    }

    fun setInAppMessageVisibility(visibility: Visibility) {
        messageVisibility = visibility
    }

    companion object {
        private val client = Intercom()

        @JvmStatic
        fun client() = client
    }
}
