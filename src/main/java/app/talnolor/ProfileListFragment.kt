/*
 * Lists request profiles and lets the user pick, delete or undo deleting one. onCreateView builds
 * the adapter with one ProfileItemListener serving click, long click and swipe, and observes the
 * profile config's profiles and error events for the view's lifecycle. A click reports the chosen
 * profile's id to FragmentResultManager under the request code from the arguments and then leaves
 * the screen. A swipe deletes at once and offers undo in a snackbar, while a long click asks for
 * confirmation before deleting.
 */
package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import com.google.android.material.snackbar.Snackbar
import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.spf.R
import de.talnolor.ui.view.HorizontalSwipeLayout
import de.talnolor.utils.livedata.observeEvent
import de.talnolor.utils.material.SnackbarUtils

class ProfileListFragment : BaseScreenFragment() {
    /**
     * Null until onCreateView creates it, so the safe calls elsewhere do nothing before then.
     */
    var adapter: ProfileListAdapter? = null

    /**
     * Read once on first access; null when there are no arguments or the key is missing, and then
     * onClick sets no result.
     */
    val requestCode by lazy { arguments?.getString("de.talnolor.fragmentarguments.profiles.REQ_CODE") }

    init {
        setTitle(R.string.haf_option_profile_select)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val editProfileItemListener = ProfileItemListener()
        adapter = ProfileListAdapter(requireContext(), editProfileItemListener, editProfileItemListener, editProfileItemListener)

        // Observers bound to viewLifecycleOwner are removed when the view is destroyed, so
        // recreating the view does not pile them up.
        TalnolorUtils.getProfileConfig().profiles.observe(viewLifecycleOwner, ErrorObserver(this, 5))
        TalnolorUtils.getProfileConfig().error.observeEvent(viewLifecycleOwner, observer = LoadingStateObserver(this, 4))

        val rootView = inflater.inflate(de.talnolor.android.R.layout.haf_screen_profile_list, container, false) as ViewGroup
        val listProfiles: ListView = rootView.findViewById(R.id.list_profiles)
        // The empty view is shown in place of the list whenever the adapter has no items.
        listProfiles.emptyView = rootView.findViewById(R.id.profile_list_empty)
        listProfiles.adapter = adapter
        // Dividers are removed only when the resource flag is false.
        if (!rootView.resources.getBoolean(R.bool.haf_dividers_enabled)) {
            listProfiles.divider = null
        }

        return rootView
    }

    override fun onResume() {
        // Rows are redrawn every time the screen resumes.
        adapter?.notifyDataSetChanged()
        super.onResume()
    }

    /**
     * On tablets the screen is shown as a dialog.
     */
    override fun showsDialogOnTablets(): Boolean = true

    inner class ProfileItemListener : View.OnClickListener, HorizontalSwipeLayout.OnSwipeListener, View.OnLongClickListener {
        override fun onSwiped(view: View) {
            // The non-safe cast throws if the row has no profile tag.
            val profile = view.getTag(R.id.tag_profile) as RequestProfile
            TalnolorUtils.getProfileConfig().deleteProfile(profile)
            adapter?.notifyDataSetChanged()

            // The deletion has already happened, so with no view left the undo snackbar is simply
            // not shown.
            val rootView = this@ProfileListFragment.view ?: return
            val snackbar = SnackbarUtils.createSnackbar(rootView, R.string.haf_undo_delete_option, Snackbar.LENGTH_LONG)
            snackbar?.setAction(R.string.haf_undo, IndexedClickListener(this@ProfileListFragment, 26))
            snackbar?.show()
        }

        override fun onClick(view: View) {
            val profile = view.getTag(R.id.tag_profile) as RequestProfile
            requestCode?.let { requestId ->
                FragmentResultManager.instance.setResult(
                    requestId,
                    bundleOf("de.talnolor.fragmentresults.profiles.ID" to profile.id)
                )
            }
            // The screen is left whether or not a result was set.
            handleBackAction()
        }

        override fun onLongClick(view: View): Boolean {
            // Without a profile tag it returns false, leaving the long click unconsumed.
            val profile = view.getTag(R.id.tag_profile) as? RequestProfile ?: return false

            AlertDialog.Builder(view.context)
                .setMessage(R.string.haf_profiles_delete)
                .setPositiveButton(R.string.haf_yes, IndexedDialogListener(profile, 8))
                .setNegativeButton(R.string.haf_no, null)
                .show()
            return true
        }
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
