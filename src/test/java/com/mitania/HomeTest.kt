/*
 * Robolectric tests that drive HomeActivity after signing in. They cover payment deep links and
 * where each leads, the delivery option's navigation with GPS fixes and a settings result, a
 * single push-token upload and Intercom registration. Network results arrive asynchronously, so
 * the tests wait on conditions through waitUntil before asserting.
 */
package com.mitania

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import androidx.navigation.findNavController
import backend.BackendStub
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.mitania.checkout.CheckoutSharedViewModel
import com.mitania.checkout.locationselection.LocationSelectionFragment
import com.mitania.home.HomeActivity
import io.intercom.android.sdk.Intercom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {

    private fun startHome(): ActivityController<HomeActivity> {
        // Signing in first means the session is valid when HomeActivity runs onCreate.
        signIn()
        return Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    private val HomeActivity.navController get() = findNavController(R.id.nav_host_fragment)

    /**
     * The current destination lives in the nav host's child fragment manager, and the first
     * fragment there is taken as the shown one.
     */
    private fun HomeActivity.shownView() =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first().requireView()

    /**
     * Joins with newlines the texts found in the shown destination's view.
     */
    private fun HomeActivity.shownText() = texts(shownView()).joinToString("\n")

    private fun paymentResult(id: String): HomeActivity {
        val home = startHome()
        // Delivers a payment deep link with the given id to the running activity as a new intent.
        home.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("com.mitania.eatsmart://payment?id=$id")))
        // Waits until the first dialog has been shown and then closed, which is how the wait
        // dialog looks once the status request has finished.
        waitUntil { ShadowDialog.getShownDialogs().isNotEmpty() && !ShadowDialog.getShownDialogs()[0].isShowing }
        val waitDialog = ShadowDialog.getShownDialogs()[0]
        // The first dialog shown must have been the please-wait dialog.
        assertTrue(texts(waitDialog.window!!.decorView).contains(app.getString(R.string.txt_please_wait)))
        return home.get()
    }

    @Test
    fun successfulPaymentShowsSuccessDialogAndLogsIt() {
        // For this id the test expects the success dialog destination and an analytics event
        // reporting success.
        val home = paymentResult("pay-success")
        assertEquals(R.id.subscriptionSuccessDialogFragment, home.navController.currentDestination!!.id)
        // The last logged analytics event is split into its name and its parameter Bundle.
        val (name, params) = FirebaseAnalytics.getInstance(app).events.last()
        assertEquals("payment_result", name)
        assertTrue(params.getBoolean("payment_success"))
    }

    @Test
    fun pendingPaymentShowsFailureScreenWithPendingText() {
        val home = paymentResult("pay-pending")
        assertEquals(R.id.paymentFailureFragment, home.navController.currentDestination!!.id)
        // A pending payment must lead to the failure screen, showing exactly the pending text.
        assertEquals(app.getString(R.string.txt_payment_pending), home.shownText())
    }

    @Test
    fun unknownPaymentShowsErrorToast() {
        paymentResult("pay-unknown")
        // An unknown id must end in a toast with the status-failure text rather than a new
        // destination.
        assertEquals(app.getString(R.string.txt_failig_getting_status), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deliveryOptionOpensLocationSelectionWithLocationsAndSettingsResult() {
        // The permission and a GPS fix are set up before the activity starts, so readUserLocation
        // finds 29.5 and 48.0.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location("gps").apply {
            latitude = 29.5
            longitude = 48.0
        })
        val home = startHome().get()
        // Waits until the two service locations have loaded; otherwise the navigation arguments
        // would list none.
        waitUntil { home.getViewModel<CheckoutSharedViewModel>().serviceLocations.size == 2 }
        (home.shownView() as Button).performClick()
        waitUntil { home.navController.currentDestination!!.id == R.id.locationSelectionFragment }
        assertEquals("29.5, 48.0\nKuwait City\nSalmiya", home.shownText())
        // HomeActivity must report the visible nav-graph fragment through this override.
        assertTrue(home.getCurrentVisibleFragmentInNavGraph() is LocationSelectionFragment)

        // A new fix, set only after the first text has been checked, so the redraw can be told
        // apart.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location("gps").apply {
            latitude = 29.1
            longitude = 47.9
        })
        val settings = Intent("android.settings.LOCATION_SOURCE_SETTINGS")
        // Uses the fragment's own request code and then delivers an OK result, which the test
        // expects to reach the fragment.
        home.startActivityForResult(settings, LocationSelectionFragment.REQUEST_CHECK_SETTING)
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null)
        // Only the first line is checked, because the location names follow it.
        assertTrue(home.shownText().startsWith("29.1, 47.9\n"))
    }

    @Test
    fun pushTokenIsSentOnce() {
        startHome()
        val token = FirebaseMessaging.getInstance().token.result
        // Waits until the stored flag shows that the upload succeeded.
        waitUntil { session.pushTokenSent }
        // The token the app uploaded must match the one Firebase Messaging hands out.
        assertEquals(token, BackendStub.pushTokens["token-known"])
        BackendStub.pushTokens.clear()
        // A second activity starts after the recorded uploads are cleared; because pushTokenSent
        // persists, it must not upload again.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Gives any upload time to start before the final check.
        Thread.sleep(300)
        waitUntil { true }
        assertTrue(BackendStub.pushTokens.isEmpty())
    }

    @Test
    fun intercomRegistersIdentifiedOrUnidentifiedUser() {
        val home = startHome()
        val intercom = Intercom.client()
        assertEquals("7", intercom.registration!!.userId)
        assertEquals("Sara Ali", intercom.registration!!.attributes!!.name)
        assertEquals(Intercom.Visibility.VISIBLE, intercom.messageVisibility)
        // Pausing and stopping must hide Intercom messages that were visible while the activity
        // was resumed.
        home.pause().stop()
        assertEquals(Intercom.Visibility.GONE, intercom.messageVisibility)

        // Clearing the token removes it, so the next activity sees no valid session and must
        // register an unidentified user.
        session.token = null
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertTrue(intercom.unidentified)
        assertFalse(intercom.registration != null)
    }
}
