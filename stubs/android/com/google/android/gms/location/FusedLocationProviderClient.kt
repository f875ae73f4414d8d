// Stand-in for Google Play services' FusedLocationProviderClient: lastLocation is the newest last known
// location of the device's providers, or null when none has one.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task

class FusedLocationProviderClient(private val context: Context) {
    val lastLocation: Task<Location>
        get() {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return Task(locationManager.allProviders.mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time })
        }
}
