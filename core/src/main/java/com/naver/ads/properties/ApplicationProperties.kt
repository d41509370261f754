package com.naver.ads.properties

/**
 * This is an interface that represents an application's settings
 */
interface ApplicationProperties {
    /**
     * Every value is nullable, so callers must handle absent entries.
     */
    val name: String?
    val version: String?
    val packageName: String?
    val installerPackageName: String?
}
