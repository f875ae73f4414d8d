package no.callenex.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.MoboBackend
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Does the host's part for the tests and the start example: the backend stand-in, the answer to the
 * location permission, the device's location, and running the main looper while requests finish.
 */
object TestApp {
    val backend: MoboBackend by lazy { MoboBackend.start() }

    // The lifecycle of the activity the last launch started.
    lateinit var controller: ActivityController<MainActivity>

    fun pointAt(server: MoboBackend) {
        System.setProperty("mobo.api.url", server.apiUrl)
        System.setProperty("mobo.pdf.url", server.pdfUrl)
    }

    fun launch(granted: Boolean, location: Location? = null, server: MoboBackend = backend): MainActivity {
        pointAt(server)
        val app = RuntimeEnvironment.getApplication()
        if (location != null) {
            shadowOf(app.getSystemService(LocationManager::class.java))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location)
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(activity.REQUEST_LOCATION_PERMISSION,
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(result))
        shadowOf(activity).clearNextStartedActivities()
        return activity
    }

    fun location(lat: Double, lng: Double) = Location(LocationManager.NETWORK_PROVIDER).apply {
        latitude = lat
        longitude = lng
        time = System.currentTimeMillis()
    }

    // Runs the main looper until the condition holds, while requests finish on other threads.
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    // Drags the view dx px to the left, holds it still (no fling), lets go and lets it settle.
    fun swipeLeft(view: View, dx: Float) {
        touch(view, MotionEvent.ACTION_DOWN, 250f, 50f, 0)
        for (i in 1..10) touch(view, MotionEvent.ACTION_MOVE, 250f - dx * i / 10, 50f, i * 10L)
        touch(view, MotionEvent.ACTION_MOVE, 250f - dx, 50f, 500)
        touch(view, MotionEvent.ACTION_UP, 250f - dx, 50f, 510)
        settle(view)
    }

    private fun touch(view: View, action: Int, x: Float, y: Float, time: Long = 0) {
        val event = MotionEvent.obtain(0, time, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    // Lets a sliding view's animation run to its end (Robolectric draws no frames to drive it).
    fun settle(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.computeScroll()
    }

    // Pulls the list down past the refresh threshold and lets go; then ends the spinner's animation,
    // whose end starts the refresh: Robolectric's animation frames don't reach the spinner's view.
    fun pull(view: SwipeRefreshLayout) {
        touch(view, MotionEvent.ACTION_DOWN, 100f, 10f)
        for (y in 20..400 step 20) touch(view, MotionEvent.ACTION_MOVE, 100f, y.toFloat())
        touch(view, MotionEvent.ACTION_UP, 100f, 400f)
        check(view.isRefreshing)
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(view.getChildAt(1))
    }

    // The rows of the Fordeler list: a city header as its name, a company as "- name".
    fun fordelerRows(activity: MainActivity): List<String> {
        val adapter = activity.fordelerFragment.adapter
        return adapter.bedriftList?.map { "- " + it.navn }
            ?: adapter.byBedriftList.map { it.bynavn ?: "- " + it.bedrift!!.navn }
    }

    // Clicks the view, runs the main looper (which lets ButterKnife take the next click) and gives
    // the intent the click started, if any.
    fun click(activity: Activity, view: View): Intent? {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    fun snackbarText(activity: Activity): String? =
        activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
