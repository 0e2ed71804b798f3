/*
 * Answers the home screen's questions about the session and uploads the push token once.
 */
package com.mitania.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mitania.bases.services.SessionManager
import com.mitania.network.ApiService
import kotlinx.coroutines.launch

class HomeViewModel(private val session: SessionManager, private val api: ApiService) : ViewModel() {

    val loggedInUser get() = session.user

    /**
     * Starts true only for a valid session whose push token has not been sent. After a successful
     * upload both the stored flag and this LiveData become false, so later instances start false.
     */
    val _shouldLogFirebaseToken = MutableLiveData(hasValidSession() && !session.pushTokenSent)

    fun hasValidSession() = session.hasValidSession()

    /**
     * A missing user counts as not completed.
     */
    fun checkIfHasCompletedProfileSetup() = loggedInUser?.profileCompleted == true

    fun logFirebaseToken(token: String) {
        viewModelScope.launch {
            // A failed upload is dropped silently; the flag stays false, so a later instance will
            // try again.
            runCatching { api.pushToken(session.token!!, mapOf("token" to token)) }.onSuccess {
                session.pushTokenSent = true
                _shouldLogFirebaseToken.value = false
            }
        }
    }
}
