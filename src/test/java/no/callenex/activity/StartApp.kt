package no.callenex.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * Starts the app as a device would, against the backend stand-in: `mvn -q test -Dtest=StartApp`.
 * Location permission granted, the device in Sandnessjøen; prints the toolbar and the list's rows and
 * saves a screenshot to target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = TestApp.launch(granted = true, location = TestApp.location(66.0217, 12.6316))
        TestApp.idleUntil { activity.fordelerFragment.byList != null }
        println("${activity.toolbarTitle.text} / ${activity.toolbarSubTitle.text}")
        TestApp.fordelerRows(activity).forEach { println(it) }

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start.png")
    }
}
