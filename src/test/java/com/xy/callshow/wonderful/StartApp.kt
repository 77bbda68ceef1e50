/*
 * Starts the launcher activity found through the package manager and waits for its video list to
 * fill. It then prints every visible text and saves a PNG of the window.
 */
package com.xy.callshow.wonderful

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not part of the test run): launches the manifest's launcher activity
 * against the stand-in server, prints the texts the first screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {
    @get:Rule val server = ServerRule()

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<android.app.Activity>
        // setup() takes the activity through create, start, resume and visible, so it is fully on
        // screen before any waiting.
        val activity = Robolectric.buildActivity(cls, Intent(launch)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcv_video)
        // runCatching keeps the run going to the screenshot even if the list never fills within
        // ten seconds.
        runCatching { waitUntil { (list.adapter?.itemCount ?: 0) > 0 } }
        // The pause and the one-shot waitUntil give late network answers time to arrive, then run
        // their main-thread callbacks.
        Thread.sleep(500)
        waitUntil { true }
        val root = activity.window.decorView
        // Measuring and laying out again applies views those callbacks changed. At
        // w360dp-h720dp-xhdpi the screen is 720 by 1440 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.width, root.height)
        println("== ${activity.javaClass.simpleName} shows:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        root.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }

    /**
     * Collects text depth-first in child order. isShown is false when the view or any ancestor is
     * hidden, so hidden subtrees add nothing.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
