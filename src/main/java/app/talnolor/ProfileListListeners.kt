package app.talnolor

import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer

// The listeners of ProfileListFragment. A trailing case number (merged-lambda style) names the one
// case that the call site uses.

/** Tells a failed profile change. */
class LoadingStateObserver(private val fragment: ProfileListFragment, private val case: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        Toast.makeText(fragment.requireContext(), (value as? Throwable)?.message ?: value.toString(), Toast.LENGTH_LONG).show()
    }
}

/** Undo of a swiped-away profile: brings it back. */
class IndexedClickListener(private val fragment: ProfileListFragment, private val case: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        TalnolorUtils.getProfileConfig().undoDelete()
    }
}

/** The confirmed delete of [profile]. */
class IndexedDialogListener(private val profile: RequestProfile, private val case: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        TalnolorUtils.getProfileConfig().deleteProfile(profile)
    }
}
