package app.talnolor

import android.view.View
import androidx.core.view.ViewCompat

/** The names the code gives to androidx.core's window insets types. */
typealias InsetsListener = androidx.core.view.OnApplyWindowInsetsListener
typealias WindowInsetsData = androidx.core.view.WindowInsetsCompat

/** androidx.core's Insets, under the name the code gives it. */
object InsetValues {
    @JvmField
    val NONE: androidx.core.graphics.Insets = androidx.core.graphics.Insets.NONE
}

/** androidx.core's ViewCompat calls, under the names the code gives them. */
object ViewHelper {
    object Api16 {
        @JvmStatic
        fun postInvalidateOnAnimation(view: View) = ViewCompat.postInvalidateOnAnimation(view)
    }
}
