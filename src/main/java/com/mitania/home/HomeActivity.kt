/*
 * Hosts the signed-in main screen, whose bottom navigation bar is wired to a nav graph, and turns
 * payment-status results from a shared checkout view model into analytics events, a blocking wait
 * dialog and navigation to success or failure screens. Payment checks start when the activity
 * receives a new intent carrying the app's custom scheme. When the session is valid, it also
 * starts step counting. On Android Q and later this waits for the activity-recognition permission.
 * The activity also registers the user with Intercom and shows in-app messages only between
 * onResume and onStop.
 */
package com.mitania.home

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.firebase.messaging.FirebaseMessaging
import com.mitania.HomeNavDirections
import com.mitania.R
import com.mitania.about_you.AboutYouActivity
import com.mitania.bases.activities.BaseActivity
import com.mitania.bases.states.CommonStatusImp
import com.mitania.checkout.CheckoutSharedViewModel
import com.mitania.checkout.locationselection.LocationSelectionFragment
import com.mitania.checkout.locationselection.LocationSelectionFragmentDirections
import com.mitania.checkout.options.DeliveryOptionFragment
import com.mitania.common.analytics.AnalyticsLogging
import com.mitania.common.annotations.OrdersType
import com.mitania.databinding.ActivityHomeBinding
import com.mitania.steps_service.AlarmHandler
import com.mitania.steps_service.StepsForegroundService
import com.mitania.steps_service.setupFireStoreStepUpdaterService
import com.mitania.steps_service.setupStepUpdaterService
import com.mitania.utils.Constants
import com.tbruyelle.rxpermissions3.RxPermissions
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import kotlin.properties.Delegates
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeActivity : BaseActivity<HomeViewModel, ActivityHomeBinding>(
    HomeViewModel::class
), DeliveryOptionFragment.NavigationListener {

    private lateinit var navController: NavController
    /**
     * Set in the LOADING branch and dismissed in the SUCCESS and ERROR branches, so those branches
     * expect a LOADING result to have come first.
     */
    private lateinit var paymentStatusDialog: AlertDialog
    private val checkoutViewModel: CheckoutSharedViewModel by viewModel()

    override fun onCreateInit(savedInstance: Bundle?) {
        // Registers the checkout view model as a lifecycle observer, so it receives this
        // activity's lifecycle events before startLogic runs.
        lifecycle.addObserver(checkoutViewModel)
        navController = findNavController(R.id.nav_host_fragment)
        // Selecting a bottom-nav item navigates to the matching destination, and the selected item
        // follows navController.
        binding.bottomNav.setupWithNavController(navController)
        checkoutViewModel.startLogic()

        checkoutViewModel.paymentStatusResult_.observe(this, { commonStatusImpModel ->
            when (commonStatusImpModel.whichStatus()) {
                CommonStatusImp.SUCCESS -> {
                    paymentStatusDialog.dismiss()
                    // Only the four payment codes below cause an analytics event and navigation.
                    // Any other code, or null data, just closes the wait dialog.
                    commonStatusImpModel.fetchData()?.let {
                        when (it) {
                            Constants.PAYMENT_SUCCESS_STATUS_CODE -> {
                                // Every outcome logs the same "payment_result" event, told apart
                                // by a single true boolean key such as payment_success.
                                Bundle().apply {
                                    putBoolean("payment_success", true)
                                    AnalyticsLogging.logCustomEvent("payment_result", this)
                                }

                                navController.navigate(R.id.action_global_subscriptionSuccessDialogFragment)
                            }
                            Constants.PAYMENT_DRAFT_STATUS_CODE -> {
                                Bundle().apply {
                                    putBoolean("payment_drafted", true)
                                    AnalyticsLogging.logCustomEvent("payment_result", this)
                                }

                                // Draft, canceled and pending all open the same failure screen,
                                // and only the message string passed to it differs.
                                navController.navigate(HomeNavDirections.actionGlobalPaymentFailureFragment(getString(R.string.txt_payment_draft)))
                            }

                            Constants.PAYMENT_CANCELED_STATUS_CODE -> {
                                Bundle().apply {
                                    putBoolean("payment_canceled", true)
                                    AnalyticsLogging.logCustomEvent("payment_result", this)
                                }

                                navController.navigate(HomeNavDirections.actionGlobalPaymentFailureFragment(getString(R.string.txt_payment_cancelled)))
                            }

                            Constants.PAYMENT_PENDING_STATUS_CODE -> {
                                Bundle().apply {
                                    putBoolean("payment_pending", true)
                                    AnalyticsLogging.logCustomEvent("payment_result", this)
                                }

                                navController.navigate(HomeNavDirections.actionGlobalPaymentFailureFragment(getString(R.string.txt_payment_pending)))
                            }
                        }
                    }
                }
                CommonStatusImp.LOADING -> {
                    // Each LOADING result builds and shows a new dialog and replaces the stored
                    // reference, which later results dismiss.
                    paymentStatusDialog = AlertDialog.Builder(this).run {
                        val view =
                            LayoutInflater.from(this@HomeActivity).inflate(R.layout.wait_dialog_with_message_layout, null)

                        view.findViewById<TextView>(R.id.tv_dialog_message)?.text = getString(R.string.txt_please_wait)
                        setView(view)
                        // The dialog is not cancelable, so back or an outside tap cannot close it.
                        // Only the retry and cancel views or a later status can.
                        setCancelable(false)
                        val dialog = create()
                        // Makes the window's decor background transparent, so only the inflated
                        // layout shows.
                        dialog.window?.let { window ->
                            window.decorView?.setBackgroundResource(android.R.color.transparent)
                        }
                        // Retry only dismisses the dialog and sends no new status request.
                        view.findViewById<TextView>(R.id.btn_retry)?.setOnClickListener {
                            dialog.dismiss()
                        }
                        view.findViewById<TextView>(R.id.tv_dialog_cancel)?.setOnClickListener {
                            dialog.dismiss()
                        }

                        dialog.show()
                        dialog
                    }
                }
                CommonStatusImp.ERROR -> {
                    paymentStatusDialog.dismiss()
                    Toast.makeText(this, getString(R.string.txt_failig_getting_status), Toast.LENGTH_SHORT).show()
                }
            }
        })

        // Step tracking is set up only for a valid session. The two branches below run the same
        // setup and differ only in the permission gate.
        if (viewmodel.hasValidSession()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Activity recognition is a runtime permission from Q onward. If it is denied, the
                // callback gets false and step tracking is not set up at all.
                RxPermissions(this).request(Manifest.permission.ACTIVITY_RECOGNITION)
                    .subscribe {
                        if (it) {
                            setupStepUpdaterService(this)
                            setupFireStoreStepUpdaterService(this)
                            AlarmHandler(this).run {
                                createStepsUnregisterAlarm()
                                setupFireStoreStepsUpdateAlarms()
                                // Starts the steps service as a foreground service.
                                ContextCompat.startForegroundService(
                                    this@HomeActivity,
                                    Intent(this@HomeActivity, StepsForegroundService::class.java)
                                )
                            }
                        }
                    }
            } else {
                setupStepUpdaterService(this)
                setupFireStoreStepUpdaterService(this)

                AlarmHandler(this).run {
                    createStepsUnregisterAlarm()
                    setupFireStoreStepsUpdateAlarms()
                    ContextCompat.startForegroundService(
                        this@HomeActivity,
                        Intent(this@HomeActivity, StepsForegroundService::class.java)
                    )
                }
            }
        }

        viewmodel._shouldLogFirebaseToken.observe(this, {
            if (it) {
                // The token is fetched asynchronously and passed on only on success. No failure
                // listener is attached, so a failed fetch logs nothing.
                FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                    viewmodel.logFirebaseToken(token)
                }
            }
        })
        // Register the user on intercom
        registerIntercomUser()
    }

    override fun getLayoutId() = R.layout.activity_home

    private fun showBottomNavView() {
        binding.bottomNav.visibility = View.VISIBLE
    }

    private fun hideBottomNavView() {
        binding.bottomNav.visibility = View.GONE
    }

    /**
     * Converts the coordinates with toString on the LiveData values, so 52.5 becomes "52.5" and a
     * value that was never set becomes "null".
     */
    override fun navigateToLocationSelectionWith() {
        navController.navigate(
            LocationSelectionFragmentDirections.actionGlobalLocationSelectionFragment(
                checkoutViewModel.userLatitude_.value.toString(),
                checkoutViewModel.userLongitude_.value.toString(),
                checkoutViewModel.serviceLocations.toTypedArray()
            )
        )
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Only intents with the app's custom scheme start a payment-status lookup. The id query
        // parameter is passed as given, so "?id=42" becomes "42".
        if (intent?.scheme == "com.mitania.eatsmart") {
            val paymentId = intent.data?.getQueryParameter("id") ?: ""
            checkoutViewModel.getPaymentStatus(paymentId)
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the location-settings result on to the first fragment in the nav host's child
        // fragment manager, because the result arrives at this activity.
        if (requestCode == LocationSelectionFragment.REQUEST_CHECK_SETTING) {
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.fragments?.first()
                ?.let {
                    it.onActivityResult(requestCode, resultCode, data)
                }
        }
    }

    override fun getCurrentVisibleFragmentInNavGraph(): Fragment? {
        // Takes the last child fragment of the nav host as the visible one, and returns null when
        // the host or its child list is missing or empty.
        return (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?)
            ?.childFragmentManager?.fragments?.lastOrNull()
    }

    private fun registerIntercomUser() {
        // A valid session with a non-null loggedInUser registers an identified user with a string
        // id. If the session is valid but the user is null, nothing is registered.
        if (viewmodel.hasValidSession()) {
            viewmodel.loggedInUser?.let { user ->
                val userAttributes = UserAttributes.Builder()
                    .withName(user.name)
                    .withEmail(user.email)
                    .withPhone(user.phone)
                    .build()

                Intercom.client().registerIdentifiedUser(
                    Registration.create().withUserId(user.id.toString())
                        .withUserAttributes(userAttributes)
                )
                Intercom.client().handlePushMessage()
            }
        } else {
            // Without a valid session the user is registered as unidentified.
            Intercom.client().registerUnidentifiedUser()
        }
    }

    override fun onStop() {
        super.onStop()
        // Paired with onResume: in-app messages are hidden while the activity is stopped and shown
        // again when it resumes.
        hideIntercomUI()
    }

    private fun showIntercomUI() {
        Intercom.client().apply {
            setBottomPadding(100)
            setInAppMessageVisibility(Intercom.Visibility.VISIBLE)
        }
    }

    private fun hideIntercomUI() {
        Intercom.client().apply {
            setInAppMessageVisibility(Intercom.Visibility.GONE)
        }
    }

    override fun onResume() {
        super.onResume()
        showIntercomUI()
        // Called on each resume, and also after identified registration.
        Intercom.client().handlePushMessage()
    }

    /**
     * Returns false after launching AboutYouActivity when the profile check passes, and true
     * otherwise.
     */
    private fun hasEditedData(): Boolean {
        if (viewmodel.checkIfHasCompletedProfileSetup()) {
            AboutYouActivity.start(this)
            return false
        }

        return true
    }

    companion object {
        /**
         * Reading this before any assignment throws IllegalStateException, because of the notNull
         * delegate.
         */
        @OrdersType
        var ordersType: Int by Delegates.notNull()

        @JvmStatic
        fun start(context: Context) {
            Intent(context, HomeActivity::class.java).apply {
                // NEW_TASK allows starting from a non-activity context, and together with
                // CLEAR_TASK it removes the existing task, so this activity becomes the new root.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }.run { context.startActivity(this) }
        }
    }
}
