package com.app.hero.model

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.Expose

/**
 * The app's one Gson. Fields are named by @SerializedName, else by their own name; transient
 * fields, and fields whose [Expose] says serialize / deserialize = false, are left out that way.
 *
 * Accessor: `GsonProvider.GSON` (or the top-level [GSON]); helpers [toJson], [toJsonTree],
 * [toJsonObject].
 */
object GsonProvider {

    private class SkipStrategy(private val serializing: Boolean) : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            val skip = f.getAnnotation(Expose::class.java) ?: return false
            return if (serializing) !skip.serialize else !skip.deserialize
        }

        override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
    }

    @JvmField
    val GSON: Gson = GsonBuilder()
        .addSerializationExclusionStrategy(SkipStrategy(serializing = true))
        .addDeserializationExclusionStrategy(SkipStrategy(serializing = false))
        .create()

    @JvmStatic
    fun toJson(value: Any?): String = GSON.toJson(value)

    @JvmStatic
    fun toJsonTree(value: Any?): JsonElement = GSON.toJsonTree(value)
}

/** The app's Gson (same instance as GsonProvider.GSON). */
val GSON: Gson get() = GsonProvider.GSON

/** JSON text of [value]. */
fun toJson(value: Any?): String = GsonProvider.toJson(value)

/** JSON text of this value. */
@JvmName("toJsonOf")
fun Any.toJson(): String = GsonProvider.toJson(this)

/** This element as a JSON object, or null when it is null or not an object. */
fun JsonElement?.toJsonObject(): JsonObject? =
    this?.takeIf { it.isJsonObject }?.asJsonObject

/** This text parsed as a JSON object, or null when it is empty, malformed or not an object. */
fun String?.toJsonObject(): JsonObject? =
    if (this.isNullOrBlank()) null
    else runCatching { JsonParser.parseString(this) }.getOrNull().toJsonObject()
