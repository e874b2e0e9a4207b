/*
 * Serializable price record whose integer value and currency are both null when absent.
 */
package app.talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.spf.service.UsagePriceDto")
data class UsagePriceDto(
    val value: Int? = null,
    val currency: String? = null,
)
