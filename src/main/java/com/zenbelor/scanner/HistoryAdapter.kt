/*
 * Binds a list of ResultHistoryTableBean rows to RecyclerView items. Each new holder inflates
 * item_history without attaching it to the parent, and binding hands the row at that position to
 * HistoryHolder.setData.
 */
package com.zenbelor.scanner

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenbelor.scanner.model.db.ResultHistoryTableBean

class HistoryAdapter(var list: List<ResultHistoryTableBean>) :RecyclerView.Adapter<HistoryHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryHolder {
        return HistoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_history,parent,false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: HistoryHolder, position: Int) {
        holder.setData(list[position])
    }

}
