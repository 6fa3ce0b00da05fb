/*
 * Helpers shared by the Robolectric tests: start and stop the local shop server, build bags, and
 * wait for asynchronous work in three ways. await blocks until a listener answers from the pool
 * thread. settle runs the main looper until the thread pool has been idle for three checks in a
 * row. idleUntil moves the main looper's clock on until a condition holds. Tests call start when
 * built and stop after each test.
 */
package com.obvizo.v2.commerce.core.data.requests

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.data.Settings
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import shopapi.ShopApiServer
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** For the tests: the shop stand-in on a free port, with the settings' base URL pointed at it, and no one signed in. */
object ShopApi {
    fun start(): ShopApiServer {
        // Port 0 lets the system choose a free port, and the chosen one is read back through
        // baseUrl.
        val server = ShopApiServer.start(0)
        Settings.document = null
        // The document is cleared and then read again at once, and the base URL is written into
        // the document that this read gives.
        Settings.document!!.put("commerce_api_base_url", server.baseUrl())
        GBAppUser.setInstance(null)
        (GBApiUserManager.instance().getUserEventLiveData() as MutableLiveData).value = null
        return server
    }

    /** Stops it, and leaves the settings and the session as they were. */
    fun stop(server: ShopApiServer) {
        server.stop()
        Settings.document = null
        GBAppUser.setInstance(null)
    }

    fun bag(vararg lines: Pair<String, Int>) = GBBag().apply {
        // Each pair is a variant id and a quantity; for example, bag("v1" to 2) gives one line of
        // quantity 2.
        items = lines.map { (variantId, count) -> GBBagVariant().apply { variant = GBVariant().apply { id = variantId }; quantity = count } }
    }

    /** Makes the call and waits for its answer on the pool thread. */
    fun <T> await(call: (CommerceAPIManagerListener<T>) -> Unit): CommerceAPIResponse<T> {
        val done = CountDownLatch(1)
        var answer: CommerceAPIResponse<T>? = null
        // The listener stores the answer before counting down, so the answer is set once await
        // returns.
        call(CommerceAPIManagerListener { answer = it; done.countDown() })
        // A call that never answers fails here after ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return answer!!
    }

    /** Runs the main thread's work until the pool's HTTP calls (data, images) are all answered. */
    fun settle() {
        val pool = GBThreadPoolExecutor.instance()
        var quiet = 0
        val end = System.currentTimeMillis() + 15_000
        // quiet counts checks in a row with no active or queued pool task. Three such checks,
        // about 20 ms apart, end the loop, and a busy check resets the count to 0. After 15
        // seconds the loop stops without failing.
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            quiet = if (pool.activeCount == 0 && pool.queue.isEmpty()) quiet + 1 else 0
        }
        // One last idle runs the callbacks posted by the final pool task.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs the main looper until [done] holds: for answers that come back through the main thread or LiveData. The
     * looper's clock moves on as it waits, so delayed work (the forms' update delays) runs too.
     */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // Fails once ten seconds of real time pass without the condition holding.
            assertTrue(System.currentTimeMillis() < end)
            // The looper's clock moves 20 ms on each turn so delayed posts run, and the short real
            // sleep lets the pool threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }
}
