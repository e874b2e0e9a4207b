/*
 * Asks for the camera permission when needed, then registers a one-time result listener and starts
 * the camera app. The listener takes the returned bitmap and passes a copy with the overlay to the
 * callback. resultHost must be a Fragment, because the camera intent is started through that cast.
 */
package de.talnolor.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import app.talnolor.ActivityResultHost
import app.talnolor.PermissionRequester

/**
 * Takes a photo with the platform's camera app, once the camera permission is granted, and hands it
 * to [callback] with [overlay] drawn over it.
 */
class PhotoShooter(
    private val context: Context,
    private val resultHost: ActivityResultHost,
    private val permissionHost: PermissionRequester.Host,
    private val callback: (Bitmap) -> Unit,
    private val overlay: Drawable?,
) {
    fun checkPermissionsAndTakePhoto() {
        if (AppUtils.hasPermission(context, Manifest.permission.CAMERA)) return takePhoto()
        // Replaces any earlier permission listener; a denial leaves the callback uncalled.
        permissionHost.permissionResultListener = { granted -> if (granted) takePhoto() }
        permissionHost.requestPermissionsCompat(arrayOf(Manifest.permission.CAMERA), REQUEST_PHOTO)
    }

    private fun takePhoto() {
        resultHost.addOnActivityResultListener(object : ActivityResultHost.OnActivityResultListener {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                if (requestCode != REQUEST_PHOTO) return
                resultHost.removeOnActivityResultListener(this)
                @Suppress("DEPRECATION")
                val photo = data?.extras?.get("data") as? Bitmap
                if (resultCode == Activity.RESULT_OK && photo != null) callback(withOverlay(photo, overlay))
            }
        })
        @Suppress("DEPRECATION")
        (resultHost as Fragment).startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO)
    }

    companion object {
        private const val REQUEST_PHOTO = 0x71

        /** A copy of [image] with [overlay] drawn over its whole area. */
        fun withOverlay(image: Bitmap, overlay: Drawable?): Bitmap {
            // A mutable copy is needed to draw on with a Canvas, and the caller's bitmap stays
            // untouched.
            val copy = image.copy(Bitmap.Config.ARGB_8888, true)
            overlay?.run {
                setBounds(0, 0, copy.width, copy.height)
                draw(Canvas(copy))
            }
            return copy
        }
    }
}
