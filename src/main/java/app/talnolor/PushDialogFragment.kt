package app.talnolor

/** The push alert dialog of a connection. */
class PushDialogFragment : BaseFragment()
