/*
 * Shows a fixed set of scan categories as a two-column grid of icon tiles and opens
 * ResultHistoryAct for the tapped one. After the view is created, initView attaches the grid to
 * the companion's shared HISTORY_LIST, and the top bar gets a back button. The adapter counts and
 * binds from that shared list. Each holder sets its own click handler, which passes the item's
 * type and name to the result screen.
 */
package com.zenbelor.scanner

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zenbelor.scanner.model.HistoryItem

class HistoryFragment : QMUIFragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragmnet_history_layout, container, false)
    }

    /**
     * QMUIFragment's no-argument variant inflates the same layout with no parent, so the root's
     * layout params are not measured against any container.
     */
    override fun onCreateView(): View {
        return LayoutInflater.from(context).inflate(R.layout.fragmnet_history_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // The back button finishes the whole host activity rather than popping this fragment.
        requireView().findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton().setOnClickListener {
            activity?.finish()
        }
    }


    private fun initView(view: View) {
        // The span count is 2, so the nine entries fill five rows, and the last row holds one
        // tile.
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = GridLayoutManager(view.context, 2)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = HistoryAdapter(HISTORY_LIST)
    }


    /**
     * The list passed in is kept in the list property, but the count and binding below both read
     * HISTORY_LIST.
     */
    class HistoryAdapter(var list: List<HistoryItem>): RecyclerView.Adapter<HistoryHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): HistoryHolder {
            return HistoryHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_new_history,
                    parent,
                    false
                )
            )
        }

        // Binds from the shared companion list rather than the adapter's own list
        override fun onBindViewHolder(holder: HistoryHolder, position: Int) {
            holder.setData(HISTORY_LIST[position])
        }

        /**
         * With the current companion list, this returns 9.
         */
        override fun getItemCount(): Int {
            return HISTORY_LIST.size
        }

    }

    class HistoryHolder(var view: View) : RecyclerView.ViewHolder(view) {
        fun setData(item: HistoryItem) {
            // The icon is a drawable resource id. It is resolved to a Drawable first, and Glide
            // then loads that into the cover image.
            Glide.with(view)
                .load(ContextCompat.getDrawable(view.context, item.icon))
                .into(view.findViewById<ImageView>(R.id.iv_cover)
            )
            // The listener is replaced on every bind, so a recycled holder opens the item it
            // currently shows. The null options bundle gives the default launch.
            view.setOnClickListener {
                ContextCompat.startActivity(it.context, Intent(it.context, ResultHistoryAct::class.java).apply {
                    // type is the numeric category, 1 to 9 here, and name is its display title.
                    putExtra(ResultHistoryAct.RESULT_TYPE, item.type)
                    putExtra(ResultHistoryAct.RESULT_TITLE, item.name)
                }, null)
            }
        }

    }


    companion object {

        /**
         * A mutable list held in the companion, so every fragment and adapter instance shares it.
         * Each entry takes an icon, a title and a type, in that order.
         */
        val HISTORY_LIST = mutableListOf<HistoryItem>(

            HistoryItem(
                R.drawable.img_his_flower,
                "花卉",
                1
            ),
            HistoryItem(
                R.drawable.img_his_plant,
                "植物",
                2
            ),
            HistoryItem(
                R.drawable.img_his_animal,
                "动物",
                3
            ),
            HistoryItem(
                R.drawable.img_his_land,
                "城市建筑",
                4
            ),
            HistoryItem(
                R.drawable.img_his_fruit,
                "水果",
                5
            ),
            HistoryItem(
                R.drawable.img_his_logo,
                "LOGO",
                6
            ),
            HistoryItem(
                R.drawable.img_his_dish,
                "菜品",
                7
            ),
            HistoryItem(
                R.drawable.img_his_moneny,
                "货币",
                8
            ),
            HistoryItem(
                R.drawable.img_his_good,
                "商品",
                9
            ),

            )
    }

}
