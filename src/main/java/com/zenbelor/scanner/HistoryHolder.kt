/*
 * Binds one stored ResultHistoryTableBean into a history list row. It loads the picture with Glide
 * from the saved local path and formats the time. A tap opens AIRecognitionResultActivity with the
 * stored path, type and result as extras.
 */
package com.zenbelor.scanner

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenbelor.scanner.model.db.ResultHistoryTableBean
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One saved result: its picture, title and time; a tap shows the saved result again.
 */
class HistoryHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setData(bean: ResultHistoryTableBean) {
        Glide.with(itemView).load(File(bean.localPath)).into(itemView.findViewById<ImageView>(R.id.iv_cover))
        itemView.findViewById<TextView>(R.id.tv_title).text = bean.title
        // bean.time is read as milliseconds since the epoch and shown to the minute in the
        // device's default time zone.
        itemView.findViewById<TextView>(R.id.tv_time).text =
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(bean.time))
        // The listener is replaced on each bind, so a recycled row opens the bean it shows now.
        itemView.setOnClickListener {
            it.context.startActivity(Intent(it.context, AIRecognitionResultActivity::class.java).apply {
                putExtra(AIRecognitionResultActivity.EXTRA_IMAGE_PATH, bean.localPath)
                putExtra(AIRecognitionResultActivity.EXTRA_TYPE_ID, bean.type)
                putExtra(AIRecognitionResultActivity.EXTRA_CACHED_RESULT, bean.result)
            })
        }
    }
}
