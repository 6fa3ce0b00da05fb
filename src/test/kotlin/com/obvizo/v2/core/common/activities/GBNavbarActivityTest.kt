package com.obvizo.v2.core.common.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.obvizo.v2.core.common.accessibility.IAccessibilityInterface
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.navbar.views.CommonNavbar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GBNavbarActivityTest {

    class SectionFragment : SimpleNavbarFragment(), IAccessibilityInterface {
        val navbar: CommonNavbar get() = mNavbar

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = super.onCreateView(inflater, container, savedInstanceState)
            mNavbar.setTitle(mSectionId, true)
            return view
        }

        override fun getScreenTitleForAccessibility(): String = "Screen $mSectionId"
    }

    class SectionActivity : GBNavbarActivity() {
        override fun isNavbarCollapsed(): Boolean = true

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentFragment(SectionFragment().apply { createBundle("shop", 0) })
        }
    }

    @Test
    fun hostsNavbarFragmentUnderItsCollapsedNavbar() {
        val activity = Robolectric.buildActivity(SectionActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as SectionFragment

        assertEquals(View.GONE, activity.navbar.visibility)
        assertTrue(fragment.navbar.isShown)
        val title = (0 until fragment.navbar.childCount).map { fragment.navbar.getChildAt(it) }.filterIsInstance<TextView>().single()
        assertEquals("shop", title.text.toString())
        assertEquals("Screen shop", activity.title.toString())
    }
}
