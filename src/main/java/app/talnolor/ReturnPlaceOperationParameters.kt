/*
 * Serializable operation parameters with one optional return place ID, which defaults to null,
 * written under a fixed serial name.
 */
package app.talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.spf.service.ReturnPlaceOperationParameters")
data class ReturnPlaceOperationParameters(val returnToPlaceId: String? = null) :
    OperationParametersBase()
