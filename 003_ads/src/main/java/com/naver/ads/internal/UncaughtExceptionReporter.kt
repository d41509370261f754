package com.naver.ads.internal

internal class UncaughtExceptionReporter(
    private val previousHandler: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(
        t: Thread,
        th: Throwable,
    ) {
        // The previous handler runs even when crash reporting throws, so default crash handling
        // still happens.
        try {
            NeloLogReporter.reportCrashLog(th)
            previousHandler?.uncaughtException(t, th)
        } catch (e: Throwable) {
            previousHandler?.uncaughtException(t, th)
        }
    }
}
