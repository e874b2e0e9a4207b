package app.talnolor

import android.graphics.Bitmap

/** A ride of a matrix column: from [departureTime] to [arrivalTime] (ms), its line label, colour and icon. */
class MatrixSection(val departureTime: Long, val arrivalTime: Long, val label: String?, val color: Int, val icon: Bitmap?)

/** A column of the connection matrix: its rides and its texts. */
class MatrixConnection(val sections: List<MatrixSection>) {
    var durationText: String? = null
    var changesText: String? = null
    var priceText: String? = null
}
