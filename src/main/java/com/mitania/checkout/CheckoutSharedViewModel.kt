/*
 * Checkout state kept at activity scope and shared by the checkout fragments. It loads the service
 * locations, copies the last GPS fix into two LiveData fields and reports a payment's status as
 * loading and then success or error. serviceLocations is a plain field rather than LiveData, so
 * readers have to read it after the load has finished.
 */
package com.mitania.checkout

import android.app.Application
import android.content.Context
import android.location.LocationManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mitania.bases.states.CommonStatusImp
import com.mitania.network.ApiService
import com.mitania.network.apiMessage
import com.mitania.network.response.models.ServiceLocation
import kotlinx.coroutines.launch

class CheckoutSharedViewModel(app: Application, private val api: ApiService) : AndroidViewModel(app),
    DefaultLifecycleObserver {

    /**
     * Stays empty until the request succeeds. A failed request leaves it empty and reports
     * nothing.
     */
    var serviceLocations: List<ServiceLocation> = emptyList()
        private set
    val userLatitude_ = MutableLiveData<Double>()
    val userLongitude_ = MutableLiveData<Double>()
    private val paymentStatusResult = MutableLiveData<CommonStatusImp<Int>>()
    val paymentStatusResult_: LiveData<CommonStatusImp<Int>> = paymentStatusResult

    fun startLogic() {
        viewModelScope.launch {
            // Runs concurrently with readUserLocation below, so the location can be set before the
            // list arrives.
            runCatching { api.serviceLocations() }.onSuccess { serviceLocations = it }
        }
        readUserLocation()
    }

    /**
     * Without the location permission or a known fix, the last values stay.
     */
    fun readUserLocation() {
        val locationManager = getApplication<Application>().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is queried. runCatching also turns a missing permission into null.
        runCatching { locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) }.getOrNull()?.let {
            userLatitude_.value = it.latitude
            userLongitude_.value = it.longitude
        }
    }

    fun getPaymentStatus(id: String) {
        // Set synchronously before the request starts, so observers see loading first.
        paymentStatusResult.value = CommonStatusImp.loading()
        viewModelScope.launch {
            // The assignment runs on viewModelScope's main dispatcher after the suspend call,
            // which LiveData.value requires. On success the value carries the raw status integer.
            paymentStatusResult.value = try {
                CommonStatusImp.success(api.paymentStatus(id).status)
            } catch (e: Exception) {
                CommonStatusImp.error(e.apiMessage())
            }
        }
    }
}
