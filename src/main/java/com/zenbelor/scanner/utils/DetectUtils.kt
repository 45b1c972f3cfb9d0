package com.zenbelor.scanner.utils

import android.app.Activity
import android.content.Intent
import com.zenbelor.scanner.AIRecognitionResultActivity
import com.zenbelor.scanner.model.db.ResultHistoryDao

/**
 * 识别
 */
fun detect(act: Activity, filePath : String,  resultDao: ResultHistoryDao) {
    // Opens the result screen with only the image path, passed under "extra_image_path"; the dao
    // argument is not put into the intent.
    val intent = Intent(act, AIRecognitionResultActivity::class.java);
    intent.putExtra("extra_image_path", filePath)
    act.startActivity(intent)
}

/**
 * 识别
 */
fun detectWithType(act: Activity, filePath : String, typeId : Int, resultDao: ResultHistoryDao) {
    val intent = Intent(act, AIRecognitionResultActivity::class.java);
    intent.putExtra("extra_image_path", filePath)
    // Same path key as detect, plus the recognition type under "extra_type_id" for the result
    // screen to read.
    intent.putExtra("extra_type_id", typeId)
    act.startActivity(intent)
}
