/*
 * Payment result screens. PaymentFailureFragment shows the "message" argument set by
 * HomeNavDirections.actionGlobalPaymentFailureFragment. SubscriptionSuccessDialogFragment shows a
 * fixed success text, and its OK button has no listener, so it only dismisses the dialog.
 */
package com.mitania.checkout.payment

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.mitania.R

class PaymentFailureFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        TextView(requireContext()).apply { text = requireArguments().getString("message") }
}

class SubscriptionSuccessDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?) =
        AlertDialog.Builder(requireContext()).setMessage(R.string.txt_payment_success)
            .setPositiveButton(android.R.string.ok, null).create()
}
