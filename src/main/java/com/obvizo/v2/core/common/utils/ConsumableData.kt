package com.obvizo.v2.core.common.utils

import android.os.SystemClock

/** A value that is read once, and only within validityMs of its creation. */
class ConsumableData<T>(private val data: T, validityMs: Long) {
    private val expiresAt = SystemClock.elapsedRealtime() + validityMs

    var isConsumed = false
        private set

    fun consume(): T? {
        if (isConsumed || SystemClock.elapsedRealtime() > expiresAt) return null
        isConsumed = true
        return data
    }
}
