/*
 * Checks the MainActivity shell with location permission denied. The app starts on the Fordeler
 * tab, each bottom tab shows only its own fragment and title, the list-mode menu items appear only
 * on Fordeler, and list answers that arrive after the activity is destroyed never reach the
 * adapters.
 */
package no.callenex.activity

import android.Manifest
import android.os.Looper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnFordelerAndEachTabShowsItsFragmentAlone() {
        // Denied here means launch answers the permission request itself, but the activity's
        // request is still recorded for the check below.
        val activity = TestApp.launch(granted = false)
        val fragments = listOf(activity.fordelerFragment, activity.boOgLevFragment, activity.portalFragment, activity.infoFragment)

        assertEquals("Fordeler", activity.toolbarTitle.text)
        assertEquals("Alle", activity.toolbarSubTitle.text)
        assertEquals(listOf(true, true, true), listOf(activity.alleMenuItem, activity.nearbyMenuItem, activity.favoritesMenuItem).map { it.isVisible })
        assertEquals(listOf(true, false, false, false), fragments.map { it.isVisible })
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
            shadowOf(activity).lastRequestedPermission.requestedPermissions)

        for ((tab, title) in listOf(1 to "Bo og Lev", 2 to "Portal", 3 to "MOBO Helgeland BBL")) {
            activity.bottomNavigationBar.selectTab(tab)
            // The tab switch goes through the main looper, so the looper runs before titles and
            // visibility are read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(title, activity.toolbarTitle.text)
            // List(4) { it == tab } is true only at the selected index; for example, tab 2 gives
            // false, false, true, false.
            assertEquals(List(4) { it == tab }, fragments.map { it.isVisible })
            assertEquals(false, activity.alleMenuItem.isVisible || activity.nearbyMenuItem.isVisible || activity.favoritesMenuItem.isVisible)
        }
    }

    @Test
    fun leavingWhileTheListsLoadDropsTheirAnswers() {
        val activity = TestApp.launch(granted = false)
        activity.bottomNavigationBar.selectTab(1)
        // Destroying right after selecting tab 1 leaves both the Fordeler and the Bo og Lev
        // requests in flight.
        TestApp.controller.pause().stop().destroy()

        // Long enough for both answers to come back from the local backend.
        repeat(50) {
            // idleFor runs callbacks posted to the main looper, and the sleep gives the request
            // threads real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // Zero rows in both adapters shows that answers arriving after destroy were dropped.
        assertEquals(0, activity.fordelerFragment.adapter.itemCount)
        assertEquals(0, activity.boOgLevFragment.adapter.itemCount)
    }
}
