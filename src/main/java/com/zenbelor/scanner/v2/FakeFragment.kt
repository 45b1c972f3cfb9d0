/*
 * Shows one recognition category per pager page: onViewCreated reads the Image2Txt stored under
 * the "title" argument and puts its typeName into the title view, and updateAlpha fades that title
 * out when the host selects the page.
 */
package com.zenbelor.scanner.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.qmuiteam.qmui.arch.QMUIFragment
import com.zenbelor.scanner.R
import com.zenbelor.scanner.model.Image2Txt

class FakeFragment : QMUIFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(): View {
        val layoutInflater = LayoutInflater.from(context)
        return layoutInflater.inflate(R.layout.fragment_fake_layout, view?.findViewById<CoordinatorLayout>(R.id.root))
    }

    /**
     * Set only in onViewCreated, so before the view exists updateAlpha starts no animation because
     * of the safe call.
     */
    var titleView : View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById<TextView>(R.id.tv_title)
        (titleView as TextView).text = (arguments?.getSerializable("title") as Image2Txt?)?.typeName
    }

    /**
     * Fades the title from fully opaque to transparent over one second, speeding up toward the
     * end; fillAfter keeps alpha 0 after it ends, and a repeat call starts again from 1f.
     */
    fun updateAlpha() {
        val alpha = AlphaAnimation(1f, 0f)
        alpha.interpolator = AccelerateInterpolator()
        alpha.duration = 1000 //1 second duration for each animation cycle

        alpha.fillAfter = true
        titleView?.startAnimation(alpha)
    }

}
