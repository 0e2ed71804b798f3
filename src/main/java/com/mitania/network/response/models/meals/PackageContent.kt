/*
 * One named item in a meal package with its quantity, matching the package_content entries.
 */
package com.mitania.network.response.models.meals

data class PackageContent(val name: String, val quantity: Int)
