/*
 * Extension helpers turn nullable org.json arrays and objects into Kotlin lists and a map. A null
 * receiver gives an empty collection, so callers need not null-check parsed fields first.
 */
package com.naver.ads.util.json

import org.json.JSONArray
import org.json.JSONObject
import java.util.TreeMap

internal interface JSONHelper {

    fun <R> JSONArray?.toList(unmarshaller: (JSONObject) -> R): List<R> {
        val list = mutableListOf<R>()
        this?.let {
            for (i in 0 until this.length()) {
                // getJSONObject throws JSONException when an element is not an object, so one bad
                // element stops the whole conversion.
                val jsonObj = this.getJSONObject(i)
                val data = unmarshaller.invoke(jsonObj)
                // null results from the unmarshaller are left out
                data?.let {
                    list.add(it)
                }
            }
        }

        return list
    }

    fun JSONArray?.toIntList(): List<Int> {
        val list = mutableListOf<Int>()
        this?.let {
            for (i in 0 until this.length()) {
                // optInt coerces numeric strings and gives 0 for values it cannot convert, so bad
                // entries become 0 instead of being dropped.
                list.add(this.optInt(i))
            }
        }

        return list
    }

    fun JSONArray?.toStringList(): List<String> {
        val list = mutableListOf<String>()
        this?.let {
            for (i in 0 until this.length()) {
                list.add(this.optString(i))
            }
        }

        return list
    }

    fun JSONObject?.toMap(): Map<String, String> {
        // TreeMap keeps keys sorted, so iteration order is alphabetical rather than the order in
        // the JSON.
        val map = TreeMap<String, String>()
        this?.let {
            val keys = it.keys()
            while (keys.hasNext()) {
                val key = keys.next()

                map[key] = it.optString(key)
            }
        }

        return map
    }
}
