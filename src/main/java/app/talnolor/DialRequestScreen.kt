package app.talnolor

/** The dial-request screen. */
class DialRequestScreen : BaseScreenFragment()
