/*
 * Hands a fixed list of FakeFragment pages to the pager: the page count is the list size and
 * position i returns the instance at index i.
 */
package com.zenbelor.scanner.v2

import androidx.fragment.app.FragmentManager
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter

class FakeFragmentAdapter(var fm:FragmentManager, var fmList:List<FakeFragment>): QMUIFragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return fmList.size
    }

    override fun createFragment(position: Int): QMUIFragment {
        return fmList[position]
    }

}
