package com.zenbelor.scanner

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** A JPEG of one colour that a test makes, in the app's cache dir. */
fun picture(context: Context, color: Int, name: String = "picture_$color.jpg"): String {
    // A small 64 by 48 bitmap is enough, because the tests need only a real picture file and not
    // its detail.
    val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(color)
    val file = File(context.cacheDir, name)
    // use closes the stream even if compress throws, so the file is complete before its path is
    // returned.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    return file.absolutePath
}

/** Runs the main looper until the condition holds, while background threads do their work. */
fun awaitMain(timeoutMillis: Long = 20000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    // The condition is checked first, so if it already holds the call returns without idling the
    // looper.
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        // Callbacks from background threads reach the main looper as posted tasks, so the
        // condition only changes once those tasks are run here.
        ShadowLooper.idleMainLooper()
        // Gives background threads time to work between checks instead of spinning.
        Thread.sleep(20)
    }
}

val RED = Color.rgb(224, 16, 16)

/** Clicks the view under root that shows the text, or the list item holding it, such as a dialog's action. */
fun clickText(root: android.view.View, text: String) {
    fun find(view: android.view.View): android.view.View? = when {
        view is android.widget.TextView && view.text.toString() == text -> view
        // Depth-first search: the first match in child order wins.
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    // Throws if no view under root shows exactly this text.
    var view = find(root)!!
    // Climbs to the nearest ancestor with a click listener, such as a list row. If no ancestor has
    // one, the cast of a parent that is not a View fails.
    while (!view.hasOnClickListeners()) view = view.parent as android.view.View
    view.performClick()
    // Runs what the click posted, so callers can assert on its effects right away.
    ShadowLooper.idleMainLooper()
}
