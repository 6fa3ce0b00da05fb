/*
 * Walks the app from its launcher screen under Robolectric, talking to a ShopApiServer on the port
 * taken from the commerce API base URL. Each step clicks the first row of a list and reads the
 * intent the previous activity recorded in its shadow, because Robolectric records activity starts
 * instead of performing them. It then builds that activity, settles pending work and renders the
 * window with its dialogs to a PNG. The server is stopped in finally, even when a step throws.
 */
package com.obvizo.v2

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.commerce.core.data.requests.ShopApi.settle
import com.obvizo.v2.data.Settings
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import shopapi.ShopApiServer
import java.io.FileOutputStream
import java.net.URI

/**
 * The start (README): the launcher under Robolectric, with the shop stand-in on the port of settings.json's
 * commerce_api_base_url. It goes through the app's screens as a user would: the home with the bag reminder, a
 * collection, a product's quick buy; it saves each under target/start-<screen>.png and prints its texts.
 * Not part of the test suite: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        // The port comes from the configured base URL, so the app's requests reach this server
        // without any change to the settings.
        val shop = ShopApiServer.start(URI(Settings.getCommerceApiBaseUrl()).port)
        try {
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val home = Robolectric.buildActivity(HomeRootActivity::class.java, launcher).setup().get()
            settle()
            shoot("home", home)

            // The home must show exactly one DialogFragment, or single() throws. The first row of
            // that dialog's list opens the product detail.
            click(firstRow(home.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog!!.window!!.decorView))
            // The intent comes from home's shadow, because the click only recorded the start;
            // building the activity from it is what shows the page.
            val product = Robolectric.buildActivity(CatalogProductDetailActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            settle()
            shoot("product", product)

            // The second click goes to the home window's own list. Its first row starts another
            // HomeRootActivity, which is the collection.
            click(firstRow(home.window.decorView))
            val lookbook = Robolectric.buildActivity(HomeRootActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            settle()
            shoot("collection", lookbook)
        } finally {
            shop.stop()
        }
    }

    /**
     * Walks the tree breadth-first: each level is the children of every ViewGroup on the previous
     * level, and an empty level becomes null, which ends generateSequence. The shallowest
     * RecyclerView wins, and its child at index 0 is the first attached row, the one at the top of
     * the screen.
     */
    private fun firstRow(view: View): View =
        generateSequence(listOf(view)) { level -> level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map { g.getChildAt(it) } }.ifEmpty { null } }
            .flatten().filterIsInstance<RecyclerView>().first().getChildAt(0)

    private fun click(view: View) {
        view.performClick()
        // Settling after the click lets the work the click posted and the server replies finish
        // before the next step reads the started intent.
        settle()
    }

    /** The activity's window with its dialogs over it, dimmed, in target/start-<name>.png; prints the texts shown. */
    private fun shoot(name: String, activity: FragmentActivity) {
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size. At w360dp-h640dp-xhdpi that is 720 ×
        // 1280 pixels, and the NATIVE graphics mode makes draw produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The white fill keeps areas the views leave transparent from staying transparent in the
        // PNG.
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        val texts = texts(root).toMutableList()
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }.forEach {
            // Each dialog first dims everything drawn so far with black at alpha 140 of 255. With
            // two dialogs, the first one ends up under the second one's shade.
            canvas.drawColor(Color.argb(140, 0, 0, 0))
            canvas.save()
            // Dialogs are drawn centred. For a 720 px root and a 600 px dialog the x offset is 60.
            // save and restore undo the shift before the next dialog.
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
            texts += texts(it)
        }
        FileOutputStream("target/start-$name.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen $name (target/start-$name.png): ${texts.joinToString(" | ")}")
    }

    /**
     * Collects texts depth-first in child order. A hidden view hides its whole subtree, and blank
     * texts are dropped. EditTexts and buttons are TextViews, so their texts count too.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
