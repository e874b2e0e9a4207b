package de.talnolor.ui.view

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView
import app.talnolor.HttpRequestTask
import de.talnolor.utils.AppUtils
import de.talnolor.utils.async

/** A picture of the journey (for example its vehicle), loaded from a URL. */
class JourneyDetailsImageView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    /** Told whether the picture loaded. */
    fun interface ImageLoadingCallback {
        fun onImageLoaded(loaded: Boolean)
    }

    private var callback: ImageLoadingCallback? = null

    fun setImageLoadingCallback(callback: ImageLoadingCallback?) {
        this.callback = callback
    }

    /** Loads the picture of a URL in the background and shows it. */
    inner class ImageLoadTask {
        fun execute(url: String) {
            async({
                val bytes = HttpRequestTask(context).request(url, null)
                val bitmap = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                AppUtils.runOnUiThread {
                    setImageBitmap(bitmap)
                    callback?.onImageLoaded(bitmap != null)
                }
            }, { callback?.onImageLoaded(false) })
        }
    }
}
