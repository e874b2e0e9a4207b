package app.talnolor

import androidx.fragment.app.DialogFragment

/** Base of the app's fragments. */
open class BaseFragment : DialogFragment()
