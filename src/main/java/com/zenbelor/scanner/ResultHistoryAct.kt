/*
 * Lists the saved recognition history for one result type. The type and the title come from the
 * intent. The records for that type are queried from ResultHistoryDao and shown in a vertical
 * RecyclerView through HistoryAdapter. The top bar gets the title and a back button that finishes
 * the activity, and an interstitial ad is requested each time the activity is created.
 */
package com.zenbelor.scanner

import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.arch.QMUIActivity
import com.qmuiteam.qmui.widget.QMUITopBar
import com.zenbelor.scanner.ad.AdSdk
import com.zenbelor.scanner.model.db.ResultHistoryDao

class ResultHistoryAct : QMUIActivity() {
    companion object {
        const val RESULT_TITLE = "HISTORY_RESULT_TITLE"
        const val RESULT_TYPE = "HISTORY_RESULT_TYPE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_result_list_laout)

        // A missing type gives 0, so the query then looks up type 0.
        val type = intent.getIntExtra(RESULT_TYPE, 0)
        // When the caller passes no title, the fixed default string is used.
        val title = intent.getStringExtra(RESULT_TITLE) ?: "历史记录"
        // The query runs once, in onCreate; records saved while this screen is open appear only
        // after it is created again.
        val lists = ResultHistoryDao(this).queryHistoryByType(type)
        findViewById<RecyclerView>(R.id.history_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.history_list).adapter = HistoryAdapter(lists);

        findViewById<QMUITopBar>(R.id.top_bar).setTitle(title).setTextColor(Color.parseColor("#000000"))
        val backBtn = findViewById<QMUITopBar>(R.id.top_bar).addLeftBackImageButton()
        backBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_black_nav_back))
        backBtn.setOnClickListener { finish() }

        // Requested on every onCreate, including a recreation such as after a rotation.
        AdSdk.getInstance().showInterAd(this)
    }
}
