package de.talnolor.utils

import android.content.Context
import app.talnolor.NetworkException
import app.talnolor.RequestException
import de.talnolor.spf.R
import java.io.IOException

/** The text to show for an error. */
object ErrorMessageFormatter {
    /** A refused request gives its own text; a failed connection (also as the cause) the connection text. */
    @JvmStatic
    fun formatErrorForOutput(context: Context, error: Throwable): String = when {
        error is RequestException -> error.errorText
        generateSequence(error) { it.cause }.any { it is NetworkException || it is IOException } ->
            context.getString(R.string.haf_error_connection)
        else -> context.getString(R.string.haf_error_unknown)
    }

    /** The error's own text, else the text of its code. */
    @JvmStatic
    fun formatErrorForOutput(context: Context?, error: app.talnolor.ConnectionError): String? =
        error.errorText ?: context?.getString(
            if (error.errorCode == app.talnolor.ConnectionError.ErrorCode.DEVICE_OFFLINE) R.string.haf_error_connection else R.string.haf_error_unknown
        )
}
