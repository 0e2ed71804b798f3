/*
 * Answers the splash screen's session checks and refreshes the user from the API. On success the
 * user is stored in SessionManager before success is posted; on failure the text from apiMessage
 * is posted. No loading state is posted, so observers see only the final result.
 */
package com.mitania.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mitania.bases.services.SessionManager
import com.mitania.bases.states.CommonStatusImp
import com.mitania.network.ApiService
import com.mitania.network.apiMessage
import com.mitania.network.response.models.User
import kotlinx.coroutines.launch

class SplashViewModel(private val session: SessionManager, private val api: ApiService) : ViewModel() {

    private val userInfoResult = MutableLiveData<CommonStatusImp<User>>()

    fun get_userInfoResult(): LiveData<CommonStatusImp<User>> = userInfoResult

    /**
     * This checks only for a stored token, while isUserLoggedIn checks for a stored user, so the
     * two can differ when the user has never been fetched.
     */
    fun hasAValidSession() = session.hasValidSession()

    fun isUserLoggedIn() = session.user != null

    fun getUserInfo() {
        viewModelScope.launch {
            userInfoResult.value = try {
                CommonStatusImp.success(api.userInfo(session.token!!).also { session.user = it })
            } catch (e: Exception) {
                CommonStatusImp.error(e.apiMessage())
            }
        }
    }
}
