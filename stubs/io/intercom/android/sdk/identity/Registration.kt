// Stand-in for Intercom's identified-user registration.
package io.intercom.android.sdk.identity

import io.intercom.android.sdk.UserAttributes

/**
 * Has no withEmail, unlike Intercom's Registration.
 */
class Registration private constructor() {
    var userId: String? = null
        private set
    var attributes: UserAttributes? = null
        private set

    fun withUserId(userId: String) = apply { this.userId = userId }

    fun withUserAttributes(attributes: UserAttributes) = apply { this.attributes = attributes }

    companion object {
        @JvmStatic
        fun create() = Registration()
    }
}
