/*
 * Shows a checkbox screen for a push abo's repeat settings, working on a PushViewModel shared with
 * the opening screen through the scope name in the fragment arguments. onCreate reads that name
 * and sets the title. onCreateView uses the name to fetch the ViewModel, wire the accept button,
 * set the header and bind the checkboxes.
 */
package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import de.talnolor.data.IntervalPushAbo
import de.talnolor.spf.R

class PushRepeatFragment : BaseScreenFragment() {
    var scopeName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the scope name the shared ViewModel cannot be found, so creation fails at once.
        scopeName = arguments?.getString("ScopedViewModels.scopeName")
            ?: throw IllegalArgumentException("viewmodelscope needs to be provided")

        setTitle(R.string.haf_push_repeat)
        hasSubItems = true
    }

    override fun showsDialogOnTablets(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // onCreate runs before onCreateView, so scopeName is already set here.
        val viewModel = TalnolorUtils.scopedViewModelProvider(requireActivity(), this, scopeName!!)[PushViewModel::class.java]

        val root = inflater.inflate(de.talnolor.android.R.layout.haf_screen_checkboxes, container, false) as ViewGroup
        val acceptButton: Button? = root.findViewById(R.id.accept_button)
        if (acceptButton != null) {
            acceptButton.visibility = View.VISIBLE
            acceptButton.setText(R.string.haf_accept)
            acceptButton.setOnClickListener(PushRepeatClickListener(viewModel, this, 3))
        }

        val headerView: TextView? = root.findViewById(R.id.checkboxes_header_text)
        if (headerView != null) {
            // Picks the header from the abo type present at creation: IntervalPushAbo gets fixed
            // text, RepeatingPushAbo keeps it updated through an observer, and other types leave
            // the layout's text.
            if (viewModel.aboLive.value is IntervalPushAbo) {
                headerView.setText(R.string.haf_push_repeat_description)
            } else if (viewModel.aboLive.value is RepeatingPushAbo) {
                viewModel.aboLive.observe(viewLifecycleOwner, LiveDataObserver(headerView, this, 7))
            }
        }

        CheckboxesBinder.bind(requireContext(), viewLifecycleOwner, root.findViewById(R.id.checkboxes_container), viewModel)
        return root
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
