/*
 * Serializable pair of string lists, both defaulting to empty when absent from the input.
 */
package app.talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.data.TariffFareEntity")
data class TariffFareEntity(
    val id: List<String> = ArrayList(),
    val outputName: List<String> = ArrayList()
)
