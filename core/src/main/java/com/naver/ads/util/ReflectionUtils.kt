/*
 * Checks for and loads classes by name with Class.forName, which also initializes them.
 * isClassAvailable turns any throwable into false. For example, loadClass("java.lang.String",
 * CharSequence::class.java) returns String's class, while with Number it returns null.
 */
package com.naver.ads.util

object ReflectionUtils {
    @JvmStatic
    fun isClassAvailable(className: String): Boolean = runCatching { Class.forName(className) }.isSuccess

    /**
     * Loads [className] as a [type], or gives null when it is not one. A missing class throws
     * ClassNotFoundException.
     */
    @JvmStatic
    @Throws(ClassNotFoundException::class)
    fun <T> loadClass(className: String, type: Class<T>): Class<out T>? {
        val clazz = Class.forName(className)
        return if (type.isAssignableFrom(clazz)) clazz.asSubclass(type) else null
    }
}
