/*
 * Hosts two switchable fragments, camera at index 0 and mine at index 1, under a bottom navigation
 * bar, above a tab strip and pager with one FakeFragment per TITLE_LIST entry. Paging sets
 * modePos, and the navigation bar sets selectPos and the mask layer's visibility. Choosing an
 * album image goes through a permission dialog and request, then the gallery picker, then
 * image2Txt, which uses selectPos, the mask and modePos to pick typed or general recognition.
 * onCreate must build the fragments before adding them and add them before initNav selects a
 * navigation item, and the back key opens an exit sheet instead of leaving.
 */
package com.zenbelor.scanner.v2

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.zenbelor.scanner.CameraFragment
import com.zenbelor.scanner.R
import com.zenbelor.scanner.ad.AdSdk
import com.zenbelor.scanner.ad.pos.AdReward
import com.zenbelor.scanner.model.Image2Txt
import com.zenbelor.scanner.model.db.ResultHistoryDao
import com.zenbelor.scanner.net.Url
import com.zenbelor.scanner.utils.GlideEngine
import com.zenbelor.scanner.utils.detect
import com.zenbelor.scanner.utils.detectWithType
import com.zenbelor.scanner.v2.fragment.MineFragment
import com.umeng.commonsdk.UMConfigure

class MainActivity : QMUIFragmentActivity() {

    /**
     * Built in initPager over fmList and set as the pager adapter.
     */
    var fakeFragmentAdapter:FakeFragmentAdapter? = null
    /**
     * Index is the tab position used by switchTab and the fragment tag, 0 for the camera screen
     * and 1 for the mine screen.
     */
    private val fragments = ArrayList<Fragment>()
    private var selectPos = 0
    /**
     * Pager page last selected; getImageTxt uses it as an index into TITLE_LIST.
     */
    var modePos = 0
    companion object {
        /**
         * Order matters: tab index, pager page and modePos all index this list, so reordering
         * changes which entry getImageTxt returns for a tab and the type it is recognised as.
         */
        val TITLE_LIST:MutableList<Image2Txt> = ArrayList<Image2Txt>().apply {
            add(Image2Txt("https://aip.baidubce.com/rest/2.0/image-classify/v1/plant", "花卉", 12))
            add(Image2Txt("https://aip.baidubce.com/rest/2.0/image-classify/v1/plant", "植物", 8))
            add(Image2Txt("https://aip.baidubce.com/rest/2.0/image-classify/v1/animal", "动物", 9))
            add(Image2Txt("https://aip.baidubce.com/rest/2.0/image-classify/v1/landmark", "城市建筑", 15))
            add(Image2Txt("https://aip.baidubce.com/rest/2.0/image-classify/v1/classify/ingredient", "水果", 10))
            add(Image2Txt("https://aip.baidubce.com/rest/2.0/image-classify/v2/logo", "品牌LOGO", 13))
            add(Image2Txt("https://aip.baidubce.com/rest/2.0/image-classify/v2/dish", "菜品", 14))
            add(Image2Txt("https://aip.baidubce.com/rest/2.0/image-classify/v1/currency", "货币", 16))
            add(Image2Txt("https://aip.baidubce.com/rest/2.0/image-classify/v2/advanced_general", "商品", 17))
        }
        const val REQUEST_CODE_CHOOSE = 23
        /**
         * Bundle key under which onSaveInstanceState stores selectPos and onCreate reads it back.
         */
        const val SAVE_POS = "save_pos"
        /**
         * Boolean intent extra that resetPos checks when the activity receives a new intent.
         */
        const val RESET_POS = "reset_pos"

    }

