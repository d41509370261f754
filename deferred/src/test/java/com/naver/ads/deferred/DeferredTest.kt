package com.naver.ads.deferred

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class DeferredTest {
    private fun <T> waitFor(deferred: Deferred<T>) = deferred.await(5, TimeUnit.SECONDS)

    @Test
    fun backgroundWorkDeliversResultAndFailureOnMainThread() {
        val results = mutableListOf<Any>()
        val succeeded = Deferrer.callInBackground { Looper.myLooper() == Looper.getMainLooper() }
            .addSuccessCallback({ results.add(it) }, DeferredExecutors.UI_THREAD_EXECUTOR)
        val failed = Deferrer.callInBackground<Int> { throw IllegalStateException("boom") }
            .addFailureCallback({ results.add(it.message!!) }, DeferredExecutors.UI_THREAD_EXECUTOR)
            .addSuccessCallback({ results.add(it) }, DeferredExecutors.UI_THREAD_EXECUTOR)
        waitFor(succeeded)
        waitFor(failed)
        assertTrue(results.isEmpty())

        // A background thread posts its callback just after completing, so the posts are waited for.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (results.size < 2) Thread.sleep(20)
        }

        assertEquals(setOf(false, "boom"), results.toSet())
        assertTrue(succeeded.isSuccessful)
        assertFalse(failed.isSuccessful)
    }

    @Test
    fun inBackgroundCallbacksRunOffTheMainThread() {
        val threads = AtomicReference<Thread>()
        val failure = AtomicReference<Exception>()
        val latch = CountDownLatch(2)
        Deferrer.forResult(1).addSuccessCallbackInBackground {
            threads.set(Thread.currentThread())
            latch.countDown()
        }
        Deferrer.callInBackground<Int> { throw IllegalArgumentException() }.addFailureCallbackInBackground {
            failure.set(it)
            latch.countDown()
        }
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        assertNotSame(Looper.getMainLooper().thread, threads.get())
        assertTrue(failure.get() is IllegalArgumentException)
    }

    @Test
    fun continuationRunsAfterSuccessAndFailureAndFailsWhenItThrows() {
        val afterSuccess = Deferrer.forResult(2).continueWithInBackground { it.result!! * 10 }
        val afterFailure = Deferrer.callInBackground<Int> { throw IllegalStateException() }
            .continueWithInBackground { if (it.isSuccessful) "success" else "failure" }
        val throwing = Deferrer.forResult(1).continueWithInBackground<Int> { throw IllegalStateException("bad") }

        assertEquals(20, Deferrer.await(afterSuccess))
        assertEquals("failure", Deferrer.await(afterFailure))
        waitFor(throwing)
        assertFalse(throwing.isSuccessful)
        assertEquals("bad", throwing.exception?.message)
        try {
            Deferrer.await(throwing)
            throw AssertionError("await should rethrow the failure")
        } catch (e: ExecutionException) {
            assertTrue(e.cause is IllegalStateException)
        }
    }

    @Test
    fun completionSourceCompletesOnceAndLateCallbacksRunOnce() {
        val source = DeferredCompletionSource<String>()
        val calls = AtomicInteger()
        val deferred = source.deferred.addCompleteCallback { calls.incrementAndGet() }
        assertSame(source.deferred, deferred)
        assertFalse(deferred.isSuccessful)

        source.setResult("first")
        source.setResult("second")
        deferred.addCompleteCallback { calls.incrementAndGet() }

        assertEquals("first", deferred.result)
        assertEquals(2, calls.get())
    }

    private class SleepNode(queue: DeferredQueue, private val millis: Long, private val value: String?) :
        DeferredNode<String>(queue) {
        override fun call(): String {
            Thread.sleep(millis)
            return value ?: throw IllegalStateException("no value")
        }
    }

    @Test
    fun queuedNodesAreWaitedForWithAndWithoutTimeout() {
        val io = DeferredQueue.IO_DEFERRED_QUEUE
        val nodes = listOf(SleepNode(io, 10, "a"), SleepNode(io, 10, "b"))
        io.enqueue(nodes)
        assertEquals(listOf("a", "b"), nodes.map { it.get() })

        val immediate = SleepNode(DeferredQueue.IMMEDIATE_DEFERRED_QUEUE, 0, "now")
        DeferredQueue.IMMEDIATE_DEFERRED_QUEUE.enqueue(immediate)
        assertTrue(immediate.deferred.isSuccessful)

        val failing = SleepNode(io, 0, null).also(io::enqueue)
        try {
            failing.get(5, TimeUnit.SECONDS)
            throw AssertionError("get should throw the failure")
        } catch (e: ExecutionException) {
            assertEquals("no value", e.cause?.message)
        }

        val slow = SleepNode(io, 2_000, "late").also(io::enqueue)
        try {
            slow.get(50, TimeUnit.MILLISECONDS)
            throw AssertionError("get should time out")
        } catch (expected: TimeoutException) {
        }
    }
}
