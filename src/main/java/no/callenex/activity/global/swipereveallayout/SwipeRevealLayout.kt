package no.callenex.activity.global.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * A row of two children: the first lies behind at the right edge, the second is the row on top.
 * Dragging the row to the left reveals the first child; on release it settles open when flung to
 * the left or dragged past half of the hidden child's width, otherwise it springs back closed.
 */
class SwipeRevealLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    // The state the row is in or settling towards.
    var isOpened = false
        private set

    // Told of each change of isOpened, by a drag or from code.
    var onStateChanged: ((Boolean) -> Unit)? = null

    private val secondaryView: View get() = getChildAt(0)
    private val mainView: View get() = getChildAt(1)

    private val dragHelper = ViewDragHelper.create(this, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int) = child == mainView

        override fun getViewHorizontalDragRange(child: View) = secondaryView.width

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) =
            left.coerceIn(-secondaryView.width, 0)

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val flung = Math.abs(xvel) > minFlingVelocity
            setOpened(if (flung) xvel < 0 else mainView.left < -secondaryView.width / 2, true)
        }

        override fun onViewDragStateChanged(state: Int) {
            if (state == ViewDragHelper.STATE_DRAGGING) parent?.requestDisallowInterceptTouchEvent(true)
        }
    })

    private val minFlingVelocity = FLING_VELOCITY_DP * resources.displayMetrics.density

    fun open(animation: Boolean) = setOpened(true, animation)

    fun close(animation: Boolean) = setOpened(false, animation)

    private fun setOpened(opened: Boolean, animation: Boolean) {
        val left = if (opened) -secondaryView.width else 0
        if (animation) {
            if (dragHelper.smoothSlideViewTo(mainView, left, mainView.top)) ViewCompat.postInvalidateOnAnimation(this)
        } else {
            dragHelper.abort()
            mainView.offsetLeftAndRight(left - mainView.left)
        }
        if (isOpened != opened) {
            isOpened = opened
            onStateChanged?.invoke(opened)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (isOpened) mainView.offsetLeftAndRight(-secondaryView.width)
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent) = dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }

    companion object {
        private const val FLING_VELOCITY_DP = 300
    }
}
