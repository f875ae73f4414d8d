/*
 * Tests SwipeRevealLayout and ViewBinderHelper on bedrift_item rows. It checks that state is kept
 * per id across rebinding, that only one row is open at a time, that a drag past half the heart
 * opens the row while a shorter one springs back, and that a tap still reaches the row's click
 * listener.
 */
package no.callenex.activity.global.swipereveallayout

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import no.callenex.activity.R
import no.callenex.activity.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SwipeRevealLayoutTest {

    // A company row as the adapter inflates it, shown 300 x 100 px.
    private fun row(): SwipeRevealLayout {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = activity.layoutInflater.inflate(R.layout.bedrift_item, FrameLayout(activity), false) as SwipeRevealLayout
        // A fixed 300 x 100 size lays out the children with real widths, and the open offset
        // depends on those widths.
        activity.setContentView(layout, ViewGroup.LayoutParams(300, 100))
        // Runs the looper so that layout has happened before widths are read.
        shadowOf(Looper.getMainLooper()).idle()
        return layout
    }

    @Test
    fun binderKeepsEachIdsStateAndOpensOnlyOne() {
        val helper = ViewBinderHelper()
        helper.setOpenOnlyOne(true)
        val first = row()
        val second = row()
        helper.bind(first, "1")
        helper.bind(second, "2")

        // open(false) jumps without animation, moving the container left by the heart's full
        // width.
        first.open(false)
        assertEquals(-first.findViewById<View>(R.id.heart).width, first.findViewById<View>(R.id.container).left)
        // With openOnlyOne set, opening the second row closes the first through the helper's state
        // callback.
        second.open(true)
        assertTrue(second.isOpened)
        assertFalse(first.isOpened)

        // closeLayout starts an animated close, but setOpened sets isOpened at once, before the
        // slide ends.
        helper.closeLayout("2")
        assertFalse(second.isOpened)

        // Recycled rows take the state of the id they now show.
        first.open(false)
        // second now shows id 1, which is open, so it opens; first is rebound to id 3, never
        // opened, so it closes.
        helper.bind(second, "1")
        helper.bind(first, "3")
        assertTrue(second.isOpened)
        assertFalse(first.isOpened)
    }

    @Test
    fun dragPastHalfTheHeartOpensShortDragSpringsBackTapClicks() {
        val layout = row()
        val container = layout.findViewById<View>(R.id.container)
        var clicks = 0
        container.setOnClickListener { clicks++ }
        // A zero-length swipe is a tap: no drag starts and the click reaches the container.
        TestApp.swipeLeft(layout, 0f)
        assertEquals(1, clicks)

        // 60 px is more than half of the 80 px heart (40 px), so on release the row settles open
        // at -80.
        TestApp.swipeLeft(layout, 60f)
        assertTrue(layout.isOpened)
        assertEquals(-80, container.left)

        layout.close(false)
        // 20 px is less than 40, so the row springs back to 0, and the click count stays at 1
        // because a drag is not a click.
        TestApp.swipeLeft(layout, 20f)
        assertFalse(layout.isOpened)
        assertEquals(0, container.left)
        assertEquals(1, clicks)
    }
}
