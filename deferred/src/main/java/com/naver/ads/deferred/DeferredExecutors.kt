package com.naver.ads.deferred

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object DeferredExecutors {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmField
    val UI_THREAD_EXECUTOR: Executor = Executor { mainHandler.post(it) }

    // Unbounded, so work that waits on other background work (a crash report) cannot starve it.
    @JvmField
    val BACKGROUND_EXECUTOR: Executor = Executors.newCachedThreadPool()

    @JvmField
    val IO_EXECUTOR: Executor = Executors.newCachedThreadPool()
}
