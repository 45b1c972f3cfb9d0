/*
 * Drives MainActivity under Robolectric. It covers the tab and pager setup, and how the bottom
 * navigation swaps fragments tagged "0" and "1" and the mask layer. It also covers which type id
 * image2Txt passes on, the RESET_POS intent, the state kept across recreation, and the exit sheet
 * on back. Each test builds its own activity with setup(). Most steps idle the main looper before
 * checking views, since fragment commits and dialog changes run there.
 */
package com.zenbelor.scanner.v2

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.zenbelor.scanner.AIRecognitionResultActivity
import com.zenbelor.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsWithTabsPagerAndBottomNavigation() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tab count and the pager page count must both equal TITLE_LIST's size.
        assertEquals(MainActivity.TITLE_LIST.size, activity.findViewById<QMUITabSegment>(R.id.tabs).tabCount)
        assertEquals(MainActivity.TITLE_LIST.size, activity.findViewById<QMUIViewPager>(R.id.pager).adapter!!.count)

        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        val mask = activity.findViewById<View>(R.id.mask_layer)
        val camera = activity.supportFragmentManager.findFragmentByTag("0")!!
        val mine = activity.supportFragmentManager.findFragmentByTag("1")!!
        assertEquals(View.VISIBLE, mask.visibility)
        assertFalse(camera.isHidden)
        assertTrue(mine.isHidden)

        // lesson_tab keeps fragment "0" shown but hides the mask, so only the mask tells this tab
        // apart from find_tab.
        nav.selectedItemId = R.id.lesson_tab
        ShadowLooper.idleMainLooper()
        assertEquals(View.INVISIBLE, mask.visibility)
        assertFalse(camera.isHidden)

        nav.selectedItemId = R.id.main_tab
        ShadowLooper.idleMainLooper()
        assertTrue(camera.isHidden)
        assertFalse(mine.isHidden)

        nav.selectedItemId = R.id.find_tab
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, mask.visibility)
        assertFalse(camera.isHidden)
        assertTrue(mine.isHidden)
    }

    @Test
    fun aPictureIsRecognisedAsTheChosenCategoryOrDetectedOnTheGeneralTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The type id is read with get and cast to Int?, so an absent extra gives null rather than
        // getInt's default of 0.
        fun recognisedType(): Int? {
            activity.image2Txt("x.jpg")
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals("x.jpg", intent.getStringExtra(AIRecognitionResultActivity.EXTRA_IMAGE_PATH))
            return intent.extras!!.get(AIRecognitionResultActivity.EXTRA_TYPE_ID) as Int?
        }
        activity.findViewById<QMUIViewPager>(R.id.pager).currentItem = 2
        // Pager page 2 gives type id 3.
        assertEquals(3, recognisedType())

        // This check follows the tab switch without idling the looper, so image2Txt has to see
        // lesson_tab at once. On lesson_tab no type id is sent.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.lesson_tab
        assertNull(recognisedType())
    }

    @Test
    fun resetPosSelectsTheThirdItem() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // newIntent calls onNewIntent on the live activity rather than creating a new one. With
        // RESET_POS set, that must select main_tab and show fragment "1".
        controller.newIntent(Intent().putExtra(MainActivity.RESET_POS, true))
        ShadowLooper.idleMainLooper()
        val activity = controller.get()
        assertEquals(R.id.main_tab, activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
        assertFalse(activity.supportFragmentManager.findFragmentByTag("1")!!.isHidden)
    }

    @Test
    fun recreationKeepsTheMineTabAndOneOfEachScreen() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.main_tab
        // recreate runs a full save-and-restore cycle. The checks below require that the selected
        // tab survives. They also require that the container holds just "0" then "1", with no
        // copies added again on restore.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        val activity = controller.get()
        assertEquals(R.id.main_tab, activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
        assertEquals(listOf("0", "1"), activity.supportFragmentManager.fragments
            .filter { it.id == R.id.fragment_container }.map { it.tag })
        assertFalse(activity.supportFragmentManager.findFragmentByTag("1")!!.isHidden)
    }

    @Test
    fun backKeyAsksBeforeExit() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        // Advancing the clock by one second runs posted and delayed work, so the sheet is showing
        // before it is fetched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        var sheet = ShadowDialog.getLatestDialog() as QMUIBottomSheet
        assertTrue(sheet.isShowing)
        sheet.findViewById<View>(R.id.tv_cancel)!!.performClick()
        // Cancel must dismiss the sheet and leave the activity running.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertFalse(sheet.isShowing)
        assertFalse(activity.isFinishing)

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        sheet = ShadowDialog.getLatestDialog() as QMUIBottomSheet
        // A second press, answered through tv_exit, must leave the activity finishing.
        sheet.findViewById<View>(R.id.tv_exit)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }
}
