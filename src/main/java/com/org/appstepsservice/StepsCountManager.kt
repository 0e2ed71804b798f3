/*
 * Wraps the system SensorManager to register and unregister a listener on the step counter sensor.
 * The SensorManager is fetched on the first start and then reused. Start unregisters the listener
 * before registering it, so repeated starts do not stack registrations.
 */
package com.org.appstepsservice

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class StepsCountManager {

    private lateinit var sensorManager: SensorManager
    private lateinit var stepCounterSensor: Sensor
    private fun init(context: Context){
        if(!this::sensorManager.isInitialized)
            sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    fun start(context: Context,eventListener: SensorEventListener) {
        init(context)
        sensorManager.unregisterListener(eventListener)
        // On a device without a step counter, this returns and leaves the listener unregistered.
        if(sensorManager.getSensorList(Sensor.TYPE_STEP_COUNTER).isEmpty())
            return
        stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        sensorManager.registerListener(eventListener,stepCounterSensor, SensorManager.SENSOR_DELAY_FASTEST)
    }

    fun stop(eventListener: SensorEventListener) {
        sensorManager.unregisterListener(eventListener)
    }
}
