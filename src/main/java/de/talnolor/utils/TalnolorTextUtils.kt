package de.talnolor.utils

/** Text helpers. */
object TalnolorTextUtils {
    @JvmStatic
    fun nullToEmpty(text: CharSequence?): String = text?.toString() ?: ""

    /** [text] followed by one image per drawable (bounds already set). */
    @JvmStatic
    fun getTextWithImages(text: CharSequence, images: List<android.graphics.drawable.Drawable>): CharSequence {
        val result = android.text.SpannableStringBuilder(text)
        for (image in images) {
            val start = result.length
            result.append(" \uFFFC")
            result.setSpan(android.text.style.ImageSpan(image), start + 1, result.length, 0)
        }
        return result
    }
}
