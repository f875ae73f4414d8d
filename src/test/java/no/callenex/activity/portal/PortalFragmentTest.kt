/*
 * Launches the app under Robolectric, opens tab 2 and drives the portal's WebView through its
 * shadow. It checks the start URL, and that back and forward sit at alpha 0.5 and unclickable with
 * no history. Back turns to alpha 1 and clickable once a page finishes with back history, and
 * refresh reloads the page.
 */
package no.callenex.activity.portal

import android.os.Looper
import no.callenex.activity.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PortalFragmentTest {

    @Test
    fun historyButtonsFollowTheHistoryAndRefreshReloads() {
        val main = TestApp.launch(granted = false)
        main.bottomNavigationBar.selectTab(2)
        val portal = main.portalFragment
        val webView = shadowOf(portal.webView)
        // Alpha and clickable of back and forward.
        fun buttons() = listOf(portal.backBtn, portal.forwardBtn).map { it.alpha to it.isClickable }

        assertEquals("https://tenant-web.example", webView.lastLoadedUrl)
        assertEquals(listOf(0.5f to false, 0.5f to false), buttons())

        webView.setCanGoBack(true)
        webView.webViewClient.onPageFinished(portal.webView, "https://tenant-web.example/side")
        assertEquals(listOf(1f to true, 0.5f to false), buttons())

        portal.refreshBtn.performClick()
        // Runs the work queued on the main looper, so a reload posted by the click is counted
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, webView.reloadInvocations)
    }
}
