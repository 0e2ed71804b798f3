/*
 * Checks the MealBaseDetails adapter from the app's Moshi in Koin. A full package must parse and
 * map its package_content items to content, and writing it back must reproduce the input without
 * the null description. Removing a required field or setting a non-null field to null must throw
 * JsonDataException naming that field.
 */
package com.mitania

import com.mitania.network.response.models.meals.MealBaseDetails
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

class MealBaseDetailsTest : AppTest() {
    /**
     * Sample package with two content items and a null description.
     */
    private val json = """{"id":5,"price":12.5,"num_of_days":20,"num_of_meals":3,"package_image":"p.png",""" +
        """"diet_center_id":9,"name":"Keto","description":null,"diet_center_terms":"t",""" +
        """"package_content":[{"name":"Breakfast","quantity":1},{"name":"Lunch","quantity":2}]}"""

    /**
     * A getter, so each test fetches the adapter from the Koin context that is current at the
     * time.
     */
    private val adapter get() = GlobalContext.get().get<Moshi>().adapter(MealBaseDetails::class.java)

    @Test
    fun packageWithContentsParsesAndWritesBack() {
        val details = adapter.fromJson(json)!!
        assertEquals(listOf("Breakfast", "Lunch"), details.content.map { it.name })
        // Moshi leaves out null values when writing by default, so the output equals the input
        // minus "description":null.
        assertEquals(json.replace("\"description\":null,", ""), adapter.toJson(details))
        // The generated adapter must be chosen for this class rather than a reflective one.
        assertTrue(adapter.toString().contains("GeneratedJsonAdapter(MealBaseDetails)"))
    }

    @Test
    fun missingOrNullRequiredFieldNamesIt() {
        // Dropping price must fail with a message naming 'price'.
        val missing = assertThrows(JsonDataException::class.java) { adapter.fromJson(json.replace("\"price\":12.5,", "")) }
        assertTrue(missing.message!!.contains("'price'"))
        // Setting name to null must fail with a message naming 'name'.
        val nulled = assertThrows(JsonDataException::class.java) { adapter.fromJson(json.replace("\"name\":\"Keto\"", "\"name\":null")) }
        assertTrue(nulled.message!!.contains("'name'"))
    }
}
