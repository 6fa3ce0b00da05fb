/*
 * Forwards each level to android.util.Log unchanged; a null message becomes the text "null", since
 * Log needs a non-null message.
 */
package com.obvizo.v2.core.common.utils

import android.util.Log

/** The app's log, over android.util.Log. */
object GBLog {
    fun d(tag: String?, msg: String?) { Log.d(tag, msg.toString()) }
    fun i(tag: String?, msg: String?) { Log.i(tag, msg.toString()) }
    fun w(tag: String?, msg: String?) { Log.w(tag, msg.toString()) }
    fun e(tag: String?, msg: String?) { Log.e(tag, msg.toString()) }
    fun e(tag: String?, msg: String?, tr: Throwable?) { Log.e(tag, msg.toString(), tr) }
}
