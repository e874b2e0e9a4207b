package app.talnolor

/** Gives a subtitle. */
fun interface SubtitleProvider {
    fun getSubtitle(): String
}

/** A panel with a title and the subtitle of its push alerts. */
class TitledPanel(private val pushSubtitle: String) {
    fun getPushSubtitle(): String = pushSubtitle
}
