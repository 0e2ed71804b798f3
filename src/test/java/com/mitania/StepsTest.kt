/*
 * Checks step tracking end to end. When the home screen's single activity-recognition request is
 * granted, it must enqueue one unique "APP_STEP_COUNTER" work, start StepsForegroundService and
 * schedule two alarms; when it is denied, none of these may happen. Other tests call the setup
 * functions directly, send fake step-counter events through the shadow SensorManager, and read the
 * results from the test WorkManager, the shadow NotificationManager, ShadowLog and the Firestore
 * stub's documents map. The step sensor has to be added to the shadow sensor manager before the
 * code under test looks for it; without it, setup must log and enqueue nothing.
 */
package com.mitania

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.firestore.FirebaseFirestore
import com.mitania.home.HomeActivity
import com.mitania.steps_service.StepsForegroundService
import com.mitania.steps_service.setupFireStoreStepUpdaterService
import com.mitania.steps_service.setupStepUpdaterService
import com.org.appstepsservice.Constants
import com.org.appstepsservice.StepCounterWorker
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor

class StepsTest : AppTest() {
    /**
     * Looked up on every use, so it always reads the running test's application.
     */
    private val sensorManager get() = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * The same sensor object is registered and stamped on each event, so listeners registered for
     * it receive those events.
     */
    private val stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)

    /**
     * Lists the work under the unique name; get() blocks on the query's future.
     */
    private fun stepWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("APP_STEP_COUNTER").get()

    /**
     * The one value is the counter reading, and the fixed timestamp 0 keeps events alike across
     * runs.
     */
    private fun stepEvent(steps: Float) = SensorEventBuilder.newBuilder().setSensor(stepSensor)
        .setValues(floatArrayOf(steps)).setTimestamp(0).build()

    @Before
    fun initWorkManager() {
        // JUnit 4 runs AppTest's @Before first, then this one, so the test WorkManager exists
        // before any code under test asks for it.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    /**
     * Adds the sensor and signs in before the activity exists, then hands the grant or denial
     * straight to onRequestPermissionsResult. single() fails unless exactly one permission was
     * requested, and waitUntil { true } idles the main looper once so work posted from the result
     * runs.
     */
    private fun startHome(permission: Boolean): HomeActivity {
        shadowOf(sensorManager).addSensor(stepSensor)
        signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, request.requestedPermissions.single())
        val result = if (permission) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        waitUntil { true }
        return home
    }

    /**
     * Drains the shadow's queue of started services until it yields null; draining consumes the
     * entries, so a second call in the same test returns only services started since.
     */
    private fun startedServices() = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()

    /**
     * A getter, so each read gets the alarms scheduled up to that moment.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    @Test
    fun homeWithPermissionStartsStepTracking() {
        startHome(permission = true)
        assertEquals(1, stepWork().size)
        assertTrue(StepsForegroundService::class.java.name in startedServices())
        assertEquals(2, alarms.size)
    }

    @Test
    fun homeWithPermissionDeniedStartsNothing() {
        startHome(permission = false)
        assertTrue(stepWork().isEmpty())
        assertFalse(StepsForegroundService::class.java.name in startedServices())
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun initializeWithoutSensorReportsItAndEnqueuesNothing() {
        setupStepUpdaterService(app)
        // single() also requires that exactly one message was logged under the tag.
        assertEquals("No_Steps_Counter_Sensor_Found", ShadowLog.getLogsForTag("StepsCounterService").single().msg)
        assertTrue(stepWork().isEmpty())
    }

    @Test
    fun initializeWithNotificationsOffReportsItAndStillEnqueues() {
        shadowOf(sensorManager).addSensor(stepSensor)
        // Disabled notifications must only be logged; the work is still expected to be enqueued.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        setupStepUpdaterService(app)
        assertEquals("Notification_Not_Enabled", ShadowLog.getLogsForTag("StepsCounterService").single().msg)
        assertEquals(1, stepWork().size)
    }

    @Test
    fun workerShowsStepCountOnSensorEvent() {
        shadowOf(sensorManager).addSensor(stepSensor)
        setupStepUpdaterService(app)
        // The worker is built outside WorkManager, so the test runs and stops it itself and waits
        // for its listener to register and unregister.
        val worker = TestListenableWorkerBuilder<StepCounterWorker>(app).build()
        worker.startWork()
        waitUntil { shadowOf(sensorManager).hasListener(worker) }
        shadowOf(sensorManager).sendSensorEventToListeners(stepEvent(1234f))
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java))
            .getNotification(Constants.STEP_COUNTER_SERVICE_NOTIFICATION_ID)
        // The float reading 1234f must show as the integer text "1234 count".
        assertEquals("1234 count", notification.extras.getString(Notification.EXTRA_TEXT))
        worker.stop(0)
        waitUntil { !shadowOf(sensorManager).hasListener(worker) }
    }

    @Test
    fun foregroundServiceReadingIsWrittenToFirestore() {
        shadowOf(sensorManager).addSensor(stepSensor)
        // Only create() is run, and the event is sent before sign-in, so the reading has to be
        // held until the Firestore setup writes it.
        val service = Robolectric.buildService(StepsForegroundService::class.java).create()
        shadowOf(sensorManager).sendSensorEventToListeners(stepEvent(321f))
        signIn()
        setupFireStoreStepUpdaterService(app)
        // The document key is "steps/" plus the user id 7 from signIn, an underscore and today's
        // date, and its "steps" field must hold the Int 321.
        val document = FirebaseFirestore.getInstance().documents["steps/7_${LocalDate.now()}"] as Map<*, *>
        assertEquals(321, document["steps"])
        // Destroying the service must unregister its sensor listener.
        service.destroy()
        assertFalse(shadowOf(sensorManager).hasListener(service.get()))
    }
}
