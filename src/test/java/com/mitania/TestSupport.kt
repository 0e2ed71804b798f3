/*
 * Base class for the Robolectric tests. Before each test it clears the Remote Config stub's values
 * and error and starts the backend stub, which serves stubs/backend.json on the port of the app's
 * backend_url. After each test it stops Koin and the backend. It also supplies shared helpers: the
 * app and its Koin SessionManager, a signed-in state, a polling wait, launching the activity an
 * intent names, and collecting the texts of a view tree.
 */
package com.mitania

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import backend.BackendStub
import com.google.firebase.remoteconfig.ktx.FirebaseRemoteConfig
import com.mitania.bases.services.SessionManager
import com.mitania.network.response.models.User
import java.io.File
import java.net.URI
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App
    /**
     * Resolved from Koin's global context on each use, so it throws once stopKoin has run.
     */
    val session get() = GlobalContext.get().get<SessionManager>()

    fun signIn() {
        session.token = "token-known"
        session.user = User(7, "Sara Ali", "sara@example.com", "+965")
    }

    @Before
    fun startBackend() {
        FirebaseRemoteConfig.serverValues.clear()
        FirebaseRemoteConfig.fetchError = null
        BackendStub.start(File("stubs/backend.json"), URI(app.getString(R.string.backend_url)).port)
    }

    @After
    fun stopApp() {
        // Koin allows only one global start at a time, so stopping it lets the next test's App
        // start it again.
        stopKoin()
        BackendStub.stop()
    }

    /**
     * Polls every 20 ms, idling the main looper before each check, and throws
     * IllegalStateException after 10 000 ms of real time.
     */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Builds the activity that the intent names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    fun nextActivity() = launch(shadowOf(app).nextStartedActivity!!)

    /**
     * Walks the tree depth first, in child order, and collects only TextView texts.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }
}
