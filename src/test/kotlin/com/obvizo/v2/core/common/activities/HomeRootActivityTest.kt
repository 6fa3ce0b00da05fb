/*
 * Runs the home activity and the screens it opens against the local shop server, reading what they
 * show through the view tree. Each test starts the home with the bag cleared and lets settle wait
 * for the pool's calls. It then clicks rows, dialog buttons and popup menu items, and follows the
 * intents that the activities start. A row of a RecyclerView is identified by its first non-empty
 * text, and views of a type are found by a depth-first walk. The bag repository and the shop infos
 * are singletons shared with the code under test, so the tests read their LiveData directly.
 */
package com.obvizo.v2.core.common.activities

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import appyness.clicfraicheur.GBCommerceModule.R
import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogQuantityCustomDialogFragment
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListClassicFragment
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListVisualFragment
import com.obvizo.v2.commerce.core.common.bagreminder.fragments.BagReminderFragment
import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyPopupView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.ShopApi
import com.obvizo.v2.commerce.core.data.requests.ShopApi.settle
import com.obvizo.v2.data.Settings
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class HomeRootActivityTest {
    /**
     * A server is started per test instance and stopped after each test, which also clears the
     * settings and the session.
     */
    private val server = ShopApi.start()

    @After
    fun stop() = ShopApi.stop(server)

    /**
     * Collects non-empty texts depth first; a TextView, button included, counts as one text and is
     * not searched further.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Only the rows currently laid out count, and a row without any text makes first() throw.
     */
    private fun rowTitles(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).texts().first() }

    /**
     * Picks the laid-out row whose title matches exactly.
     */
    private fun row(list: RecyclerView, title: String): View = list.getChildAt(rowTitles(list).indexOf(title))

    /**
     * A matching view is returned alone without searching inside it; otherwise its children are
     * searched depth first.
     */
    private fun <T : View> View.find(type: Class<T>): List<T> =
        if (type.isInstance(this)) listOf(type.cast(this)!!) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).find(type) } }.orEmpty()

    /** The activity that [intent] starts, once its data has come. */
    private fun <T : androidx.fragment.app.FragmentActivity> open(type: Class<T>, intent: Intent): T {
        // The intent must target type, so a wrong screen fails here rather than being built;
        // settle then waits for the new screen's data.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    /** The app's start, with no bag loaded yet. */
    private fun start(): HomeRootActivity {
        // The bag is set to null and the pool settled before the home is built, so whatever bag
        // the home shows is one it loaded itself.
        CommerceRepository.getInstance().bagRepository.setBag(null)
        settle()
        return Robolectric.buildActivity(HomeRootActivity::class.java).setup().get().also { settle() }
    }

    /**
     * single fails unless exactly one bag reminder fragment is attached.
     */
    private fun reminderView(home: HomeRootActivity): View =
        home.supportFragmentManager.fragments.filterIsInstance<BagReminderFragment>().single().dialog!!.window!!.decorView

    @Test
    fun rootCollectionsOpenTheirSectionsAndACallTargetDialsItsNumber() {
        val sections = Settings.document!!.getJSONObject("sections")
        // Adds a click-to-call section and appends it to the home's targets, so its row comes
        // after the existing ones.
        sections.put("call", JSONObject().put("type", "CLICKTO").put("prettytitle", "Call us").put("phone", "+33 1 23"))
        sections.getJSONObject("home").getJSONArray("targets").put("call")
        val home = start()
        assertEquals(1, home.supportFragmentManager.fragments.filterIsInstance<CollectionListClassicFragment>().size)
        val homeList = home.findViewById<RecyclerView>(R.id.view_list)!!
        assertEquals(listOf("Lookbook", "Shirts", "Shoes", "Call us"), rowTitles(homeList))
        row(homeList, "Call us").performClick()
        // The call row starts a dial intent carrying the number URL-encoded in a tel: URI; any
        // other next intent turns takeIf's result into null.
        assertEquals("tel:%2B33%201%2023", shadowOf(home).nextStartedActivity.takeIf { it.action == Intent.ACTION_DIAL }?.dataString)

        row(homeList, "Lookbook").performClick()
        // The lookbook opens in another HomeRootActivity for its own section, drawn as a visual
        // list rather than the classic one.
        val lookbook = open(HomeRootActivity::class.java, shadowOf(home).nextStartedActivity)
        assertEquals("lookbook", lookbook.intent.getStringExtra("sectionId"))
        assertEquals(1, lookbook.supportFragmentManager.fragments.filterIsInstance<CollectionListVisualFragment>().size)
        val lookbookList = lookbook.findViewById<RecyclerView>(R.id.view_list)!!
        assertEquals(listOf("Shirts", "Shoes"), rowTitles(lookbookList))

        // The app has no screen for a collection's products: its section shows its title
        row(lookbookList, "Shirts").performClick()
        assertEquals(listOf("Shirts"), open(HomeRootActivity::class.java, shadowOf(lookbook).nextStartedActivity).window.decorView.texts())
    }

    @Test
    fun bagReminderListsTheBagAndOpensItsCheckout() {
        val home = start()
        val reminder = reminderView(home)
        val list = reminder.find(RecyclerView::class.java).single()
        assertEquals(listOf("Linen shirt", "Canvas sneakers"), rowTitles(list))
        // The reminder's list height is set to fit its two rows exactly.
        assertEquals(list.getChildAt(0).height + list.getChildAt(1).height, list.layoutParams.height)
        // One of the reminder's texts must end with the expected amount.
        assertTrue(reminder.texts().any { it.endsWith("90.00") })

        // Checkout starts the checkout activity for the "bag" section and closes the reminder
        // dialog.
        reminder.find(TextView::class.java).single { it.text == "Checkout" }.performClick()
        settle()
        val checkout = shadowOf(home).nextStartedActivity
        assertEquals("com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity", checkout.component!!.className)
        assertEquals("bag", checkout.getStringExtra("sectionId"))
        assertTrue(home.supportFragmentManager.fragments.none { it is DialogFragment })

        val again = start()
        // A second home shows its own reminder, whose "See bag" button opens the bag section in a
        // HomeRootActivity.
        reminderView(again).find(TextView::class.java).single { it.text == "See bag" }.performClick()
        assertEquals("bag", open(HomeRootActivity::class.java, shadowOf(again).nextStartedActivity).intent.getStringExtra("sectionId"))
    }

    @Test
    fun quickBuyAddsTheChosenVariantToTheBag() {
        val home = start()
        // Clicking a reminder row opens that product, whose only dialog fragment is the quick-buy
        // popup.
        row(reminderView(home).find(RecyclerView::class.java).single(), "Linen shirt").performClick()
        val product = open(CatalogProductDetailActivity::class.java, shadowOf(home).nextStartedActivity)
        val popup = product.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().view as QuickBuyPopupView
        assertEquals("Linen shirt", popup.productNameTextView.text.toString())

        // Size S (Green, stock 3), then a quantity of 2
        popup.optionsList.getChildAt(0).find(GBUIMatDropdown::class.java).single().performClick()
        // Picks the menu item with id 0 from the first option's dropdown.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(0, 0)
        settle()
        // Picking the size also fills in the colour.
        assertEquals(listOf("Size", "S", "Colour", "Green"), popup.optionsList.texts())
        popup.quantityDropdown.performClick()
        // A stock of 3 gives exactly three quantity choices.
        assertEquals(listOf("1", "2", "3"), (0 until 3).map { ShadowPopupMenu.getLatestPopupMenu().menu.getItem(it).title.toString() })
        // The item with id 1, which the bag check below shows to be a quantity of 2.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(1, 0)
        popup.addToBagButton.performClick()
        settle()

        val bag = CommerceRepository.getInstance().bagRepository.gbBagLive.value!!.items.associate { it.variant.id to it.quantity }
        // The lines already in the bag keep their quantities, and the chosen variant is added with
        // 2.
        assertEquals(mapOf("v-tee-m" to 2, "v-sneaker" to 1, "v-tee-s" to 2), bag)
        // After adding to the bag, the product screen finishes.
        assertTrue(product.isFinishing)
    }

    @Test
    fun productOpenedBeforeTheShopsInfosShowsTheirCurrencyAndTakesAQuantityAboveTen() {
        val home = start()
        (CommerceRepository.getInstance().commerceInfos as MutableLiveData).value = null
        CatalogProductDetailActivity.startActivity(home, CatalogProductDetailActivity.ProductDetailsDataExtra("v-sneaker", "p-sneaker", "shoes"))
        val product = open(CatalogProductDetailActivity::class.java, shadowOf(home).nextStartedActivity)
        val popup = product.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().view as QuickBuyPopupView
        assertTrue(popup.priceTextView.text.toString(), popup.priceTextView.text.startsWith("€"))

        // Unlimited stock: 1 to 10, then "10+" asks for the quantity
        popup.quantityDropdown.performClick()
        // The eleventh item, "10+", is picked by its id 10, and it opens the quantity dialog
        // instead of setting a quantity.
        assertEquals("10+", ShadowPopupMenu.getLatestPopupMenu().menu.getItem(10).title.toString())
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(10, 0)
        settle()
        // The quantity dialog is found by its tag, and its single text field takes the custom
        // amount.
        val dialog = product.supportFragmentManager.findFragmentByTag(CatalogQuantityCustomDialogFragment.TAG)!!.let { (it as DialogFragment).dialog as AlertDialog }
        dialog.window!!.decorView.find(EditText::class.java).single().setText("12")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        // After the positive button, the dropdown shows the typed quantity 12.
        assertEquals("12", popup.quantityDropdown.text.toString())

        popup.addToBagButton.performClick()
        settle()
        // The sneaker line already in the bag had 1, as the quick-buy test shows, so adding 12
        // gives 13.
        assertEquals(13, CommerceRepository.getInstance().bagRepository.gbBagLive.value!!.items.single { it.variant.id == "v-sneaker" }.quantity)
    }
}
