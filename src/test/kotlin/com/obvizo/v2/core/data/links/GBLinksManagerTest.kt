package com.obvizo.v2.core.data.links

import android.content.Intent

import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.data.Settings

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GBLinksManagerTest {

    @After
    fun resetSettings() {
        Settings.document = null
    }

    @Test
    fun clickToCallSectionDialsItsNumber() {
        Settings.document = JSONObject("""{"sections": {"call": {"type": "CLICKTO", "phone": "+33 1 23"}}}""")
        GBLinksManager.instance().manageClickToCallLink(GBApplication.getAppContext(), "call")

        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:%2B33%201%2023", intent.dataString)
    }

    @Test
    fun navigateToRootOpensLauncherOverClearedStack() {
        GBLinksManager.instance().navigateToRoot(GBApplication.getAppContext())

        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(HomeRootActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
