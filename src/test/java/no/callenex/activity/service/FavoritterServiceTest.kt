/*
 * Checks FavoritterService against the test application's storage. Favorites are matched by the
 * Bedrift id, so a changed name still matches. The ids are joined in save order with a comma and a
 * space. Removing an id that isn't stored, even from an empty set, leaves the stored ids as they
 * were, and the string is empty when none remain.
 */
package no.callenex.activity.service

import no.callenex.activity.fordeler.model.Bedrift
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FavoritterServiceTest {
    /**
     * Sets only the id (third argument) and the name (eighth); every other argument is null or an
     * empty list.
     */
    private fun bedrift(id: String, navn: String) =
        Bedrift(null, null, id, null, null, null, null, navn, null, null, listOf(), null, null, null)

    @Test
    fun savesRemovesAndJoinsTheIdsOfTheFavoritesById() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("", FavoritterService.getFavoritterCommaSeparated(context))

        FavoritterService.saveFavoritt(bedrift("3", "A"), context)
        FavoritterService.saveFavoritt(bedrift("7", "B"), context)
        // Id 7 under a new name still counts, while id 4 with an already saved name does not.
        assertTrue(FavoritterService.isFavoritt(bedrift("7", "B, renamed"), context))
        assertFalse(FavoritterService.isFavoritt(bedrift("4", "A"), context))
        assertEquals("3, 7", FavoritterService.getFavoritterCommaSeparated(context))

        FavoritterService.removeFavoritt(bedrift("7", "B, renamed"), context)
        assertEquals("3", FavoritterService.getFavoritterCommaSeparated(context))

        // Removing one that isn't saved changes nothing, also when there are none.
        FavoritterService.removeFavoritt(bedrift("4", "A"), context)
        assertEquals("3", FavoritterService.getFavoritterCommaSeparated(context))
        FavoritterService.removeFavoritt(bedrift("3", "A"), context)
        FavoritterService.removeFavoritt(bedrift("3", "A"), context)
        assertEquals("", FavoritterService.getFavoritterCommaSeparated(context))
    }
}
