package com.mitania.checkout.locationselection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.mitania.HomeNavDirections
import com.mitania.R
import com.mitania.checkout.CheckoutSharedViewModel
import com.mitania.network.response.models.ServiceLocation
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Shows the coordinates on the first line and then one line per service location name, all read
 * from the navigation arguments. When a result for REQUEST_CHECK_SETTING comes back as OK, it
 * reads the GPS fix again through the shared checkout view model and redraws the text.
 */
class LocationSelectionFragment : Fragment() {

    private val checkoutViewModel: CheckoutSharedViewModel by activityViewModel()
    private lateinit var latitude: String
    private lateinit var longitude: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): TextView {
        // All three argument keys must be present, as LocationSelectionFragmentDirections supplies
        // them; a missing string fails the non-null assertion.
        latitude = requireArguments().getString("latitude")!!
        longitude = requireArguments().getString("longitude")!!
        return TextView(requireContext()).apply { text = describe() }
    }

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    private fun describe() = (listOf("$latitude, $longitude") +
        (requireArguments().getSerializable("serviceLocations") as Array<ServiceLocation>).map { it.name })
        .joinToString("\n")

    @Deprecated("Forwarded by HomeActivity.onActivityResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CHECK_SETTING && resultCode == Activity.RESULT_OK) {
            checkoutViewModel.readUserLocation()
            // Double.toString gives the same text format as the strings passed in as initial
            // arguments, for example "29.1".
            latitude = checkoutViewModel.userLatitude_.value.toString()
            longitude = checkoutViewModel.userLongitude_.value.toString()
            (view as TextView).text = describe()
        }
    }

    companion object {
        /**
         * Whoever starts the settings screen must use this same code, or the result is ignored.
         */
        const val REQUEST_CHECK_SETTING = 1001
    }
}

/**
 * Builds the global action with exactly the keys that LocationSelectionFragment reads. The array
 * travels as a Serializable because ServiceLocation implements Serializable.
 */
object LocationSelectionFragmentDirections {
    fun actionGlobalLocationSelectionFragment(
        latitude: String,
        longitude: String,
        serviceLocations: Array<ServiceLocation>
    ) = HomeNavDirections(
        R.id.action_global_locationSelectionFragment,
        bundleOf("latitude" to latitude, "longitude" to longitude, "serviceLocations" to serviceLocations)
    )
}
