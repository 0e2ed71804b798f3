/*
 * Carries a navigation action id and its argument Bundle as NavDirections. The factory builds the
 * global payment-failure action, putting the text under "message", the key that
 * PaymentFailureFragment reads.
 */
package com.mitania

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections

class HomeNavDirections(private val actionId: Int, private val arguments: Bundle) : NavDirections {
    override fun getActionId() = actionId

    override fun getArguments() = arguments

    companion object {
        fun actionGlobalPaymentFailureFragment(message: String) =
            HomeNavDirections(R.id.action_global_paymentFailureFragment, bundleOf("message" to message))
    }
}
