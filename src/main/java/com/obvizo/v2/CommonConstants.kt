/*
 * Holds constants shared across the app's modules.
 */
package com.obvizo.v2

object CommonConstants {

    /** The width bucket an image is requested in. */
    enum class ImageSize { FULLSCREEN_WIDTH, HALFSCREEN_WIDTH, QUARTERSCREEN_WIDTH, ORIGINAL }
}
