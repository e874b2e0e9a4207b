package app.talnolor

import android.content.Context
import androidx.appcompat.app.AlertDialog
import de.talnolor.tracking.Webbug

/** A screen that offers the app's tutorial. */
open class TutorialFragment : BaseScreenFragment() {
    /** The tutorial last opened, by name. */
    var openedTutorial: String? = null
        private set

    fun openTutorial(name: String) {
        openedTutorial = name
        Webbug.trackEvent("tutorial", Webbug.Param("name", name))
    }
}

/** The dialog that shows the tutorial. */
class TutorialDialog(private val context: Context?) {
    fun show() {
        AlertDialog.Builder(context ?: return)
            .setMessage(de.talnolor.spf.R.string.haf_tutorial_text)
            .setPositiveButton(de.talnolor.spf.R.string.haf_ok, null)
            .show()
    }
}
