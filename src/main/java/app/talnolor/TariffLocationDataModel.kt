/*
 * A serializable tariff fare entity with an integer type that defaults to 0, stored under a fixed
 * serial name.
 */
package app.talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.data.TariffLocationDataModel")
data class TariffLocationDataModel(val loc: TariffFareEntity, val type: Int = 0)
