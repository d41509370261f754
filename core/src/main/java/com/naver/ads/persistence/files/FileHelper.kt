/*
 * Forwards every call to CacheFileStore with no logic of its own: name-based lookup, write, delete
 * and reads as text or JSON, plus a text read from a given File and access to the cache directory.
 */
package com.naver.ads.persistence.files

import com.naver.ads.internal.CacheFileStore
import java.io.File
import org.json.JSONObject

object FileHelper {

    /**
     * Custom getter, so each access asks CacheFileStore again instead of keeping the directory it
     * returned earlier.
     */
    val dir: File?
        get() = CacheFileStore.cacheDirectory

    fun getFile(fileName: String): File? {
        return CacheFileStore.getFile(fileName)
    }

    fun writeFile(fileName: String, content: String): Boolean {
        return CacheFileStore.writeFile(fileName, content)
    }

    fun readFileAsJSONObject(fileName: String): JSONObject? {
        return CacheFileStore.readJson(fileName)
    }

    fun deleteFile(fileName: String): Boolean {
        return CacheFileStore.deleteFile(fileName)

    }

    fun readText(fileName: String): String? {
        return CacheFileStore.readString(fileName)
    }

    fun readText(file: File): String? {
        return CacheFileStore.readFileText(file)
    }
}
