package com.org.appstepsservice

object Constants{
    /**
     * Shared by the foreground info and every step update, so each update replaces the ongoing
     * notification.
     */
    const val STEP_COUNTER_SERVICE_NOTIFICATION_ID:Int = 1001
    /**
     * The default channel id of initialize; the worker reads the stored id instead.
     */
    const val STEP_COUNTER_SERVICE_NOTIFICATION_CHANNEL_ID = "Step counter notification"
}
