/*
 * The kinds of error step counting can report.
 */
package com.org.appstepsservice

enum class StepsCounterError {
    No_Steps_Counter_Sensor_Found,
    Notification_Not_Enabled
}
