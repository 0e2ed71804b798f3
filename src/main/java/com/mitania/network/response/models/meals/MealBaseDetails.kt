/*
 * Holds one meal package as decoded from the API, mapping snake_case JSON keys onto Kotlin
 * properties; only description and diet_center_terms may be null.
 */
package com.mitania.network.response.models.meals

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi uses MealBaseDetailsJsonAdapter for this class instead of
 * reflection.
 */
@JsonClass(generateAdapter = true)
data class MealBaseDetails(
    val id: Long,
    val price: Double,
    @Json(name = "num_of_days") val numberOfDays: Int,
    @Json(name = "num_of_meals") val numberOfMeals: Int,
    @Json(name = "package_image") val packageImg: String,
    @Json(name = "diet_center_id") val dietCenterId: Long,
    @Json(name = "name") val packageName: String,
    @Json(name = "description") val packageDescription: String?,
    @Json(name = "diet_center_terms") val dietCenterTerms: String?,
    @Json(name = "package_content") val content: List<PackageContent>,
)
