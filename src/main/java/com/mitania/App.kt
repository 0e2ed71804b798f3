/*
 * Starts Koin when the app is created, with the application context and three modules. appModule
 * defines LoggingService and SessionManager as singletons and a factory for each of the splash,
 * home and checkout view models, and each get() is resolved from whichever loaded module declares
 * the needed type.
 */
package com.mitania

import android.app.Application
import com.mitania.bases.services.LoggingService
import com.mitania.bases.services.SessionManager
import com.mitania.checkout.CheckoutSharedViewModel
import com.mitania.home.HomeViewModel
import com.mitania.network.networkModule
import com.mitania.splash.SplashViewModel
import com.org.appstepsservice.stepServiceModules
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

val appModule = module {
    single { LoggingService() }
    single { SessionManager(androidContext(), get()) }
    viewModel { SplashViewModel(get(), get()) }
    viewModel { HomeViewModel(get(), get()) }
    viewModel { CheckoutSharedViewModel(androidApplication(), get()) }
}

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@App)
            // All three modules must be loaded together, because SessionManager takes the Moshi
            // and the view models take the ApiService that networkModule declares.
            modules(appModule, networkModule, stepServiceModules)
        }
    }
}
