package app.talnolor

/** A screen of the app: a fragment that the screen navigation shows on one of its stages. */
open class BaseScreenFragment : BaseFragment()
