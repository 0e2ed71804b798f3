/*
 * Decides where the app goes at launch. Each resume fetches remote config. If the remote minimum
 * version code is above the installed one, it asks the Play update service for an immediate
 * update. Otherwise, or when any step fails, it runs the splash logic. That logic either loads
 * user info through the view model, whose observed result opens home, or waits on a timer and then
 * opens login or home. The timer is the only state kept between calls, and a pause cancels it.
 */
package com.mitania.splash

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.Toast
import androidx.core.content.pm.PackageInfoCompat
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.mitania.R
import com.mitania.bases.activities.BaseActivity
import com.mitania.bases.services.LoggingService
import com.mitania.bases.states.CommonStatusImp
import com.mitania.databinding.ActivitySplashBinding
import com.mitania.home.HomeActivity
import com.mitania.login.LoginActivity
import org.koin.android.ext.android.getKoinScope

class SplashActivity : BaseActivity<SplashViewModel, ActivitySplashBinding>(SplashViewModel::class) {

  companion object {
    /**
     * The remote config key. Its value is parsed as an Int, so a missing or non-numeric value
     * becomes null and skips the update check.
     */
    val MIN_ALLOWED_ANDROID_VERSION_CODE = "android_version_code"
    /**
     * Matched in onActivityResult to pick out the result of the update flow.
     */
    val FORCE_UPDATE_REQUEST_CODE = 101

    @JvmStatic
    fun start(context: Context) {
      // Clearing the task and starting a new one replaces the whole back stack, so the splash
      // screen becomes the only activity.
      context
          .startActivity(Intent(context, SplashActivity::class.java).apply {
            flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
          })
    }
  }

  /**
   * Created only when checkForAppUpdate first needs it.
   */
  private val appUpdateManager by lazy {
    AppUpdateManagerFactory.create(this)
  }

  private var timer: CountDownTimer? = null

  override fun onCreateInit(savedInstance: Bundle?) {

    binding.apply {
      val msg = SpannableString(tvMessage.text)
      // Colours the characters at indices 19 to 26 (the end index 27 is exclusive). The layout
      // text must be at least 27 characters long, or setSpan throws.
      msg.setSpan(ForegroundColorSpan(Color.parseColor("#9CCA3B")), 19, 27,
          Spanned.SPAN_INCLUSIVE_INCLUSIVE)
      tvMessage.text = msg
    }
    enableFullScreenMode()
    observeData()
    // Applies a default settings object. onCreate issues this before the first onResume fetch.
    enableRemoteConfig()

  }

  private fun fetchRemoteConfig() {
    Firebase.remoteConfig.fetchAndActivate()
        .addOnSuccessListener {
          // For example, installed 41 and remote "42" give 41 < 42, which leads to the update
          // check.
          val versionCode = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))

          val remoteMinVersionCode =
              Firebase.remoteConfig.getString(MIN_ALLOWED_ANDROID_VERSION_CODE).toIntOrNull()

          // Force an update when the remote minimum version code is above this build's
          if (remoteMinVersionCode != null && versionCode < remoteMinVersionCode) {
            checkForAppUpdate()
          }else {
           startSplashLogic()
          }
        }
        .addOnFailureListener {
          it.localizedMessage?.run {
            getKoinScope().get<LoggingService>().e(SplashActivity::class.java.simpleName,
                this)
          }
          // A failed fetch still lets the user through.
          startSplashLogic()
        }
  }

  private fun enableRemoteConfig() {
    val configSettings = remoteConfigSettings {
    }
    Firebase.remoteConfig.setConfigSettingsAsync(configSettings)
  }

  private fun observeData() {
    // Only SUCCESS and ERROR act. Other statuses are ignored, and an error shows a toast while
    // staying on the splash screen.
    viewmodel.get_userInfoResult().observe(this) {
      when (it.whichStatus()) {
        CommonStatusImp.SUCCESS -> {
          HomeActivity.start(this)
        }

        CommonStatusImp.ERROR -> {
          Toast.makeText(this, it.fetchError(), Toast.LENGTH_SHORT).show()
        }

        else -> {}
      }
    }
  }

  private fun checkForAppUpdate() {
    val appUpdateInfoTask = appUpdateManager.appUpdateInfo
    // Both an available update and a developer-triggered update already in progress qualify, but
    // only when the immediate type is allowed.
    appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
      if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ||
              appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) &&
        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
      ) {
        // The outcome comes back through onActivityResult with FORCE_UPDATE_REQUEST_CODE.
        appUpdateManager.startUpdateFlowForResult(
          appUpdateInfo,
          AppUpdateType.IMMEDIATE,
          this,
          FORCE_UPDATE_REQUEST_CODE
        )
      } else {
       startSplashLogic()
      }
    }

    appUpdateInfoTask.addOnFailureListener {
      it.localizedMessage?.run {
        getKoinScope().get<LoggingService>().e(SplashActivity::class.java.simpleName,
            this)
      }
      startSplashLogic()
    }
  }

  override fun onResume() {
    super.onResume()
    // Runs on every return to the foreground, so the whole check repeats after a pause or after
    // the update screen closes.
    fetchRemoteConfig()
  }

  override fun onPause() {
    super.onPause()
    // Stops navigation from firing while the activity is paused. The next onResume starts the
    // chain again.
    timer?.cancel()
  }

  private fun startSplashLogic() {
    // With a valid session, navigation waits for the user-info result in observeData. Without one,
    // it falls back to the timer.
    if (viewmodel.hasAValidSession()) {
      viewmodel.getUserInfo()
    } else {
      startTimer()
    }
  }


  private fun startTimer() {
    // Waits 3000 ms in total; the 1000 ms ticks do nothing, so only onFinish matters. A pause cancels it.
    timer = object : CountDownTimer(3000, 1000) {
      override fun onTick(millisUntilFinished: Long) {
      }

      override fun onFinish() {
        if (!viewmodel.isUserLoggedIn()) {
          LoginActivity.start(this@SplashActivity, true)
        } else {
          HomeActivity.start(this@SplashActivity)
        }
      }
    }.start()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only RESULT_OK continues here. Cancelled and failed updates are just logged.
    if (requestCode == FORCE_UPDATE_REQUEST_CODE) {
      when (resultCode) {
        RESULT_OK -> {
        startSplashLogic()
        }

        RESULT_CANCELED -> {
          getKoinScope().get<LoggingService>().e(SplashActivity::class.java.simpleName,
              "user has cancelled the update")
        }

        ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
          getKoinScope().get<LoggingService>()
              .e(SplashActivity::class.java.simpleName, "the app update failed")
        }
      }
    }
  }

  override fun getLayoutId() = R.layout.activity_splash
}
