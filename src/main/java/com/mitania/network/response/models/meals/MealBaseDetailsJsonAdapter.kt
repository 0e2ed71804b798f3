/*
 * Converts MealBaseDetails to and from JSON with Moshi, handing each field to a per-type adapter
 * that is looked up once from the Moshi instance when this adapter is built. fromJson walks the
 * object's keys, matches each against a fixed name table by index, and stores the value in a
 * nullable local. Once the object closes, it builds the data class and throws if any required
 * field never appeared. toJson writes the same keys in the same order, so its output can be read
 * back by fromJson.
 */
package com.mitania.network.response.models.meals

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MealBaseDetailsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MealBaseDetails>() {
  /**
   * The order of names sets the indices that selectName returns below, so adding or reordering a
   * key here means renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "price",
      "num_of_days", "num_of_meals", "package_image", "diet_center_id", "name", "description",
      "diet_center_terms", "package_content")

  /**
   * The last argument only names the property in error messages; this adapter also serves
   * dietCenterId.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "price")

  /**
   * Shared by num_of_days and num_of_meals.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "numberOfDays")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "packageImg")

  /**
   * Kept apart from stringAdapter so that a JSON null is accepted for description and
   * diet_center_terms instead of being rejected.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "packageDescription")

  /**
   * Built from a parameterized List<PackageContent> type so Moshi resolves the element adapter for
   * PackageContent.
   */
  private val listOfPackageContentAdapter: JsonAdapter<List<PackageContent>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PackageContent::class.java),
      emptySet(), "content")

  /**
   * Capacity 37 is the exact length of the produced text: 21 characters of prefix, 15 for the
   * class name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("MealBaseDetails").append(')') }

  override fun fromJson(reader: JsonReader): MealBaseDetails {
    // Every field starts null, so null after the loop means the key was never seen; the primitives
    // are boxed for this reason.
    var id: Long? = null
    var price: Double? = null
    var numberOfDays: Int? = null
    var numberOfMeals: Int? = null
    var packageImg: String? = null
    var dietCenterId: Long? = null
    var packageName: String? = null
    var packageDescription: String? = null
    var dietCenterTerms: String? = null
    var content: List<PackageContent>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for an unlisted key; for example
      // "price" yields 1. A repeated key simply overwrites the earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value leaves the reader on the next key, so extra
          // server fields are ignored.
          reader.skipValue()
        }
        // A key that is present with a JSON null fails here through unexpectedNull. This is
        // separate from the missingProperty error raised after the loop for an absent key.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> price = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price",
            reader)
        2 -> numberOfDays = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("numberOfDays",
            "num_of_days", reader)
        3 -> numberOfMeals = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("numberOfMeals", "num_of_meals", reader)
        4 -> packageImg = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("packageImg", "package_image", reader)
        5 -> dietCenterId = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("dietCenterId", "diet_center_id", reader)
        6 -> packageName = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("packageName", "name", reader)
        // There is no null check, so an explicit null and an absent key both leave this null.
        7 -> packageDescription = nullableStringAdapter.fromJson(reader)
        8 -> dietCenterTerms = nullableStringAdapter.fromJson(reader)
        9 -> content = listOfPackageContentAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("content", "package_content", reader)
      }
    }
    // Consumes the closing brace so that an enclosing reader resumes after this object.
    reader.endObject()
    // A required field that never appeared throws with both its Kotlin and JSON names; for
    // example, a body lacking "num_of_days" fails on numberOfDays.
    return MealBaseDetails(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        price = price ?: throw Util.missingProperty("price", "price", reader),
        numberOfDays = numberOfDays ?: throw Util.missingProperty("numberOfDays", "num_of_days",
            reader),
        numberOfMeals = numberOfMeals ?: throw Util.missingProperty("numberOfMeals",
            "num_of_meals", reader),
        packageImg = packageImg ?: throw Util.missingProperty("packageImg", "package_image",
            reader),
        dietCenterId = dietCenterId ?: throw Util.missingProperty("dietCenterId", "diet_center_id",
            reader),
        packageName = packageName ?: throw Util.missingProperty("packageName", "name", reader),
        packageDescription = packageDescription,
        dietCenterTerms = dietCenterTerms,
        content = content ?: throw Util.missingProperty("content", "package_content", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: MealBaseDetails?) {
    // Null is rejected rather than written; a nullSafe() wrapper deals with null before this
    // method is reached.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys mirror the options table, so the output round-trips through fromJson.
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("price")
    doubleAdapter.toJson(writer, value.price)
    writer.name("num_of_days")
    intAdapter.toJson(writer, value.numberOfDays)
    writer.name("num_of_meals")
    intAdapter.toJson(writer, value.numberOfMeals)
    writer.name("package_image")
    stringAdapter.toJson(writer, value.packageImg)
    writer.name("diet_center_id")
    longAdapter.toJson(writer, value.dietCenterId)
    writer.name("name")
    stringAdapter.toJson(writer, value.packageName)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.packageDescription)
    writer.name("diet_center_terms")
    nullableStringAdapter.toJson(writer, value.dietCenterTerms)
    writer.name("package_content")
    listOfPackageContentAdapter.toJson(writer, value.content)
    writer.endObject()
  }
}
