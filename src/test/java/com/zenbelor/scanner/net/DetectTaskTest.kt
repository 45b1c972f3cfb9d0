/*
 * Checks that DetectTask, given a .jpg file that holds only text, ends in onFail. awaitMain keeps
 * running the main looper until the flag is set, so a failure posted back to the main thread from
 * another thread is still seen.
 */
package com.zenbelor.scanner.net

import android.app.Activity
import com.zenbelor.scanner.awaitMain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DetectTaskTest {

    @Test
    fun aPictureThatCannotBeCompressedIsReportedAsAFailure() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val notAnImage = File(activity.cacheDir, "note.jpg").apply { writeText("not a picture") }.path
        var failed = false
        DetectTask(activity, notAnImage).start(object : DetectTask.DetectBack {
            override fun onSuccess(filePath: String) {}
            override fun onFail(error: String?) { failed = true }
        })
        awaitMain { failed }
    }
}
