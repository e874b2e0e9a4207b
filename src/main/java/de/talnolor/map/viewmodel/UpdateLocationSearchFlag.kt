/*
 * Recomputes the location search flag from the model's state and writes it through
 * LiveDataHelper.update.
 */
package de.talnolor.map.viewmodel

import androidx.lifecycle.MediatorLiveData
import de.talnolor.utils.AppUtils
import app.talnolor.LiveDataHelper

class UpdateLocationSearchFlag(
    private val flag: MediatorLiveData<Boolean>,
    private val model: MapViewModel,
) : () -> Unit {
    override fun invoke() {
        // Enabled in the configuration wins outright; otherwise the search must be visible and a
        // tablet layout active, by the model's flag or AppUtils.
        val enabled = if (model.mapConfiguration.value?.isLocationSearchEnabled == true) {
            true
        } else {
            model.locationSearchVisible.value == true
                    && (model.tabletLayoutActive.value == true || AppUtils.isTabletLayout)
        }
        LiveDataHelper.update(flag, enabled)
    }
}