    override fun getContextViewId(): Int {
        return R.id.zjz
    }
    var resultDao: ResultHistoryDao? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_main)
        // On first launch the bundle is null, so selectPos starts at 0 and the camera fragment is
        // shown.
        selectPos = savedInstanceState?.getInt(SAVE_POS) ?: 0
        resultDao = ResultHistoryDao(this)

        // Removes the fragments restored after recreation, then builds index 0 as the camera screen
        // and index 1 as the mine screen.
        clearFragmentAndAdd()
        // initFragment adds fragments and shows the one at selectPos, then initNav reselects the
        // matching navigation item so that the mask layer is set to match.
        initFragment()
        initNav()
        initPager()
        AdSdk.getInstance().showInterAd(this)
        // 识别植物--华为
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "huawei识别植物", UMConfigure.DEVICE_TYPE_PHONE, null)
        // Registered here because activity result launchers must be registered before the activity
        // is started; if the user denies, nothing more happens.
        requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                openGallery()
            }
        }
        AdReward(this).preloadAd()
    }
    /**
     * Assigned in onCreate, so applyPermss works only after onCreate has run.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    /**
     * Below API 33 the storage permission is checked, on 33 and above the media images permission;
     * the when branch matches when checkSelfPermission returns PERMISSION_GRANTED and opens the
     * gallery at once.
     */
    fun openAlbum() {
        val permiss = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_EXTERNAL_STORAGE
        else Manifest.permission.READ_MEDIA_IMAGES
        when (PackageManager.PERMISSION_GRANTED) {
            checkSelfPermission(permiss) -> {
                openGallery()
            }
            else -> {
                val msg = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                    "选择图片识别进行识别，需要获取您存储权限是否允许？" else  "选择图片识别进行识别，需要获取您的读取相册权限是否允许？"
                // Explains the request before the system prompt; "不允许" only dismisses, and "允许"
                // dismisses and then launches the system request.
                QMUIDialog.MessageDialogBuilder(this)
                    .setMessage(msg)
                    .setCanceledOnTouchOutside(false)
                    .addAction(
                        QMUIDialogAction("不允许",
                            QMUIDialogAction.ActionListener { dialog, index ->
                                dialog.dismiss()
                            })
                    )
                    .addAction(
                        QMUIDialogAction("允许",
                            QMUIDialogAction.ActionListener { dialog, index ->
                                dialog.dismiss()
                                applyPermss()
                            })
                    )
                    .create().show()
            }
        }
    }
    /**
     * Uses the same SDK split as openAlbum, so the permission requested is the one openAlbum
     * checks.
     */
    private fun applyPermss() {
        val permiss = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_EXTERNAL_STORAGE
        else Manifest.permission.READ_MEDIA_IMAGES
        requestPermissionLauncher.launch(permiss)
    }
    /**
     * Single-image picker loaded through Glide; a result sends the first item's realPath to
     * image2Txt, and cancelling does nothing.
     */
    private fun openGallery() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setMaxSelectNum(1)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    image2Txt(result[0].realPath)
                }
                override fun onCancel() {
                }
            })
    }

    /**
     * Filled once in initPager, so entry i, tab i and TITLE_LIST[i] describe the same category.
     */
    val fmList: MutableList<FakeFragment> = ArrayList()
    private fun initPager() {
        // Both colour updates run before any tab is built, so each tab added in the loop takes
        // these colours.
        findViewById<QMUITabSegment>(R.id.tabs).updateParentTabBuilder { it.setNormalColor(ContextCompat.getColor(this, R.color.home_tab_normal_color)) }
        findViewById<QMUITabSegment>(R.id.tabs).updateParentTabBuilder { it.setSelectColor(ContextCompat.getColor(this, R.color.home_tab_selected_color)) }
        for (i in 0 until TITLE_LIST.size) {
            val tab = findViewById<QMUITabSegment>(R.id.tabs).tabBuilder().setText(TITLE_LIST[i].typeName).build(this)
            findViewById<QMUITabSegment>(R.id.tabs).addTab(tab)
            val fakeFragment = FakeFragment()
            // The "title" key is the one FakeFragment reads to show the category name.
            fakeFragment.arguments = bundleOf("title" to TITLE_LIST[i])
            fmList.add(fakeFragment)
        }
        fakeFragmentAdapter = FakeFragmentAdapter(supportFragmentManager, fmList)
        findViewById<QMUIViewPager>(R.id.pager).adapter = fakeFragmentAdapter
        findViewById<QMUITabSegment>(R.id.tabs).setupWithViewPager(findViewById<QMUIViewPager>(R.id.pager), false)
        findViewById<QMUITabSegment>(R.id.tabs).notifyDataChanged()
        // Keeps modePos equal to the visible page and fades that page's title, so the next
        // recognition uses the category on screen.
        findViewById<QMUIViewPager>(R.id.pager).addOnPageChangeListener(
            object: ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    val fakeFragment = fmList[position]
                    modePos = position
                    fakeFragment.updateAlpha()
                }
            }
        )
    }

    fun image2Txt(filePath:String) {
        // A chosen category is recognised as its type (TITLE_LIST index + 1, as PromptTemplates
        // numbers them); general recognition detects the type first.
        val typeId = TITLE_LIST.indexOf(getImageTxt()) + 1
        // Example: camera screen with the mask visible and modePos 2 gives the 动物 entry, index 2,
        // typeId 3, so detectWithType is called; if the returned entry is not in TITLE_LIST,
        // indexOf gives -1, typeId is 0 and detect is called.
        if (typeId > 0) detectWithType(this, filePath, typeId, resultDao!!) else detect(this, filePath, resultDao!!)
    }
    /**
     * The categories apply only on the camera fragment while the mask layer is visible, which
     * happens after find_tab is selected; in every other case the general entry from Url is
     * returned.
     */
    private fun getImageTxt() :Image2Txt {
        if (selectPos == 0 && findViewById<LinearLayout>(R.id.mask_layer).visibility == View.VISIBLE) {
            return TITLE_LIST[modePos]
        } else {
            return Url.getGeneral_basic()
        }
    }

    /**
     * Lets a launch intent carrying RESET_POS switch an already running activity to the mine
     * screen.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        resetPos(intent)
    }
    /**
     * Tags "0" and "1" match those set in initFragment, so fragments restored after recreation are
     * removed instead of sitting beneath the new instances; each removal is committed on its own.
     */
    private fun clearFragmentAndAdd() {
        (fragments + listOfNotNull(supportFragmentManager.findFragmentByTag("0"), supportFragmentManager.findFragmentByTag("1"))).forEach {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        fragments.clear()
        fragments.add(CameraFragment())
        fragments.add(MineFragment())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SAVE_POS, selectPos)
    }

    /**
     * All fragments are added at once, tagged by index, with only the one at selectPos visible, so
     * later switches only hide and show.
     */
    private fun initFragment() {
        val ft = supportFragmentManager.beginTransaction()
        for (i in fragments.indices) {
            ft.add(R.id.fragment_container, fragments[i], i.toString())
            if (i == selectPos) {
                ft.show(fragments[i])
            } else {
                ft.hide(fragments[i])
            }
        }
        ft.commit()
    }

    /**
     * Selecting the current position commits no transaction, but selectPos is still written.
     */
    private fun switchTab(pos:Int) {
        if (selectPos != pos) {
            supportFragmentManager.beginTransaction()
                .hide(fragments[selectPos])
                .show(fragments[pos])
                .commit()
        }
        selectPos = pos

    }

    /**
     * Shows an interstitial ad and a bottom sheet; cancel only closes the sheet, exit closes it
     * and finishes the activity.
     */
    private fun showInterstitialAdWhenExit() {
        AdSdk.getInstance().showInterAd(this)
        val bottomSheet = QMUIBottomSheet(this)
        bottomSheet.addContentView(R.layout.header_layout)
        bottomSheet.findViewById<View>(R.id.tv_cancel)!!.setOnClickListener { v: View? ->
            bottomSheet.dismiss()
        }
        bottomSheet.findViewById<View>(R.id.tv_exit)!!.setOnClickListener { v: View? ->
            bottomSheet.dismiss()
            ActivityCompat.finishAfterTransition(this)
        }
        bottomSheet.show()
    }

    /**
     * find_tab and lesson_tab both show fragment 0 and differ only in mask visibility, which
     * getImageTxt reads to choose typed or general recognition; returning true marks the item as
     * selected.
     */
    private fun initNav() {
        findViewById<BottomNavigationView>(R.id.bottom_nav)
            .setOnNavigationItemSelectedListener { item ->
                when (item.itemId) {
                    R.id.find_tab -> {
                        findViewById<LinearLayout>(R.id.mask_layer).visibility = View.VISIBLE
                        switchTab(0)
                    }
                    R.id.lesson_tab -> {
                        findViewById<LinearLayout>(R.id.mask_layer).visibility = View.INVISIBLE
                        switchTab(0)
                    }
                    R.id.main_tab -> {
                        findViewById<LinearLayout>(R.id.mask_layer).visibility = View.INVISIBLE
                        switchTab(1)
                    }
                }
                true
            }
        // Setting selectedItemId fires the listener above, so mask and fragment follow the
        // restored selectPos; the listener must be attached first. Fragment 1 is the third item.
        findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId =
            findViewById<BottomNavigationView>(R.id.bottom_nav).menu.getItem(if (selectPos == 1) 2 else 0).itemId
    }

    /**
     * A true RESET_POS selects the third item, main_tab, which hides the mask and switches to
     * fragment 1; a missing or false extra changes nothing.
     */
    private fun resetPos(intent: Intent?) {
        if (intent?.getBooleanExtra(RESET_POS, false) == true) {
            findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId =
                findViewById<BottomNavigationView>(R.id.bottom_nav).menu.getItem(2).itemId
        }
    }

    /**
     * The back key is consumed so it opens the exit sheet; other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showInterstitialAdWhenExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
