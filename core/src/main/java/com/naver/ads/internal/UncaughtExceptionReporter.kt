package com.naver.ads.internal

internal class UncaughtExceptionReporter(
    private val previousHandler: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(
        t: Thread,
        th: Throwable,
    ) {
        // The previous handler runs once, also when crash reporting throws, so default crash
        // handling still happens.
        try {
            NeloLogReporter.reportCrashLog(th)
        } catch (e: Throwable) {
            // Reporting failed; the crash still goes on to the previous handler.
        }
        previousHandler?.uncaughtException(t, th)
    }
}
