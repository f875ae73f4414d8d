/*
 * Checks how the adapter flattens cities into rows. It emits a header whenever the city name
 * differs from the one before, so neighbouring entries for the same city share one header and a
 * later repeat gets its own.
 */
package no.callenex.activity.fordeler.adapters

import no.callenex.activity.fordeler.model.Bedrift
import no.callenex.activity.fordeler.model.By
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ByOgBedriftRecyclerViewAdapterTest {
    /**
     * Builds a By holding only a city name and its companies; each company's name is passed in two
     * Bedrift positions and every other field is empty.
     */
    private fun by(navn: String, vararg bedrifter: String) = By(bedrifter.map {
        Bedrift(null, null, it, null, null, null, null, it, null, null, listOf(), null, null, null)
    }, null, null, null, navn)

    @Test
    fun adjacentCitiesShareAHeaderAndANonAdjacentRepeatGetsAnother() {
        val byer = listOf(by("A", "a1"), by("A", "a2"), by("B", "b1", "b2"), by("A", "a3"))
        val adapter = ByOgBedriftRecyclerViewAdapter(RuntimeEnvironment.getApplication(), byer, null)

        assertEquals(listOf("A", "a1", "a2", "B", "b1", "b2", "A", "a3"),
            adapter.byBedriftList.map { it.bynavn ?: it.bedrift!!.navn })
        // View type 1 is a header row and 0 is a company row; for example, positions 0, 3 and 6
        // are the headers A, B and A.
        assertEquals(listOf(1, 0, 0, 1, 0, 0, 1, 0), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
    }
}
