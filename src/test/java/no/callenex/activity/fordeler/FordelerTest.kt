/*
 * Runs the Fordeler tab against the local backend in its three modes: all companies under their
 * cities, nearby, and favorites, each with and without a known position. Each check reads the
 * request string the backend recorded and the rows through fordelerRows, where a city header is
 * its name and a company is "- name". The device position is set through TestApp.location before
 * launch. The file also covers pull-to-refresh repeating the current mode's request, the heart on
 * a swiped row, and a stopped server.
 */
package no.callenex.activity.fordeler

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import backend.MoboBackend
import no.callenex.activity.MainActivity
import no.callenex.activity.R
import no.callenex.activity.TestApp
import no.callenex.activity.TestApp.backend
import no.callenex.activity.TestApp.fordelerRows
import no.callenex.activity.TestApp.idleUntil
import no.callenex.activity.fordeler.adapters.ByOgBedriftRecyclerViewAdapter
import no.callenex.activity.service.FavoritterService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FordelerTest {
    /**
     * Requests are checked only by prefix, such as lat=66.31, so digits the app writes past the
     * second decimal don't matter.
     */
    private val moIRana = TestApp.location(66.3128, 14.1428)
    private val sandnessjoen = TestApp.location(66.0217, 12.6316)

    private fun lastRequest() = backend.requests.last()

    /**
     * A non-empty adapter marks a finished load; a load that returns no rows would never satisfy
     * it.
     */
    private fun loaded(activity: MainActivity) = activity.fordelerFragment.adapter.itemCount > 0

    /**
     * Clicks a mode item and waits. Rows from the earlier mode already make loaded true, so the
     * rise in the request count is what shows that the new load was sent.
     */
    private fun select(activity: MainActivity, item: Int) {
        val before = backend.requests.size
        shadowOf(activity).clickMenuItem(item)
        idleUntil { backend.requests.size > before && loaded(activity) }
    }

    @Test
    fun allWithLocationShowsCitiesNearestFirstWithTheirCompanies() {
        val activity = TestApp.launch(granted = true, location = moIRana)
        idleUntil { loaded(activity) }
        // With a position the getAll request carries lat and lng.
        assertTrue(lastRequest().startsWith("action=getAll&lat=66.31") && "&lng=14.14" in lastRequest())
        // Mo i Rana comes first because the cities are ordered by distance from the device.
        assertEquals(listOf("Mo i Rana", "- Rana Rør", "- Polarlys Blomster", "Mosjøen", "- Vefsn Maling",
            "- Elektrikeren i Mosjøen", "Sandnessjøen", "- Kystbakeriet", "- Øya Sport"), fordelerRows(activity))
        // Child 0 is a bare TextView, the form of a city header row.
        assertEquals("Mo i Rana", (activity.fordelerFragment.recyclerView.getChildAt(0) as TextView).text)
        assertEquals("Alle", activity.toolbarSubTitle.text)
    }

    @Test
    fun allWithoutPermissionOrWithoutKnownLocation() {
        // Both cases send getAll with no coordinates: denied permission, and granted permission
        // with no last known location set.
        for (granted in listOf(false, true)) {
            val activity = TestApp.launch(granted = granted)
            idleUntil { loaded(activity) }
            assertEquals("action=getAll", lastRequest())
            // The order differs from the located run, because without a position the cities are
            // not sorted by distance.
            assertEquals(listOf("Sandnessjøen", "- Kystbakeriet", "- Øya Sport", "Mosjøen", "- Vefsn Maling",
                "- Elektrikeren i Mosjøen", "Mo i Rana", "- Rana Rør", "- Polarlys Blomster"), fordelerRows(activity))
        }
    }

    @Test
    fun nearbyListsCompaniesWithinReachWithTheirDistance() {
        val activity = TestApp.launch(granted = true, location = sandnessjoen)
        idleUntil { loaded(activity) }
        select(activity, R.id.nearby)
        assertTrue(lastRequest().startsWith("action=getNearby&lat=66.02"))
        assertEquals("I nærheten", activity.toolbarSubTitle.text)
        // Nearby mode lists companies only, with no city headers, and Mo i Rana's two companies
        // are left out.
        assertEquals(listOf("- Kystbakeriet", "- Øya Sport", "- Vefsn Maling", "- Elektrikeren i Mosjøen"), fordelerRows(activity))
        val row = activity.fordelerFragment.recyclerView.getChildAt(0)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.location_container).visibility)
        // The pattern allows a dot or a comma because the decimal separator depends on the locale,
        // and it expects a distance under one km.
        assertTrue(row.findViewById<TextView>(R.id.location_text).text.matches(Regex("0[.,]\\d\\d km fra din nåværende posisjon\\.")))
    }

    @Test
    fun favoritesListsTheSavedOnesOrSaysThereAreNone() {
        val activity = TestApp.launch(granted = false)
        idleUntil { loaded(activity) }
        val requests = backend.requests.size
        shadowOf(activity).clickMenuItem(R.id.favorites)
        // With nothing saved, only the snackbar shows; the unchanged request count below shows
        // that no request was sent.
        idleUntil { TestApp.snackbarText(activity) == "Du har ingen favoritter." }
        assertEquals(requests, backend.requests.size)

        // Flattening byList gives every company in list order, so all[1] and all[3] match rows 2
        // and 5 of the list without location.
        val all = activity.fordelerFragment.byList!!.flatMap { it.bedrifter!! }
        // Saved in the order 3 then 1; the favs value lists the saved ids joined by an encoded
        // comma and space.
        FavoritterService.saveFavoritt(all[3], activity)
        FavoritterService.saveFavoritt(all[1], activity)
        select(activity, R.id.favorites)
        assertEquals("action=getFavs&favs=22%2C%2012", lastRequest())
        assertEquals("Favoritter", activity.toolbarSubTitle.text)
        // The rows come in list order, not save order: all[1] comes before all[3].
        assertEquals(listOf("- Øya Sport", "- Elektrikeren i Mosjøen"), fordelerRows(activity))
    }

    @Test
    fun pullToRefreshRepeatsTheRequestOfTheMode() {
        val activity = TestApp.launch(granted = true, location = sandnessjoen)
        idleUntil { loaded(activity) }
        // null stands for the starting all mode, so both getAll and getNearby get a refresh.
        for (mode in listOf(null, R.id.nearby)) {
            if (mode != null) select(activity, mode)
            val request = lastRequest()
            val count = backend.requests.size
            TestApp.pull(activity.fordelerFragment.swipeRefresh)
            idleUntil { backend.requests.size > count && !activity.fordelerFragment.swipeRefresh.isRefreshing }
            // The refresh repeats the mode's last request exactly, coordinates included.
            assertEquals(request, lastRequest())
        }
    }

    @Test
    fun heartOnASwipedRowSavesAndRemovesTheFavorite() {
        val activity = TestApp.launch(granted = false)
        idleUntil { loaded(activity) }
        // Position 1 is the first company under the first city, which is byList[0].bedrifter[0].
        val holder = activity.fordelerFragment.recyclerView.findViewHolderForAdapterPosition(1) as ByOgBedriftRecyclerViewAdapter.ViewHolder
        val bedrift = activity.fordelerFragment.byList!![0].bedrifter!![0]
        for ((saved, heart) in listOf(true to R.drawable.heart_filled, false to R.drawable.heart_unfilled)) {
            // 70 px is more than half of the 80 px heart (40 px), and the swipe is held still, so
            // the row settles open.
            TestApp.swipeLeft(holder.swipelayout, 70f)
            assertTrue(holder.swipelayout.isOpened)
            // The heart button saves the favorite on the first pass and removes it on the second.
            holder.heartbtn.performClick()
            assertEquals(saved, FavoritterService.isFavoritt(bedrift, activity))
            assertEquals(heart, shadowOf((holder.heartimg as ImageView).drawable).createdFromResId)
            assertEquals(if (saved) View.VISIBLE else View.GONE, holder.selectedheart.visibility)
            // After the tap the row is expected to close; settle runs the slide to its end, with
            // the container back at left 0.
            TestApp.settle(holder.swipelayout)
            assertFalse(holder.swipelayout.isOpened)
            assertEquals(0, holder.container.left)
        }
    }

    @Test
    fun failedRequestSaysSoAndStopsTheSpinners() {
        // Started and then stopped at once, this backend leaves a URL where every request fails.
        val stopped = MoboBackend.start().apply { stop() }
        val activity = TestApp.launch(granted = false, server = stopped)
        idleUntil { TestApp.snackbarText(activity) == "Forespørsel feilet." }
        // The progress dialog must be dismissed on failure as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.fordelerFragment.swipeRefresh.isRefreshing)
    }
}
