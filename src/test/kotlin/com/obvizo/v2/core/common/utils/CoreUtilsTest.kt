package com.obvizo.v2.core.common.utils

import com.obvizo.v2.GBApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CoreUtilsTest {

    @Test
    fun poolRunsDownloadRunnableWithItsUrl() {
        val done = CountDownLatch(1)
        var seen: String? = null
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, "http://127.0.0.1/a") {
            override fun run() {
                seen = mUrl
                done.countDown()
            }
        })
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals("http://127.0.0.1/a", seen)
        assertTrue(GBApplication.getAppContext().packageName.isNotEmpty())
    }

    @Test
    fun stringChecks() {
        assertFalse(Utils.isStringValid("  "))
        assertTrue(Utils.isStringNonNull("  "))
        assertFalse(Utils.isStringNonNull(null))
        assertFalse(Utils.areStringValid("a", null))
        assertTrue(Utils.areStringValid("a", "b"))
    }

    @Test
    fun consumableDataIsReadOnce() {
        val data = ConsumableData("error", 10000L)
        assertEquals("error", data.consume())
        assertNull(data.consume())
    }
}
