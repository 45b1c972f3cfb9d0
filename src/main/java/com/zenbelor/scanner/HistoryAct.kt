package com.zenbelor.scanner

import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment
import com.zenbelor.scanner.v2.base.BaseFragmentActivity

/**
 * Hosts HistoryFragment, the category grid of the saved results; its back button finishes this
 * activity.
 */
@DefaultFirstFragment(HistoryFragment::class)
class HistoryAct : BaseFragmentActivity() {

    /**
     * The container view the fragments are placed in.
     */
    override fun getContextViewId(): Int {
        return R.id.history
    }
}
