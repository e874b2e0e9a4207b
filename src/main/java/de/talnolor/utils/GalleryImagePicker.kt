/*
 * Registers a one-time result listener on the screen, then starts the system content picker for
 * images. When the matching result arrives, the listener removes itself, decodes the chosen
 * picture and hands it to the callback, with the optional mask drawn over it through
 * PhotoShooter.withOverlay.
 */
package de.talnolor.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.talnolor.BaseScreenFragment

/** Lets the user pick a picture of the gallery and hands it to [callback], with the mask drawn over it. */
class GalleryImagePicker(private val screen: BaseScreenFragment, private val view: View, private val callback: (Bitmap) -> Unit) {
    /**
     * Zero means no mask, and the picture is then passed on without one.
     */
    @DrawableRes
    private var maskResourceId = 0

    fun setMaskResourceId(@DrawableRes id: Int): GalleryImagePicker = apply { maskResourceId = id }

    fun chooseImage() {
        screen.addOnActivityResultListener(object : app.talnolor.ActivityResultHost.OnActivityResultListener {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                if (requestCode != REQUEST_IMAGE) return
                // Removed before any other check, so a cancelled or empty result also ends
                // listening; each chooseImage call adds a fresh listener.
                screen.removeOnActivityResultListener(this)
                val uri = data?.data ?: return
                if (resultCode != Activity.RESULT_OK) return
                val image = view.context.contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream) ?: return
                val mask = if (maskResourceId != 0) ContextCompat.getDrawable(view.context, maskResourceId) else null
                callback(PhotoShooter.withOverlay(image, mask))
            }
        })
        @Suppress("DEPRECATION")
        screen.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE)
    }

    private companion object {
        const val REQUEST_IMAGE = 0x72
    }
}
