/*
 * A type that renders itself as a map of values of type V keyed by strings.
 */
package com.naver.ads.inspector

fun interface MapSerializable<V> {
    fun toMap(): Map<String, V>
}
