/*
 * Runs step counting as a long-lived foreground WorkManager job. doWork promotes the job to
 * foreground with a notification, registers the worker itself as the sensor listener through the
 * injected StepsCountManager, then suspends until the work is cancelled. Each sensor event
 * rebuilds the notification with the current count and reposts it under the same id, so the
 * foreground notification updates in place. The notification content comes from
 * StepsCounterService fields, which initialize must set before the work runs.
 */
package com.org.appstepsservice

import android.app.Notification
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.mitania.apputils.NotificationWrapper
import kotlin.time.Duration
import kotlinx.coroutines.delay
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StepCounterWorker(context: Context,params: WorkerParameters) : CoroutineWorker(context,params), KoinComponent,
    SensorEventListener {

    private val stepsCounterManager : StepsCountManager by inject()

    override suspend fun doWork(): Result {
        setForeground(createForegroundInfo())
        stepsCounterManager.start(applicationContext,this)
        // keep the worker alive so the sensor listener stays registered until the work is cancelled
        try {
            delay(Duration.INFINITE)
        } finally {
            // Cancellation throws out of delay, so this finally block is where the listener gets
            // unregistered.
            stepsCounterManager.stop(this)
        }
        return Result.success()
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        return createForegroundInfo()
    }

    private fun createForegroundInfo(): ForegroundInfo {
        return ForegroundInfo(Constants.STEP_COUNTER_SERVICE_NOTIFICATION_ID,getStepCounterNotification())
    }

    private fun getStepCounterNotification(steps:String = "0") : Notification {
        return NotificationWrapper.createNotification(applicationContext
            ,StepsCounterService.stepServiceNotificationChannelId,
            StepsCounterService.notificationIcon,
            StepsCounterService.notificationTitle,
            steps.plus(" count"),
            0,
            StepsCounterService.notificationPendingIntent,
            false,
            true)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // For a step counter event, values[0] is the running total as a float. For example, 1234.0
        // becomes "1234 count", and a null event gives " count".
        val steps: Float? = event?.values?.get(0)
        if(!NotificationWrapper.isNotificationEnabled(applicationContext))
            return
        NotificationWrapper.notify(applicationContext,
            Constants.STEP_COUNTER_SERVICE_NOTIFICATION_ID,
            getStepCounterNotification(steps?.toInt()?.toString() ?: ""))
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }
}
