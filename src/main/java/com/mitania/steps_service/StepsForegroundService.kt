/*
 * A foreground service that keeps a step listener registered through StepsCountManager and stores
 * each reading in the "steps" preferences, where latestSteps reads it back. onCreate creates the
 * channel, goes to the foreground with an ongoing notification and then starts the manager with
 * this service as the listener; onDestroy stops the manager.
 */
package com.mitania.steps_service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import com.mitania.R
import com.mitania.apputils.NotificationWrapper
import com.org.appstepsservice.Constants
import com.org.appstepsservice.StepsCountManager
import com.org.appstepsservice.StepsCounterService
import org.koin.android.ext.android.inject

class StepsForegroundService : Service(), SensorEventListener {

    private val stepsCountManager: StepsCountManager by inject()

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before startForeground posts to it. The empty trailing lambda
        // ignores whatever that call reports.
        StepsCounterService.createStepsCounterNotificationChannel(
            this, Constants.STEP_COUNTER_SERVICE_NOTIFICATION_CHANNEL_ID,
            getString(R.string.txt_steps_channel), getString(R.string.txt_steps_channel_description)
        ) {}
        startForeground(
            Constants.STEP_COUNTER_SERVICE_NOTIFICATION_ID, NotificationWrapper.createNotification(
                this, Constants.STEP_COUNTER_SERVICE_NOTIFICATION_CHANNEL_ID, R.drawable.ic_steps,
                getString(R.string.txt_steps_title), getString(R.string.txt_steps_body), 0,
                stepsPendingIntent(this), false, true
            )
        )
        // Starts only after the service is in the foreground, with this service as both context
        // and listener.
        stepsCountManager.start(this, this)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        event ?: return
        // Each event overwrites the stored value instead of adding to it, and the float is
        // truncated, so 1523.9 is stored as 1523.
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(STEPS, event.values[0].toInt()).apply()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onDestroy() {
        stepsCountManager.stop(this)
        super.onDestroy()
    }

    companion object {
        private const val PREFS = "steps"
        private const val STEPS = "steps"

        /**
         * Returns 0 until the first reading has been stored.
         */
        fun latestSteps(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(STEPS, 0)
    }
}
