package app.talnolor

/** Builds log tags. */
object LogTags {
    @JvmStatic
    fun newBuilder(prefix: String): StringBuilder = StringBuilder(prefix)
}
