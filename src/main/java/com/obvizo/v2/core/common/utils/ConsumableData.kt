package com.obvizo.v2.core.common.utils

/** A value meant to be read once, within validityMs of its creation: the checkout's error, kept for the bag's screen. */
class ConsumableData<T>(data: T, validityMs: Long)
