package com.obvizo.v2.core.common.utils

import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** The shared pool for network requests; queued DownloadRunnables run by their priority. */
class GBThreadPoolExecutor private constructor() : ThreadPoolExecutor(
    4, 4, 30, TimeUnit.SECONDS,
    PriorityBlockingQueue<Runnable>(11, compareByDescending { (it as? DownloadRunnable)?.priority ?: 0 })
) {
    init {
        allowCoreThreadTimeOut(true)
    }

    companion object {
        private val INSTANCE by lazy { GBThreadPoolExecutor() }

        @JvmStatic
        fun instance(): GBThreadPoolExecutor = INSTANCE
    }
}
