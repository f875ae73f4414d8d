package no.callenex.activity.global.swipereveallayout

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import no.callenex.activity.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SwipeRevealLayoutTest {

    // A company row as the adapter inflates it, shown 300 x 100 px.
    private fun row(): SwipeRevealLayout {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = activity.layoutInflater.inflate(R.layout.bedrift_item, FrameLayout(activity), false) as SwipeRevealLayout
        activity.setContentView(layout, ViewGroup.LayoutParams(300, 100))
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

        first.open(false)
        assertEquals(-first.findViewById<View>(R.id.heart).width, first.findViewById<View>(R.id.container).left)
        second.open(true)
        assertTrue(second.isOpened)
        assertFalse(first.isOpened)

        helper.closeLayout("2")
        assertFalse(second.isOpened)

        // Recycled rows take the state of the id they now show.
        first.open(false)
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
        drag(layout, 0f)
        assertEquals(1, clicks)

        drag(layout, 60f)
        assertTrue(layout.isOpened)
        assertEquals(-80, container.left)

        layout.close(false)
        drag(layout, 20f)
        assertFalse(layout.isOpened)
        assertEquals(0, container.left)
        assertEquals(1, clicks)
    }

    // Drags the row dx px to the left, holds it still (no fling), lets go and lets it settle.
    private fun drag(layout: SwipeRevealLayout, dx: Float) {
        fun send(action: Int, x: Float, time: Long) {
            val event = MotionEvent.obtain(0, time, action, x, 50f, 0)
            layout.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 250f, 0)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, 250f - dx * i / 10, i * 10L)
        send(MotionEvent.ACTION_MOVE, 250f - dx, 500)
        send(MotionEvent.ACTION_UP, 250f - dx, 510)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        layout.computeScroll()
    }
}
