/*
 * Log-report settings; extras default to empty and the endpoint URL to a fixed value.
 */
package com.naver.ads

data class NeloReportOptions(
    val neloTextToken: String,
    val projectVersion: String,
    val basePackages: Set<String>,
    val extras: Map<String, String> = emptyMap(),
    val neloUrl: String = "https://log-collector.example/_store",
)
