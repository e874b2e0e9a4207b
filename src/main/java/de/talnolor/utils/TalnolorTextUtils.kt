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

    /** The string resource [name] formatted with [value]; [value] itself when there is no such resource. */
    @JvmStatic
    fun getResourceStringByName(context: android.content.Context, name: String?, value: String): String =
        stringId(context, name).let { if (it == 0) value else context.getString(it, value) }

    /** The string resource [name] formatted with [value]; null when there is no such resource. */
    @JvmStatic
    fun getResourceStringByName(context: android.content.Context, name: String?, value: Int): String? =
        stringId(context, name).let { if (it == 0) null else context.getString(it, value) }

    private fun stringId(context: android.content.Context, name: String?) =
        if (name.isNullOrEmpty()) 0 else context.resources.getIdentifier(name, "string", context.packageName)
}
