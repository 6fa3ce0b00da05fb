/*
 * One worker thread runs all submitted work; each task is wrapped in Queued, which records a
 * priority and an arrival number, and the queue orders waiting tasks by these.
 */
package com.obvizo.v2.core.common.utils

import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * The shared pool for network requests. Queued DownloadRunnables run by their priority, then in the order they came,
 * one at a time, so the answers to an order's successive changes come back in the order the changes were made.
 */
class GBThreadPoolExecutor private constructor() : ThreadPoolExecutor(
    1, 1, 30, TimeUnit.SECONDS,
    PriorityBlockingQueue<Runnable>(11, compareByDescending<Runnable> { (it as? Queued)?.priority ?: 0 }.thenBy { (it as? Queued)?.sequence ?: 0 })
) {
    private val sequence = AtomicLong()

    private class Queued(val task: Runnable, val priority: Int, val sequence: Long) : Runnable by task

    init {
        // The single thread ends after 30 idle seconds, and a new one starts with the next task.
        allowCoreThreadTimeOut(true)
    }

    override fun execute(command: Runnable) {
        // Only a DownloadRunnable passed straight to execute keeps its priority, and other
        // runnables get 0. For example, waiting tasks A(0), B(5) and C(5) run as B, C, A.
        super.execute(Queued(command, (command as? DownloadRunnable)?.priority ?: 0, sequence.incrementAndGet()))
    }

    companion object {
        private val INSTANCE by lazy { GBThreadPoolExecutor() }

        @JvmStatic
        fun instance(): GBThreadPoolExecutor = INSTANCE
    }
}
