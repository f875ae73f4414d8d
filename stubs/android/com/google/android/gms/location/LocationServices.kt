// Stand-in for Google Play services' location API, a host app these machines lack: the fused client
// answers with the device's newest last known location from Android's LocationManager.
package com.google.android.gms.location

import android.app.Activity

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)
}
