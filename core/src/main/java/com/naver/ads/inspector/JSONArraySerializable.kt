/*
 * A type that renders itself as an org.json JSONArray.
 */
package com.naver.ads.inspector

import org.json.JSONArray

fun interface JSONArraySerializable {
    fun toJSONArray(): JSONArray
}
