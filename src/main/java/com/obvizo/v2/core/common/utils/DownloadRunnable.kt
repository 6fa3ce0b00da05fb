package com.obvizo.v2.core.common.utils

/** A unit of network work for GBThreadPoolExecutor: the higher the priority, the sooner it runs. */
abstract class DownloadRunnable(val priority: Int, @JvmField var mUrl: String) : Runnable
