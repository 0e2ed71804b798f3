/*
 * Wires up step counting. It initializes the steps counter with its notification texts. An hourly
 * inexact alarm makes a receiver enqueue unique work that writes the latest stored step count to
 * Firestore. A one-shot alarm at the next midnight makes another receiver stop
 * StepsForegroundService.
 */
package com.mitania.steps_service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.firestore.FirebaseFirestore
import com.mitania.R
import com.mitania.bases.services.LoggingService
import com.mitania.bases.services.SessionManager
import com.mitania.home.HomeActivity
import com.org.appstepsservice.StepsCounterService
import java.time.LocalDate
import java.util.Calendar
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.java.KoinJavaComponent

/**
 * The unique work name. With KEEP, a request made while work under this name is still pending or
 * running is dropped, so two alarm firings before the worker runs produce one write.
 */
private const val FIRESTORE_STEPS_UPDATE = "FIRESTORE_STEPS_UPDATE"

/**
 * Opens HomeActivity when tapped. It is shared by the counter library's notification and
 * StepsForegroundService's own notification.
 */
fun stepsPendingIntent(context: Context): PendingIntent =
    PendingIntent.getActivity(context, 0, Intent(context, HomeActivity::class.java), PendingIntent.FLAG_IMMUTABLE)

fun setupStepUpdaterService(context: Context) {
    // The library reports errors through the trailing lambda, which logs each error's name with
    // the LoggingService taken from Koin's global context.
    StepsCounterService.initialize(
        context,
        notificationIcon = R.drawable.ic_steps,
        notificationTitle = context.getString(R.string.txt_steps_title),
        notificationBody = context.getString(R.string.txt_steps_body),
        notificationPendingIntent = stepsPendingIntent(context),
        notificationChannelName = context.getString(R.string.txt_steps_channel),
        notificationChannelDescription = context.getString(R.string.txt_steps_channel_description)
    ) { KoinJavaComponent.get<LoggingService>(LoggingService::class.java).e("StepsCounterService", it.name) }
}

fun setupFireStoreStepUpdaterService(context: Context) {
    WorkManager.getInstance(context).enqueueUniqueWork(
        FIRESTORE_STEPS_UPDATE, ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(FireStoreStepsWorker::class.java)
    )
}

/**
 * Writes the latest reading that StepsForegroundService stored, under the user's id and today's date.
 */
class FireStoreStepsWorker(context: Context, params: WorkerParameters) : Worker(context, params), KoinComponent {
    override fun doWork(): Result {
        // Without a stored user there is no document id, so the work fails.
        val userId = get<SessionManager>().user?.id ?: return Result.failure()
        val date = LocalDate.now().toString()
        // The document id is the user id, an underscore and the ISO date (yyyy-MM-dd), so each
        // user has one document per day, and later writes that day replace it through set.
        FirebaseFirestore.getInstance().collection("steps").document("${userId}_$date")
            .set(mapOf("user_id" to userId, "date" to date, "steps" to StepsForegroundService.latestSteps(applicationContext)))
        return Result.success()
    }
}

class AlarmHandler(private val context: Context) {
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * The two receivers use the same request code, but their intents name different components, so
     * their PendingIntents stay separate; FLAG_UPDATE_CURRENT reuses an existing one.
     */
    private fun broadcast(receiver: Class<out BroadcastReceiver>) = PendingIntent.getBroadcast(
        context, 0, Intent(context, receiver), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    fun setupFireStoreStepsUpdateAlarms() {
        // The first firing comes about an hour from now and then roughly hourly, waking the
        // device. Scheduling again with the same PendingIntent replaces the earlier alarm.
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
            AlarmManager.INTERVAL_HOUR, broadcast(FireStoreStepsUpdateReceiver::class.java)
        )
    }

    fun createStepsUnregisterAlarm() {
        // At 22:15 on some day, adding a day and zeroing the time gives 00:00 of the next day.
        val midnight = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // On current platforms set treats the time as inexact, so the stop can come somewhat after
        // midnight.
        alarmManager.set(AlarmManager.RTC_WAKEUP, midnight.timeInMillis, broadcast(StepsUnregisterReceiver::class.java))
    }
}

class FireStoreStepsUpdateReceiver : BroadcastReceiver() {
    /**
     * Only enqueues the unique work; the worker does the write.
     */
    override fun onReceive(context: Context, intent: Intent) = setupFireStoreStepUpdaterService(context)
}

class StepsUnregisterReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Stopping the service triggers its onDestroy, which stops the step manager.
        context.stopService(Intent(context, StepsForegroundService::class.java))
    }
}
