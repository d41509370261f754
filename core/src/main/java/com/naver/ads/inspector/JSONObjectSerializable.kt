/*
 * A type that renders itself as an org.json JSONObject.
 */
package com.naver.ads.inspector

import org.json.JSONObject

fun interface JSONObjectSerializable {
    fun toJSONObject(): JSONObject
}
