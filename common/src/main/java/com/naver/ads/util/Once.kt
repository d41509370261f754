/*
 * A property delegate keeps its first non-null assignment and ignores later writes; reads return
 * null until then.
 */
package com.naver.ads.util

import kotlin.reflect.KProperty

/**
 * Delegate that sets the property once.
 */
class Once<T> {
    private var value: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = value

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        this.value = this.value ?: value
    }
}
