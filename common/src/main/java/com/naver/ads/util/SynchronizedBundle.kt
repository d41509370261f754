/*
 * Wraps one private Bundle and marks each typed get and put, plus reset, @Synchronized, so calls
 * on the same instance take the object's monitor and cannot touch the Bundle at the same time.
 * Each accessor passes straight to the Bundle method of the same type, so a missing key yields the
 * given default or null. reset swaps the whole contents in a single locked step.
 */
package com.naver.ads.util

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import java.util.ArrayList

/**
 * A Bundle what synchronized with a bundle and accessing thread safe.
 */
class SynchronizedBundle {
    /**
     * The only state here; every accessor and reset works on this one Bundle.
     */
    private val bundle = Bundle()

    @JvmOverloads
    @Synchronized
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return bundle.getBoolean(key, defaultValue)
    }

    @Synchronized
    fun putBoolean(key: String, value: Boolean) {
        bundle.putBoolean(key, value)
    }

    @JvmOverloads
    @Synchronized
    fun getInteger(key: String, defaultValue: Int = 0): Int {
        return bundle.getInt(key, defaultValue)
    }

    @Synchronized
    fun putInteger(key: String, value: Int) {
        bundle.putInt(key, value)
    }

    @JvmOverloads
    @Synchronized
    fun getLong(key: String, defaultValue: Long = 0): Long {
        return bundle.getLong(key, defaultValue)
    }

    @Synchronized
    fun putLong(key: String, value: Long) {
        bundle.putLong(key, value)
    }

    @Synchronized
    fun getStringArrayList(key: String): ArrayList<String>? {
        return bundle.getStringArrayList(key)
    }

    @Synchronized
    fun putStringArrayList(key: String, list: ArrayList<String>?) {
        bundle.putStringArrayList(key, list)
    }

    @Synchronized
    fun getString(key: String): String? {
        return bundle.getString(key)
    }

    @Synchronized
    fun getString(key: String, defaultValue: String): String? {
        // Bundle returns defaultValue both when the key is absent and when it maps to null.
        return bundle.getString(key, defaultValue)
    }

    @Synchronized
    fun putString(key: String, value: String?) {
        bundle.putString(key, value)
    }

    @Synchronized
    fun getSerializable(key: String): Serializable? {
        return bundle.getSerializable(key)
    }

    @Synchronized
    fun putSerializable(key: String, value: Serializable?) {
        bundle.putSerializable(key, value)
    }

    @Synchronized
    fun <T : Parcelable> getParcelable(key: String): T? {
        return bundle.getParcelable(key)
    }

    @Synchronized
    fun putParcelable(key: String, value: Parcelable?) {
        bundle.putParcelable(key, value)
    }

    @Synchronized
    fun getStringArray(key: String): Array<String>? {
        return bundle.getStringArray(key)
    }

    @Synchronized
    fun putStringArray(key: String, value: Array<String>?) {
        bundle.putStringArray(key, value)
    }

    /**
     * Unsafe method what could violate synchronization
     */
    fun toBundle(): Bundle {
        return Bundle(bundle)
    }

    @Synchronized
    fun reset(bundle: Bundle) {
        // Clearing and then copying both happen inside one lock, so another thread never reads a
        // mix of old and new entries.
        this.bundle.clear()
        this.bundle.putAll(bundle)
    }
}
