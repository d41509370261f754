/*
 * Models one breadcrumb event and turns it into JSON. toJSONObject writes type, category,
 * serialized data, an optional message and a formatted timestamp. serializeData passes each data
 * value through serializeValue, which dispatches on type and recurses into collections, arrays,
 * maps and bundles.
 */
package com.naver.ads.inspector

import android.os.Bundle
import com.naver.ads.util.CalendarUtils
import java.util.Date
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/**
 * An event breadcrumb.
 *
 * @param type The type of the breadcrumb.
 * @param category The category of the breadcrumb.
 * @param data The data of the breadcrumb.
 * @param message An optional message for the breadcrumb.
 * @param timestamp The time at which the breadcrumb was created.
 */
data class EventBreadcrumb @JvmOverloads constructor(
    val type: String,
    val category: String,
    val data: Map<String, Any?>,
    val message: String = "",
    val timestamp: Date = CalendarUtils.getCurrentDate(),
) : JSONObjectSerializable {

    /**
     * Never throws: if building the JSON fails for any reason, a fixed error string is returned
     * instead.
     */
    override fun toString(): String {
        return try {
            toJSONObject().toString()
        } catch (throwable: Throwable) {
            "Error forming toString output."
        }
    }

    override fun toJSONObject() = JSONObject().apply {
        put("type", type)
        put("category", category)
        put("data", serializeData())
        // Blank or whitespace-only messages leave the key out entirely rather than writing an
        // empty value.
        if (message.isNotBlank()) {
            put("message", message)
        }
        put("timestamp", CalendarUtils.format(timestamp))
    }

    fun serializeData(): JSONObject = JSONObject().apply {
        // If serializeValue throws for one entry, the raw value is stored instead, so one bad
        // value does not lose the whole data object.
        data.forEach { (key, value) ->
            val serializedValue = runCatching { serializeValue(value) }.getOrDefault(value)
            put(key, serializedValue)
        }
    }

    /**
     * The two serializable interfaces are checked before the Collection and Map branches, so a
     * type implementing both uses its own form; anything unmatched falls back to toString().
     */
    fun serializeValue(instance: Any?): Any? {
        return when (instance) {
            null -> null
            is JSONObjectSerializable -> instance.toJSONObject()
            is JSONArraySerializable -> instance.toJSONArray()
            is JSONObject, is JSONArray, is Number, is Boolean, is String -> instance
            is Date -> CalendarUtils.format(instance)
            is Collection<*> -> serializeCollection(instance)
            is Array<*> -> serializeCollection(instance.asList())
            is MapSerializable<*> -> serializeMap(instance.toMap())
            is Map<*, *> -> serializeMap(instance)
            is Bundle -> serializeBundle(instance)
            is TimeZone -> instance.id
            else -> instance.toString()
        }
    }

    fun serializeCollection(collection: Collection<*>): JSONArray = JSONArray().apply {
        collection.forEach { put(serializeValue(it)) }
    }

    fun serializeMap(map: Map<*, Any?>): JSONObject = JSONObject().apply {
        // Entries whose key is not a String are skipped without error.
        map.forEach { (k, v) -> if (k is String) put(k, serializeValue(v)) }
    }

    fun serializeBundle(bundle: Bundle): JSONObject = JSONObject().apply {
        // Keys whose value is null are left out of the result.
        bundle.keySet().forEach { key ->
            bundle.get(key)?.let { put(key, serializeValue(it)) }
        }
    }
}
