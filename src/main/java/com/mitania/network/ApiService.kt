/*
 * Declares the backend REST calls as Retrofit suspend functions that Moshi decodes. networkModule
 * builds them against the backend_url string, and apiMessage turns a failure into display text.
 * The same Moshi singleton also serves SessionManager's User JSON.
 */
package com.mitania.network

import com.mitania.R
import com.mitania.network.response.models.PaymentStatus
import com.mitania.network.response.models.ServiceLocation
import com.mitania.network.response.models.User
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @GET("user")
    suspend fun userInfo(@Header("Authorization") token: String): User

    @GET("payment-status")
    suspend fun paymentStatus(@Query("id") id: String): PaymentStatus

    @POST("push-token")
    suspend fun pushToken(@Header("Authorization") token: String, @Body body: Map<String, String>)

    @GET("service-locations")
    suspend fun serviceLocations(): List<ServiceLocation>
}

/**
 * The backend's {"message": ...} for an HTTP error, else the exception's own message.
 */
fun Throwable.apiMessage(): String =
    (this as? HttpException)?.response()?.errorBody()?.string()
        ?.let { Moshi.Builder().build().adapter(Map::class.java).fromJson(it)?.get("message") as? String }
        ?: localizedMessage ?: javaClass.simpleName

val networkModule = module {
    // The reflection-based Kotlin adapter follows constructor default values and nullability, so a
    // missing profile_completed becomes false.
    single { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }
    single {
        // Retrofit requires the base URL to end with "/" and throws IllegalArgumentException
        // otherwise.
        Retrofit.Builder().baseUrl(androidContext().getString(R.string.backend_url))
            .addConverterFactory(MoshiConverterFactory.create(get())).build()
            .create(ApiService::class.java)
    }
}
