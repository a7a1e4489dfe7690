/*
 * Opens the camera app once, reads a barcode from the picture it returns with ZXing, and closes
 * itself. Control runs from onCreate to onActivityResult to decode, and the activity finishes
 * after the first result, whatever it held.
 */
package com.belmelia.salesservices

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

/**
 * Takes a picture with the camera app and reads the barcode in it. The caller gets RESULT_OK with
 * the code in the "content" extra, or RESULT_CANCELED when no barcode was found.
 */
class BarcodeScannerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity, for example after rotation, skips this branch, so the camera does
        // not open a second time while the first capture's result is still pending.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without EXTRA_OUTPUT the camera app hands the picture back as a bitmap in "data".
        val picture = if (resultCode == RESULT_OK) data?.extras?.get("data") as Bitmap? else null
        val content = picture?.let { decode(it) }
        if (content != null) {
            setResult(RESULT_OK, Intent().putExtra("content", content))
        } else {
            // The toast appears only when a picture arrived but held no readable code. A cancelled
            // capture closes without a message.
            if (picture != null) Toast.makeText(this, R.string.barcode_not_found, Toast.LENGTH_LONG).show()
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    private fun decode(picture: Bitmap): String? {
        // getPixels fills one ARGB int per pixel, row by row, with the width as stride. A 640 by
        // 480 picture needs 307200 entries.
        val pixels = IntArray(picture.width * picture.height)
        picture.getPixels(pixels, 0, picture.width, 0, 0, picture.width, picture.height)
        val source = RGBLuminanceSource(picture.width, picture.height, pixels)
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: NotFoundException) {
            null
        }
    }

    companion object {
        private const val CAPTURE_REQUEST_CODE = 1
    }
}
