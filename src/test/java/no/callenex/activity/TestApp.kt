package no.callenex.activity

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import backend.MoboBackend
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Does the host's part for the tests and the start example: the backend stand-in, the answer to the
 * location permission, the device's location, and running the main looper while requests finish.
 */
object TestApp {
    val backend: MoboBackend by lazy { MoboBackend.start() }

    fun pointAt(server: MoboBackend) {
        System.setProperty("mobo.api.url", server.apiUrl)
        System.setProperty("mobo.pdf.url", server.pdfUrl)
    }

    fun launch(granted: Boolean, location: Location? = null): MainActivity {
        pointAt(backend)
        val app = RuntimeEnvironment.getApplication()
        if (location != null) {
            shadowOf(app.getSystemService(LocationManager::class.java))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(activity.REQUEST_LOCATION_PERMISSION,
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(result))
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
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    // The rows of the Fordeler list: a city header as its name, a company as "- name".
    fun fordelerRows(activity: MainActivity): List<String> {
        val adapter = activity.fordelerFragment.adapter
        return adapter.bedriftList?.map { "- " + it.navn }
            ?: adapter.byBedriftList.map { it.bynavn ?: "- " + it.bedrift!!.navn }
    }

    fun snackbarText(activity: android.app.Activity): String? =
        activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
