/*
 * Drives the splash screen under Robolectric and checks where it routes. Each test starts the app
 * from the manifest's launcher intent and moves the main looper's clock by hand with idleFor, so
 * the splash timer fires only when a test advances time. The tests set up the stored session token
 * or user, the Remote Config stub's serverValues or fetchError, and the installed version code,
 * and then read the next started activity or the latest toast. Where the backend stub answers over
 * HTTP, waitUntil polls in real time instead of advancing the clock.
 */
package com.mitania

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.google.firebase.remoteconfig.ktx.FirebaseRemoteConfig
import com.mitania.home.HomeActivity
import com.mitania.login.LoginActivity
import com.mitania.splash.SplashActivity
import com.mitania.network.response.models.User
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class SplashTest : AppTest() {

    /** Launches what the manifest names as the launcher, as a device would. */
    private fun startApp() = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /**
     * Advances the main looper by three seconds so any delayed routing post runs, then builds the
     * activity that was started; nextActivity throws on its non-null assertion if none was.
     */
    private fun routeAfterTimer(): Activity {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return nextActivity()
    }

    /** Also the README's start: prints each screen that shows and its texts. */
    @Test
    fun withoutSessionOrUserRoutesToLoginAfterThreeSeconds() {
        val splash = startApp()
        val message = splash.findViewById<TextView>(R.id.tv_message)
        println("Screen: ${splash.javaClass.simpleName} ${texts(splash.window.decorView)}")
        // The message must be a Spanned with exactly one span overlapping characters 19 to 27; if
        // the text is plain, the cast throws ClassCastException.
        assertEquals(1, (message.text as android.text.Spanned).getSpans(19, 27, Any::class.java).size)
        // Nothing may start at 2.9 s, so routing must wait for the full three seconds; adding
        // routeAfterTimer's 3 s makes 5.9 s in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(app).peekNextStartedActivity())
        val next = routeAfterTimer()
        println("Screen: ${next.javaClass.simpleName} ${texts(next.window.decorView)}")
        assertTrue(next is LoginActivity)
    }

    @Test
    fun storedUserWithoutSessionRoutesHome() {
        // A stored user with no token is expected to be enough to go home.
        session.user = User(7, "Sara", null, null)
        startApp()
        assertTrue(routeAfterTimer() is HomeActivity)
    }

    @Test
    fun knownSessionLoadsUserThenRoutesHome() {
        // The user name checked below is not set anywhere in this test, so it can only have come
        // from the backend stub's /user reply for this token.
        session.token = "token-known"
        startApp()
        // The reply comes from an HTTP server, so the test polls for up to ten seconds rather than
        // advancing the clock by a fixed amount.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("Sara Ali", session.user!!.name)
        assertTrue(nextActivity() is HomeActivity)
    }

    @Test
    fun unknownSessionShowsBackendError() {
        // The stub answers /user with 401 and "Unknown session" for a token missing from its
        // users, and splash must show that text and start nothing.
        session.token = "token-unknown"
        startApp()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Unknown session", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun updateCheckRunsOnlyWhenRemoteVersionIsAboveInstalledOne() {
        FirebaseRemoteConfig.serverValues["android_version_code"] = "3"
        // With remote version 3, installed 2 must trigger the check, seen as any log under the
        // SplashActivity tag, and installed 3 must not; logs are cleared each round so the first
        // round cannot satisfy the second.
        for ((installed, updateCheck) in listOf(2L to true, 3L to false)) {
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = installed
            ShadowLog.clear()
            startApp()
            assertTrue(routeAfterTimer() is LoginActivity)
            assertEquals(updateCheck, ShadowLog.getLogsForTag("SplashActivity").isNotEmpty())
        }
    }

    @Test
    fun failedRemoteConfigFetchStillRoutes() {
        // With the fetch failing and no session, routing must still reach login.
        FirebaseRemoteConfig.fetchError = Exception("offline")
        startApp()
        assertTrue(routeAfterTimer() is LoginActivity)
    }

    @Test
    fun pausedSplashRoutesOnceAfterResume() {
        // setup() runs create, start and resume, so pause() leaves the activity paused while the
        // three seconds pass; after resume exactly one start is expected, and the last peek rules
        // out a second one.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(app).peekNextStartedActivity())
        splash.resume()
        assertTrue(routeAfterTimer() is LoginActivity)
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}
