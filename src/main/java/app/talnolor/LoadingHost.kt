package app.talnolor

import android.view.View

/** A screen with an [overlay] that covers it while it loads. */
interface LoadingHost {
    val overlay: View
}
