/*
 * Robolectric tests of the recognition history. They cover ResultHistoryDao storage and the
 * screens that browse it: HistoryAct, then ResultHistoryAct for one type, then
 * AIRecognitionResultActivity opened from a saved row. One DAO on the test application is shared
 * by every test and emptied before each one. tap lays out a RecyclerView so its item views exist,
 * clicks one, and returns the intent it started; the next screen is built from that intent.
 */
package com.zenbelor.scanner

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenbelor.scanner.model.db.ResultHistoryDao
import com.zenbelor.scanner.model.db.ResultHistoryTableBean
import com.zenbelor.scanner.v2.MainActivity
import llm.VisionLlmStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val dao = ResultHistoryDao(app)

    @Before
    fun emptyHistory() {
        dao.deleteAllHistory()
    }

    /**
     * Builds a row; result and title default to "r" and "t" when a test does not care about them.
     */
    private fun row(path: String, type: Int, time: Long, result: String = "r", title: String = "t") =
        ResultHistoryTableBean().apply {
            localPath = path
            this.type = type
            this.time = time
            this.result = result
            this.title = title
        }

    /** Lays the list out and taps its item at the position; returns the intent that the tap started. */
    private fun tap(activity: android.app.Activity, list: Int, position: Int): Intent {
        val recycler = activity.findViewById<RecyclerView>(list)
        // Measure and layout at 1080x1920 create the view holders. Without them,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 1920)
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun aSavedRecognitionIsListedUnderItsTypeAndReopensAsSaved() {
        val llm = VisionLlmStandIn.start(0)
        // Only the URL is set here; the server is stopped again once the result has been shown.
        System.setProperty("recognition.api.url", llm.url())
        val path = picture(app, RED)
        val recognition = Robolectric.buildActivity(AIRecognitionResultActivity::class.java,
            Intent(app, AIRecognitionResultActivity::class.java).putExtra(AIRecognitionResultActivity.EXTRA_IMAGE_PATH, path)).setup().get()
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        val shown = recognition.findViewById<TextView>(R.id.tv_result).text.toString()
        System.clearProperty("recognition.api.url")
        llm.stop()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btn_history).performClick()
        // Built from the intent that the history button started, just as the app would open it.
        val history = Robolectric.buildActivity(HistoryAct::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        // The list is expected to hold 9 entries; entry 0 opens type 1, titled 花卉.
        assertEquals(9, history.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount)

        val listIntent = tap(history, R.id.rv_list, 0)
        assertEquals(1, listIntent.getIntExtra(ResultHistoryAct.RESULT_TYPE, 0))
        assertEquals("花卉", listIntent.getStringExtra(ResultHistoryAct.RESULT_TITLE))
        val list = Robolectric.buildActivity(ResultHistoryAct::class.java, listIntent).setup().get()
        // Only the one recognition saved above is listed under type 1.
        assertEquals(1, list.findViewById<RecyclerView>(R.id.history_list).adapter!!.itemCount)

        // The server is already stopped, so the text shown again must come from the saved row, and
        // it must match the first run.
        val reopened = Robolectric.buildActivity(AIRecognitionResultActivity::class.java, tap(list, R.id.history_list, 0)).setup().get()
        assertEquals(shown, reopened.findViewById<TextView>(R.id.tv_result).text.toString())
    }

    @Test
    fun theDaoKeepsOneRowPerPictureAndType() {
        dao.insertHistoryItem(row("a.jpg", 1, 1000))
        dao.insertHistoryItem(row("b.jpg", 1, 4000))
        // Same picture and type as the first row: it replaces that row instead of adding one. The
        // same picture under type 2 is kept as its own row.
        dao.insertHistoryItem(row("a.jpg", 1, 3000, "r2", "t2"))
        dao.insertHistoryItem(row("a.jpg", 2, 500))

        val ones = dao.queryHistoryByType(1)
        // Rows come newest first: b.jpg at 4000 before a.jpg at 3000.
        assertEquals(listOf("b.jpg", "a.jpg"), ones.map { it.localPath })
        // The replaced row takes the newer insert's result, title and time.
        assertEquals(listOf("r2", "t2", 3000L), listOf(ones[1].result, ones[1].title, ones[1].time))

        dao.deleteHistoryByType(1)
        assertTrue(dao.queryHistoryByType(1).isEmpty())
        // Deleting type 1 leaves the type 2 row in place.
        assertEquals(1, dao.queryHistoryByType(2).size)
        dao.deleteAllHistory()
        assertTrue(dao.queryHistoryByType(2).isEmpty())
    }

    @Test
    fun clearCacheEmptiesTheLists() {
        dao.insertHistoryItem(row("a.jpg", 1, 1000))
        dao.insertHistoryItem(row("b.jpg", 9, 1000))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting main_tab shows the screen that holds the clear cache item.
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.main_tab
        ShadowLooper.idleMainLooper()

        clickText(main.window.decorView, main.getString(R.string.clear_cache))
        // Clearing shows the clear_history string as a toast.
        assertEquals(main.getString(R.string.clear_history), ShadowToast.getTextOfLatestToast())
        val list = Robolectric.buildActivity(ResultHistoryAct::class.java,
            Intent(app, ResultHistoryAct::class.java).putExtra(ResultHistoryAct.RESULT_TYPE, 1)).setup().get()
        assertEquals(0, list.findViewById<RecyclerView>(R.id.history_list).adapter!!.itemCount)
        // The type 9 row is gone too, so clearing removes rows of every type, not only the listed
        // one.
        assertTrue(dao.queryHistoryByType(9).isEmpty())
    }
}
