/*
 * Chooses a fragment for each opened section and, on a fresh launch without a section, watches the
 * bag so it can offer the bag reminder. openSection gives sections that are not collection lists a
 * title-only screen. Collection lists get the visual or the classic list, depending on their
 * design template.
 */
package com.obvizo.v2.core.common.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.obvizo.v2.commerce.core.collections.fragments.CollectionListClassicFragment
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListVisualFragment
import com.obvizo.v2.commerce.core.common.bagreminder.fragments.BagReminderFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.obvizo.v2.data.SettingsConstants.TemplateType

/**
 * The launcher: the root screen that shows the section named by the "sectionId" extra, else the
 * root section. Its sections bring their own navbar.
 */
class HomeRootActivity : AbsRootBrowsingActivity() {

    /**
     * true makes GBNavbarActivity create its navbar as GONE, so only the section fragment's own
     * navbar shows.
     */
    override fun isNavbarCollapsed(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app's start reminds the user of a bag that holds something
        if (savedInstanceState == null && intent.getStringExtra(EXTRA_SECTION_ID) == null) {
            // savedInstanceState is null only on a fresh start, so a recreated activity, such as
            // one after rotation, does not show the reminder again.
            val bag = CommerceRepository.getInstance().bagRepository.gbBagLive
            // Bag values with no items are skipped and the observer stays registered. The observer
            // removes itself before showing the dialog, so the reminder appears at most once.
            bag.observe(this, object : Observer<GBBag?> {
                override fun onChanged(value: GBBag?) {
                    if (value?.items.isNullOrEmpty()) return
                    bag.removeObserver(this)
                    BagReminderFragment.newInstance().show(supportFragmentManager, BagReminderFragment.TAG)
                }
            })
            CommerceRepository.getInstance().loadCommerceBag()
        }
    }

    override fun openSection(sectionId: String?) {
        // A null id falls back to the root section.
        val id = sectionId ?: Settings.getRootSectionId()
        // A non-collection-list section gets SectionTitleFragment. A collection list whose
        // template is COMMERCE_COLLECTIONS_VISUAL gets the visual list, and any other template
        // gets the classic list. All three use subsection 0.
        setContentFragment(when {
            Settings.getGbsettingsSectionsType(id) != ModuleType.COMMERCE_COLLECTIONLIST -> SectionTitleFragment().apply { createBundle(id, 0) }
            DesignSettings.getGbsettingsSectionsDesignTemplate(id, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST) ==
                TemplateType.COMMERCE_COLLECTIONS_VISUAL -> CollectionListVisualFragment.newInstance(id, 0)
            else -> CollectionListClassicFragment.newInstance(id, 0)
        })
    }

    /** A section that has no screen in this app: its title in the navbar. */
    class SectionTitleFragment : SimpleNavbarFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // super must run first because it initialises the lateinit mNavbar; reading mNavbar
            // earlier would throw.
            val view = super.onCreateView(inflater, container, savedInstanceState)
            mNavbar.setTitle(Settings.getGbsettingsSectionsTitle(mSectionId), true)
            return view
        }
    }
}
