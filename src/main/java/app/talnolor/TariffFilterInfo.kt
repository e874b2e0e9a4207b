/*
 * Groups a tariff filter config with its current state and a flag saying whether the filter is
 * valid.
 */
package app.talnolor

import de.talnolor.tariff.filters.config.TariffFilterConfig

data class TariffFilterInfo(
    val config: TariffFilterConfig,
    val tariffFilterState: TariffFilterState,
    val hasValidFilter: Boolean
)
