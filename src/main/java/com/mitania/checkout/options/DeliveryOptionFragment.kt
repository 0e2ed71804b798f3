/*
 * A single button asking the host activity to open location selection. The host must implement
 * NavigationListener; any other host throws ClassCastException when the button is clicked.
 */
package com.mitania.checkout.options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.mitania.R

class DeliveryOptionFragment : Fragment() {

    interface NavigationListener {
        fun navigateToLocationSelectionWith()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        Button(requireContext()).apply {
            setText(R.string.txt_choose_location)
            setOnClickListener { (requireActivity() as NavigationListener).navigateToLocationSelectionWith() }
        }
}
