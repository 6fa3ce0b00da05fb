/*
 * CENTER_CROP scales the image to cover both axes and trims the overflow evenly on each side.
 */
package com.obvizo.v2.core.data.images.plugins

import android.widget.ImageView

/**
 * Fills the view with the image cropped around its focal point. The image URLs carry no focal
 * point, so it is the image's centre.
 */
class FocalPointImagePlugin : GBImagePlugin {
    override fun onImageDisplayed(view: ImageView) {
        view.scaleType = ImageView.ScaleType.CENTER_CROP
    }
}
