/*
 * GBNavbarActivity reads this title whenever a fragment implementing the interface creates its
 * view.
 */
package com.obvizo.v2.core.common.accessibility

/** A screen that gives the title TalkBack announces for it. */
interface IAccessibilityInterface {
    fun getScreenTitleForAccessibility(): String
}
