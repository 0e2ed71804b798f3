// Stand-in for Intercom's user attributes.
package io.intercom.android.sdk

/**
 * Holds only name, email and phone, unlike Intercom's builder.
 */
data class UserAttributes(val name: String?, val email: String?, val phone: String?) {
    class Builder {
        private var name: String? = null
        private var email: String? = null
        private var phone: String? = null

        fun withName(name: String?) = apply { this.name = name }
        fun withEmail(email: String?) = apply { this.email = email }
        fun withPhone(phone: String?) = apply { this.phone = phone }
        fun build() = UserAttributes(name, email, phone)
    }
}
