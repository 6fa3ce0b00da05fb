package com.obvizo.v2.core.data.images

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView

import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.sun.net.httpserver.HttpServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class GBImageLoaderTest {
    private lateinit var server: HttpServer
    private lateinit var baseUrl: String

    @Before
    fun startServer() {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val found = exchange.requestURI.path == "/image.png"
            exchange.sendResponseHeaders(if (found) 200 else 404, if (found) png.size.toLong() else -1)
            if (found) exchange.responseBody.write(png)
            exchange.close()
        }
        server.start()
        baseUrl = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private fun load(url: String, view: ImageView, defaultBitmap: Bitmap) {
        val pool = GBThreadPoolExecutor.instance()
        val done = pool.completedTaskCount + 1
        val loader = GBImageLoader.init()
        loader.url(url)
        loader.displayInto(view)
        loader.defaultBitmap(defaultBitmap)
        loader.loadImage()
        assertSame(defaultBitmap, (view.drawable as BitmapDrawable).bitmap)
        val deadline = System.currentTimeMillis() + 5000
        while (pool.completedTaskCount < done && System.currentTimeMillis() < deadline) Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun putsServedImageIntoView() {
        val view = ImageView(GBApplication.getAppContext())
        load("$baseUrl/image.png", view, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        assertEquals(3, bitmap.width)
        assertEquals(2, bitmap.height)
    }

    @Test
    fun keepsDefaultBitmapWhenImageIsMissing() {
        val view = ImageView(GBApplication.getAppContext())
        val defaultBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        load("$baseUrl/missing.png", view, defaultBitmap)
        assertSame(defaultBitmap, (view.drawable as BitmapDrawable).bitmap)
    }
}
