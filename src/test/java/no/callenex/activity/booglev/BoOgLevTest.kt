/*
 * Drives the Bo og Lev tab against the local backend. It checks the listed documents, that
 * pull-to-refresh sends getPdfs again, and that opening a document in BoOgLevPdfActivity downloads
 * it to a cache file. It also checks that a download from a stopped server shows a failure
 * snackbar. A click only records its intent, so each PDF screen is built by hand from that intent.
 */
package no.callenex.activity.booglev

import android.view.View
import android.widget.TextView
import backend.MoboBackend
import no.callenex.activity.MainActivity
import no.callenex.activity.R
import no.callenex.activity.TestApp
import no.callenex.activity.TestApp.backend
import no.callenex.activity.TestApp.idleUntil
import no.callenex.activity.booglev.activities.BoOgLevPdfActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BoOgLevTest {

    private fun openTab(): MainActivity {
        val main = TestApp.launch(granted = false)
        main.bottomNavigationBar.selectTab(1)
        // Waits on the adapter count because the list arrives on another thread.
        idleUntil { main.boOgLevFragment.adapter.itemCount > 0 }
        return main
    }

    @Test
    fun listsTheDocumentsWithTitleAndDateAndPullRefreshes() {
        val fragment = openTab().boOgLevFragment
        // Reads the title and date of each row laid out as a child of the RecyclerView.
        val rows = (0 until fragment.recyclerView.childCount).map { i ->
            val row = fragment.recyclerView.getChildAt(i)
            row.findViewById<TextView>(R.id.title).text.toString() + " " + row.findViewById<TextView>(R.id.date).text
        }
        assertEquals(listOf("Bo & Lev nr. 1 2026-03-01", "Bo & Lev nr. 2 2026-09-01"), rows)

        // Counting the requests before the pull lets the wait below tell the refresh's request
        // apart from the first load.
        val count = backend.requests.size
        TestApp.pull(fragment.swipeRefresh)
        // Both conditions must hold: the new request reached the backend and the spinner has
        // stopped, so the answer was handled.
        idleUntil { backend.requests.size > count && !fragment.swipeRefresh.isRefreshing }
        assertEquals("action=getPdfs", backend.requests.last())
    }

    @Test
    fun openingADocumentDownloadsItForThePdfViewAndUpClosesOrSaysTheDownloadFailed() {
        val main = openTab()
        main.boOgLevFragment.recyclerView.getChildAt(1).findViewById<View>(R.id.container).performClick()
        // The click only records the intent; the PDF screen is built and run through its lifecycle
        // here.
        val activity = Robolectric.buildActivity(BoOgLevPdfActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("Bo & Lev nr. 2", activity.supportActionBar!!.title)

        idleUntil { activity.indicator.visibility == View.GONE }
        // A byte-for-byte match with the backend's file shows that the download was written to
        // temp.pdf in the cache directory.
        assertArrayEquals(File("stubs/backend/pdfs/booglev-2.pdf").readBytes(), File(activity.cacheDir, "temp.pdf").readBytes())

        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)

        // Without the server the download fails: that is said, and the PDF fetched before isn't shown.
        TestApp.pointAt(MoboBackend.start().apply { stop() })
        val failed = Robolectric.buildActivity(BoOgLevPdfActivity::class.java,
            TestApp.click(main, main.boOgLevFragment.recyclerView.getChildAt(0).findViewById(R.id.container))).setup().get()
        idleUntil { failed.indicator.visibility == View.GONE }
        assertEquals("Forespørsel feilet.", TestApp.snackbarText(failed))
    }
}
