/*
 * Sends error messages to android.util.Log at error level.
 */
package com.mitania.bases.services

import android.util.Log

class LoggingService {
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
