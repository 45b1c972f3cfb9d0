package com.zenbelor.scanner

import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.zenbelor.scanner.v2.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app in its host, Robolectric, which launches MainActivity (see the README). Not a
 * test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {

    @Test
    fun run() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("started ${main.title}: ${main.findViewById<QMUITabSegment>(R.id.tabs).tabCount} categories")
    }
}
