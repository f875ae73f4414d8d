/*
 * Opens the company screen from a tapped Fordeler row. It checks the title and offers, that the
 * heart item saves and then removes the favorite and swaps its icon, and the intents the web, mail
 * and phone buttons start. When the company gave no phone number, the phone button shows a
 * snackbar instead.
 */
package no.callenex.activity.fordeler

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import no.callenex.activity.R
import no.callenex.activity.TestApp
import no.callenex.activity.TestApp.idleUntil
import no.callenex.activity.fordeler.adapters.ByOgBedriftRecyclerViewAdapter
import no.callenex.activity.service.FavoritterService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BedriftActivityTest {

    // Taps the row at the position of the Fordeler list and opens the company screen it starts.
    private fun open(position: Int): BedriftActivity {
        // With permission denied the list is not sorted by distance and begins with a city header.
        // Position 1 is then the first city's first company, and position 4 is the first company
        // under the second city.
        val main = TestApp.launch(granted = false)
        idleUntil { main.fordelerFragment.adapter.itemCount > 0 }
        // The cast fails if the position is not laid out, because findViewHolderForAdapterPosition
        // then returns null.
        val holder = main.fordelerFragment.recyclerView.findViewHolderForAdapterPosition(position) as ByOgBedriftRecyclerViewAdapter.ViewHolder
        holder.container.performClick()
        // Robolectric only records the started intent, so the company screen is built from it
        // here.
        return Robolectric.buildActivity(BedriftActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun click(activity: BedriftActivity, button: Int) = TestApp.click(activity, activity.findViewById(button))

    @Test
    fun showsTheCompanyTogglesTheFavoriteAndOpensWebMailAndPhone() {
        val activity = open(1)
        assertEquals("Kystbakeriet", activity.toolbarTitle.text)
        val offers = (0 until activity.recyclerView.childCount).map {
            activity.recyclerView.getChildAt(it).findViewById<TextView>(R.id.fordel).text.toString()
        }
        assertEquals(listOf("10 % på alle kaker", "Gratis kaffe til frokosten"), offers)

        // Lets posted main-looper work, such as the menu setup, run before the heart item is used.
        shadowOf(Looper.getMainLooper()).idle()
        // The first pass saves the favorite and shows the filled heart; the second removes it and
        // shows the unfilled heart, so the test leaves nothing saved.
        for ((saved, icon) in listOf(true to R.mipmap.ic_heart_filled_png, false to R.mipmap.ic_heart_unfilled_png)) {
            activity.onOptionsItemSelected(activity.heartMenuItem)
            assertEquals(saved, FavoritterService.isFavoritt(activity.bedrift, activity))
            assertEquals(icon, shadowOf(activity.heartMenuItem.icon).createdFromResId)
        }

        val web = click(activity, R.id.webpageButton)!!
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("http://www.kystbakeriet.example", web.dataString)
        // The mail button starts an intent whose EXTRA_INTENT holds the ACTION_SEND intent with
        // the address.
        val mail = click(activity, R.id.mailButton)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("post@kystbakeriet.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        val phone = click(activity, R.id.phoneButton)!!
        assertEquals(Intent.ACTION_DIAL, phone.action)
        assertEquals("tel:11111111", phone.dataString)
    }

    @Test
    fun anEmptyFieldShowsItsSnackbarInstead() {
        val activity = open(4)
        assertEquals("Vefsn Maling", activity.toolbarTitle.text)
        // A null intent shows that nothing is started for an empty phone field; the snackbar
        // appears after looper work, hence the wait.
        assertNull(click(activity, R.id.phoneButton))
        idleUntil { TestApp.snackbarText(activity) == "Bedriften har ikke oppgitt telefonnummer." }
    }
}
