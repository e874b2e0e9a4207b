package app.talnolor

import android.content.Intent

/** A screen that hands the results of the activities it starts to the listeners added to it. */
interface ActivityResultHost {
    fun interface OnActivityResultListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    fun addOnActivityResultListener(listener: OnActivityResultListener)

    fun removeOnActivityResultListener(listener: OnActivityResultListener)
}
