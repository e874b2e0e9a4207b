package app.talnolor

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import de.talnolor.spf.R
import de.talnolor.utils.ErrorMessageFormatter

/** The text of a failed request: its message, else the text of its kind of failure (none without a context). */
fun ErrorMessageFormatter.formatErrorForOutput(context: Context?, error: ConnectionError): String =
    error.errorText ?: context?.getString(
        if (error.errorCode == ConnectionError.ErrorCode.DEVICE_OFFLINE || error.errorCode == ConnectionError.ErrorCode.CGI_FAIL)
            R.string.haf_error_connection else R.string.haf_error_unknown
    ).orEmpty()

/** A screen that lists connections; a failed search is told as a toast (ChangeObserver 3). */
open class ConnectionListScreen : BaseScreenFragment()

/** A screen with a title line that hides while there is no title (ChangeObserver 5). */
open class HeaderScreen : BaseScreenFragment() {
    var titleView: TextView? = null
}

/** A screen that shows [image] in [imageView]; [updateImage] draws it again (ChangeObserver else). */
open class ImageScreen : BaseScreenFragment() {
    var imageView: ImageView? = null
    var image: Drawable? = null

    fun updateImage() {
        imageView?.setImageDrawable(image)
    }
}
