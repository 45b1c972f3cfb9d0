package com.zenbelor.scanner

import android.widget.TextView
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.zenbelor.scanner.v2.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app in its host, Robolectric, which launches MainActivity; with -Dimage=<picture> the
 * picture goes to recognition as the camera screen hands it on, and the shown reply is printed (see
 * the README). Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {

    @Test
    fun run() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("started ${main.title}: ${main.findViewById<QMUITabSegment>(R.id.tabs).tabCount} categories")
        // Without -Dimage only startup is exercised.
        val image = System.getProperty("image") ?: return
        main.image2Txt(image)
        // Robolectric records the started intent instead of launching it, so the result screen is
        // built from that intent here.
        val result = Robolectric.buildActivity(AIRecognitionResultActivity::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        // A long timeout leaves room for a slow real reply. The toast marks the end either way.
        awaitMain(120000) { ShadowToast.getTextOfLatestToast() != null }
        println(result.findViewById<TextView>(R.id.tv_result).text)
    }
}
