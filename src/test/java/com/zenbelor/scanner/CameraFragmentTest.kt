/*
 * Robolectric tests of the camera screen in MainActivity. The shutter starts ACTION_IMAGE_CAPTURE
 * with an output URI; a RESULT_OK reply starts AIRecognitionResultActivity with a file under
 * filesDir/photos named by the URI's last segment. The album button first shows an explaining
 * dialog, then asks for READ_MEDIA_IMAGES, and only on grant opens
 * PictureSelectorSupporterActivity. Its result listener sends the picked path on to recognition.
 * The started and recognized helpers drain the shadow's queue of started activities, so each call
 * sees only what came after the last one.
 */
package com.zenbelor.scanner

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.zenbelor.scanner.v2.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraFragmentTest {
    private lateinit var main: MainActivity
    private val permission = Manifest.permission.READ_MEDIA_IMAGES
    private val gallery = PictureSelectorSupporterActivity::class.java.name

    @Before
    fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The picker ignores a second opening within 600 ms of the (restarted) clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    }

    /**
     * Idles the main looper after the click so that work the click posted has run before the test
     * checks anything.
     */
    private fun click(id: Int) {
        main.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The class names of the activities started since the last call. */
    private fun started(): List<String?> =
        generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()

    /**
     * Keeps the image path of the last recognition started, or null if none was started; this also
     * empties the queue.
     */
    private fun recognized(): String? = generateSequence { shadowOf(main).nextStartedActivity }
        .lastOrNull { it.component?.className == AIRecognitionResultActivity::class.java.name }
        ?.getStringExtra(AIRecognitionResultActivity.EXTRA_IMAGE_PATH)

    /**
     * Checks that the last request asked for READ_MEDIA_IMAGES. A grant is also recorded on the
     * application, so later checks see it. The result is then handed to onRequestPermissionsResult
     * with the recorded request code.
     */
    private fun grantResult(granted: Boolean) {
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(permission, request.requestedPermissions[0])
        if (granted) shadowOf(main.application).grantPermissions(permission)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        main.onRequestPermissionsResult(request.requestCode, arrayOf(permission), intArrayOf(result))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aPhotoFromTheCameraGoesToRecognition() {
        click(R.id.btn_shutter)
        var capture = shadowOf(main).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The reply carries no data intent, so the recognized path comes from the output URI. For
        // a URI ending in x.jpg, the path is filesDir/photos/x.jpg.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null)
        assertEquals(File(main.filesDir, "photos/" + output.lastPathSegment).path, recognized())

        click(R.id.btn_shutter)
        capture = shadowOf(main).nextStartedActivityForResult
        // A cancelled capture starts no recognition.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_CANCELED, null)
        assertNull(recognized())
    }

    @Test
    fun theAlbumExplainsAndAsksForThePermission() {
        click(R.id.btn_album)
        val dialog = ShadowDialog.getLatestDialog() as QMUIDialog
        // Refusing in the dialog closes it without asking the system for the permission.
        clickText(dialog.window!!.decorView, "不允许")
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(main).lastRequestedPermission)

        click(R.id.btn_album)
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "允许")
        // A denied request leaves the gallery closed.
        grantResult(false)
        assertFalse(started().contains(gallery))

        // A third album opening needs the clock moved on again, for the same 600 ms rule noted in
        // start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        click(R.id.btn_album)
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "允许")
        grantResult(true)
        assertTrue(started().contains(gallery))
    }

    @Test
    fun withThePermissionTheGalleryOpensAndItsPickGoesToRecognition() {
        // With the permission already granted, no dialog appears, and exactly one activity, the
        // gallery, starts.
        shadowOf(main.application).grantPermissions(permission)
        click(R.id.btn_album)
        assertEquals(listOf(gallery), started())

        val picked = LocalMedia().apply { realPath = "/sdcard/DCIM/rose.jpg" }
        // Calls the picker's result listener directly, as the gallery would after a pick; the
        // item's realPath is passed on unchanged.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(picked))
        assertEquals("/sdcard/DCIM/rose.jpg", recognized())
    }
}
