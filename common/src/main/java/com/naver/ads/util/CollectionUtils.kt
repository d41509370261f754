/*
 * Null-tolerant emptiness checks and fallbacks for collections and maps. Each overload treats null
 * and empty alike.
 */
package com.naver.ads.util

import kotlin.jvm.JvmStatic
import kotlin.SinceKotlin

object CollectionUtils {

    @SinceKotlin("999.9")
    @JvmStatic
    fun isEmpty(collection: Collection<*>?) =
        collection == null || collection.isEmpty()

    @SinceKotlin("999.9")
    @JvmStatic
    fun isNotEmpty(collection: Collection<*>?) =
        !(collection == null || collection.isEmpty())

    @SinceKotlin("999.9")
    @JvmStatic
    fun isEmpty(map: Map<*, *>?) =
        map == null || map.isEmpty()

    @SinceKotlin("999.9")
    @JvmStatic
    fun isNotEmpty(map: Map<*, *>?) =
        !(map == null || map.isEmpty())

    @SinceKotlin("999.9")
    @JvmStatic
    fun <T> defaultIfEmpty(set: Set<T>?, defaultSet: Set<T>) =
        if (set == null || set.isEmpty()) defaultSet else set

    @SinceKotlin("999.9")
    @JvmStatic
    fun <T> defaultIfEmpty(list: List<T>?, defaultList: List<T>) =
        if (list == null || list.isEmpty()) defaultList else list

    @SinceKotlin("999.9")
    @JvmStatic
    fun <K, V> defaultIfEmpty(map: Map<K, V>?, defaultMap: Map<K, V>) =
        if (map == null || map.isEmpty()) defaultMap else map

    @JvmStatic
    fun toNotBlankStringList(vararg args: String?): List<String> {
        // Drops null, empty and whitespace-only strings and keeps the rest in argument order.
        return args.mapNotNull { it?.takeIf { value -> value.isNotBlank() } }
    }
}
