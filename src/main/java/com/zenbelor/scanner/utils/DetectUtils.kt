package com.zenbelor.scanner.utils

import android.app.Activity
import android.content.Intent
import com.zenbelor.scanner.AIRecognitionResultActivity
import com.zenbelor.scanner.model.db.ResultHistoryDao

/**
 * 识别
 */
fun detect(act: Activity, filePath : String,  resultDao: ResultHistoryDao) {
    // Opens the result screen with only the image path, passed under EXTRA_IMAGE_PATH; the dao
    // argument is not put into the intent.
    val intent = Intent(act, AIRecognitionResultActivity::class.java);
    intent.putExtra(AIRecognitionResultActivity.EXTRA_IMAGE_PATH, filePath)
    act.startActivity(intent)
}

/**
 * 识别
 */
fun detectWithType(act: Activity, filePath : String, typeId : Int, resultDao: ResultHistoryDao) {
    val intent = Intent(act, AIRecognitionResultActivity::class.java);
    intent.putExtra(AIRecognitionResultActivity.EXTRA_IMAGE_PATH, filePath)
    // Same path key as detect, plus the recognition type under EXTRA_TYPE_ID for the result
    // screen to read.
    intent.putExtra(AIRecognitionResultActivity.EXTRA_TYPE_ID, typeId)
    act.startActivity(intent)
}
