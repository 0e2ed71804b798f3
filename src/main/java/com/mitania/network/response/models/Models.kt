/*
 * Moshi response models. ServiceLocation is Serializable so that arrays of it can travel in a
 * navigation Bundle.
 */
package com.mitania.network.response.models

import com.squareup.moshi.Json
import java.io.Serializable

data class User(
    val id: Long,
    val name: String?,
    val email: String?,
    val phone: String?,
    @Json(name = "profile_completed") val profileCompleted: Boolean = false,
)

data class PaymentStatus(val status: Int)

data class ServiceLocation(val name: String, val latitude: Double, val longitude: Double) : Serializable
