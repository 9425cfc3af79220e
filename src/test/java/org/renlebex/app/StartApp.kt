/*
 * Draws the screen that the launcher intent opens, at a fixed window size of 411×891 dp. Native
 * graphics mode makes view drawing produce real pixels instead of a blank bitmap. The test waits
 * for loading indicators to disappear before it captures the window.
 */
package org.renlebex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, with Robolectric as the Android host: with the college API stand-in running on this
 * machine, it creates the application from the manifest, starts MainActivity from its launcher
 * intent, waits until the screen settles and saves a PNG of the window under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule(order = 0)
    val api = ApiRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // The activity is chosen through the manifest's launcher intent rather than named
        // directly. The !! fails the test if the package has no launcher entry.
        val scenario = ActivityScenario.launch<MainActivity>(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        // waitUntil throws if any indeterminate progress indicator is still present after 10,000
        // ms, so a screen that never finishes loading fails the test instead of being captured.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the decor view's laid-out pixel size, which comes from the dp
            // qualifiers together with the configured density.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/start.png").absoluteFile
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100. The path is
            // relative to the working directory, and absoluteFile is used only so the printed
            // location is complete.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved to $file")
        }
    }
}
