package app.talnolor

/** Told that a request is to be made. */
fun interface RequestListener {
    fun onRequest()
}
