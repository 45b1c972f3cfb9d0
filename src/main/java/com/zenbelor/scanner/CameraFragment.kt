package com.zenbelor.scanner

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.zenbelor.scanner.v2.MainActivity
import java.io.File

/**
 * MainActivity's camera screen, under the category mask: a photo from the system camera or the
 * album goes to recognition, and the history button opens the saved results.
 */
class CameraFragment : Fragment(R.layout.fragment_camera) {

    /**
     * Kept from the shutter tap to the result because TakePicture reports only whether it saved,
     * not which file it wrote.
     */
    private var photoFile: File? = null

    // The system camera writes into photoFile, shared through the app's FileProvider; a cancelled
    // capture reports false and nothing happens.
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val file = photoFile
        if (saved == true && file != null) {
            (activity as MainActivity).image2Txt(file.absolutePath)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btn_shutter).setOnClickListener {
            // mkdirs does nothing when the folder exists. The folder must be one the
            // FileProvider's path configuration shares, or getUriForFile throws.
            val dir = File(requireContext().filesDir, "photos").apply { mkdirs() }
            // The millisecond stamp gives each shot its own file name.
            val file = File(dir, "photo_${System.currentTimeMillis()}.jpg")
            photoFile = file
            // The authority must match the provider's authority in the manifest.
            takePicture.launch(FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.fileprovider", file))
        }
        view.findViewById<View>(R.id.btn_album).setOnClickListener {
            (activity as MainActivity).openAlbum()
        }
        view.findViewById<View>(R.id.btn_history).setOnClickListener {
            startActivity(Intent(requireContext(), HistoryAct::class.java))
        }
    }
}
