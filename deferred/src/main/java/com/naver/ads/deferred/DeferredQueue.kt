package com.naver.ads.deferred

import java.util.concurrent.Executor

/**
 * Runs [DeferredNode]s on its executor, or on the calling thread inside enqueue when it has none.
 */
class DeferredQueue private constructor(private val executor: Executor?) {
    fun enqueue(node: DeferredNode<*>) {
        executor?.execute(node::run) ?: node.run()
    }

    fun enqueue(nodes: Collection<DeferredNode<*>>) {
        nodes.forEach(::enqueue)
    }

    companion object {
        @JvmField
        val IO_DEFERRED_QUEUE = DeferredQueue(DeferredExecutors.IO_EXECUTOR)

        @JvmField
        val IMMEDIATE_DEFERRED_QUEUE = DeferredQueue(null)
    }
}
