package com.obvizo.gbuikit.styles

/**
 * An ARGB colour handed to the UI kit's components.
 */
class GBUIColor(val color: Int)
