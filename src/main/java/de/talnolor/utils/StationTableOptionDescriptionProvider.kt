package de.talnolor.utils

import android.content.Context
import app.talnolor.StationBoardRequest
import de.talnolor.common.R

/** Describes the options of a station board request that differ from a plain board of now: its time. */
class StationTableOptionDescriptionProvider(private val context: Context, private val request: StationBoardRequest) {
    /** One text per option set. */
    val descriptions: List<String>
        get() = listOfNotNull(request.time?.let { context.getString(R.string.haf_stationtable_option_time, StringUtils.getNiceTime(context, it)) })
}
