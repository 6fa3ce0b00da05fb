/*
 * Base class for the checkout tests. It clears and reloads the bag, waits for the bag and the shop
 * infos, then opens CommerceCheckoutActivity for section "bag" and keeps it in activity.
 * openBagCheckout must run before anything else. Lookups go through rows, which re-measures the
 * checkout's GBRecyclerView at a huge height on every call, so every row is attached and found
 * views match the current binding. rebind forces one row's item onto a fresh holder, and next and
 * wait drain the looper until a condition holds.
 */
package com.obvizo.v2.commerce.core.checkout

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.ShopApi

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import java.time.Duration

/** The checkout's tests: its screen opened on the stand-in's bag, its rows and the views in them. */
abstract class CheckoutScreen {
    /**
     * Set by openBagCheckout, and replaced by a test after it recreates the activity.
     */
    lateinit var activity: CommerceCheckoutActivity

    /** The stand-in's bag loaded, with the shop's infos, then its checkout. */
    fun openBagCheckout(): ActivityController<CommerceCheckoutActivity> {
        val repository = CommerceRepository.getInstance()
        // Clearing the bag first makes the wait below see the newly loaded bag, not one left over
        // from an earlier test.
        repository.bagRepository.setBag(null)
        repository.loadCommerceBag()
        // The checkout is built only once both the bag and commerceInfos are non-null.
        ShopApi.idleUntil { repository.bagRepository.gbBagLive.value != null && repository.commerceInfos.value != null }
        return Robolectric.buildActivity(CommerceCheckoutActivity::class.java, Intent().putExtra("sectionId", "bag")).setup()
            .also { activity = it.get() }
    }

    /** The checkout's rows, all laid out. */
    fun rows(): List<View> {
        val list = activity.findViewById<GBRecyclerView>(appyness.clicfraicheur.GBCommerceModule.R.id.view_container)
        // An exact 1080 × 50 000 px measure leaves room for every row, so childCount equals the
        // item count as long as all rows fit in that height.
        layOut(list, 50_000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun layOut(list: GBRecyclerView, height: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, height)
    }

    /**
     * Exactly one attached row must be of type V, or single throws.
     */
    inline fun <reified V : View> row(): V = rows().filterIsInstance<V>().single()

    /** [row] scrolls out of sight and its holder is dropped: back in sight, its item is bound to a new holder. */
    fun rebind(row: View) {
        val list = row.parent as GBRecyclerView
        val type = list.getChildViewHolder(row).itemViewType
        // With no view cache, a row that scrolls off goes to the recycled pool and must be bound
        // again to come back.
        list.setItemViewCacheSize(0)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // After scrolling to the last item, a 1 px tall layout leaves only the end of the list
        // attached, which detaches row.
        layOut(list, 1)
        // Taking the holder out of the pool stops it from being reused for that type, so the item
        // gets a newly created holder.
        list.recycledViewPool.getRecycledView(type)
        // The next rows() call lays the list out at full height from the top and binds the item to
        // that new holder.
        list.scrollToPosition(0)
    }

    /** [text] shows as a field's error in [row]. */
    fun errorShows(row: View, text: String) = views(row).filterIsInstance<android.widget.TextView>().any { it.text.toString() == text && it.isShown }

    /**
     * Depth-first, each view before its descendants, starting with view itself.
     */
    fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Searches the radio options of all rows; exactly one may carry that id.
     */
    fun option(id: String) = rows().flatMap { views(it) }.filterIsInstance<CommerceCheckoutRadioButtonView>().single { it.radioButtonID == id }

    /** The intent of the next activity of that class that the app starts. */
    fun next(activityClass: Class<out Activity>): Intent {
        var started: Intent? = null
        // Each nextStartedActivity call takes one recorded intent, so intents of other classes
        // started before the wanted one are consumed and dropped. started keeps the last intent
        // read.
        ShopApi.idleUntil { shadowOf(activity).nextStartedActivity?.also { started = it }?.component?.className == activityClass.name }
        return started!!
    }

    /** The forms' delayed updates run, then the main looper until [done] holds. */
    fun wait(done: () -> Boolean) {
        // Moving the main looper clock forward two seconds runs posts delayed by up to that much
        // before the condition is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        ShopApi.idleUntil(done)
    }
}
