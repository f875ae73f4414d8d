/*
 * Checks the Info tab's contact fields. Tapping the address opens MapActivity on the map search
 * for that same address, and up closes it. Phone, mail and web start dial, send and view intents.
 */
package no.callenex.activity.info

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import no.callenex.activity.R
import no.callenex.activity.TestApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InfoFragmentTest {

    @Test
    fun addressOpensTheMapAndPhoneMailAndWebStartTheirApps() {
        val main = TestApp.launch(granted = false)
        // Tab 3 is the Info tab.
        main.bottomNavigationBar.selectTab(3)
        val info = main.infoFragment
        // Clicks the view, runs the looper and requires that an intent was started.
        fun click(view: View) = TestApp.click(main, view)!!

        val map = Robolectric.buildActivity(MapActivity::class.java, click(info.adresseTxtView)).setup().get()
        val adresse = info.adresseTxtView.text.toString()
        // The WebView shadow records the last loaded URL; its query parameter decodes back to the
        // displayed address.
        val page = Uri.parse(shadowOf(map.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        assertEquals("www.openstreetmap.org", page.host)
        assertEquals(adresse, page.getQueryParameter("query"))
        assertEquals(adresse, map.supportActionBar!!.title)
        shadowOf(map).clickMenuItem(android.R.id.home)
        assertTrue(map.isFinishing)

        val phone = click(info.telefonTxtView)
        assertEquals(Intent.ACTION_DIAL, phone.action)
        assertEquals("tel:12345678", phone.dataString)
        // The mail intent arrives inside EXTRA_INTENT of the intent the click started.
        val mail = click(info.epostTxtView).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("post@bolig.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        val web = click(info.hjemmesideTxtView)
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("http://www.bolig.example", web.dataString)
    }
}
