/*
 * Gives callers one entry point. initialize checks for a step counter sensor, makes sure a
 * low-importance notification channel exists, stores the notification settings in this object's
 * fields, and enqueues the worker. StepCounterWorker reads those fields to build its notification,
 * so they must be set before the work starts. The worker is enqueued as unique work with KEEP, so
 * calling initialize again while it is queued or running leaves the existing job in place.
 */
package com.org.appstepsservice

import android.app.PendingIntent
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.mitania.apputils.NotificationWrapper

object StepsCounterService {

    private const val STEP_COUNTER_UNIQUE_ID = "APP_STEP_COUNTER"

    /**
     * Set only by initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var stepServiceNotificationChannelId : String
    var notificationIcon  = 0
    lateinit var notificationTitle : String
    lateinit var notificationBody : String
    lateinit var notificationPendingIntent : PendingIntent


    fun initialize(context: Context, notificationChannelId:String = Constants.STEP_COUNTER_SERVICE_NOTIFICATION_CHANNEL_ID,
                   notificationIcon:Int, notificationTitle:String, notificationBody:String,
                   notificationPendingIntent: PendingIntent, notificationChannelName:String,
                   notificationChannelDescription:String, onError:(StepsCounterError)->Unit){

        if(!isStepCounterSensorExist(context))
            // Reports the missing sensor and returns before any field is set or any work is
            // enqueued.
            return onError(StepsCounterError.No_Steps_Counter_Sensor_Found)

        createStepsCounterNotificationChannel(context,notificationChannelId, notificationChannelName, notificationChannelDescription){
            onError(StepsCounterError.Notification_Not_Enabled)
        }

        stepServiceNotificationChannelId = notificationChannelId
        this.notificationIcon = notificationIcon
        this.notificationTitle = notificationTitle
        this.notificationBody = notificationBody
        this.notificationPendingIntent = notificationPendingIntent

        initStepCounterWorker(context)
    }

    fun initStepCounterWorker(context: Context){
        val request =  OneTimeWorkRequest
            .Builder(StepCounterWorker::class.java)
            .addTag(STEP_COUNTER_UNIQUE_ID)
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
             .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_REQUIRED).setRequiresBatteryNotLow(false).build())
            .build()

        WorkManager.getInstance(context).beginUniqueWork(STEP_COUNTER_UNIQUE_ID,ExistingWorkPolicy.KEEP,request).enqueue()

    }

    fun isStepCounterSensorExist(context: Context) : Boolean {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // getDefaultSensor returns null when the device has no step counter sensor.
        return sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null
    }

    fun createStepsCounterNotificationChannel(context: Context, channelId:String,
                                              channelName:String, channelDescription:String,
                                              notificationNotEnabled:()->Unit){
        val notificationManager = NotificationManagerCompat.from(context)
        // When this check returns false, no channel is created and the callback fires.
        if(!NotificationWrapper.isNotificationEnabled(notificationManager)){
            notificationNotEnabled()
            return
        }

        // A channel that already has this id is kept as is, so a new name or description passed
        // here is not applied.
        if(NotificationWrapper.isNotificationChannelCreatedBefore(notificationManager,channelId))
            return

        notificationManager.createNotificationChannel(
             NotificationChannelCompat.Builder(
                channelId,
                NotificationManagerCompat.IMPORTANCE_LOW
            )
                .setDescription(channelDescription)
                .setName(channelName)
                 .setShowBadge(true)
                .build()
        )
    }
}
