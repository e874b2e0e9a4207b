/*
 * Recomputes the settings screen flag from the model's state and writes it through
 * LiveDataHelper.update.
 */
package de.talnolor.map.viewmodel

import androidx.lifecycle.MediatorLiveData
import app.talnolor.LiveDataHelper

class UpdateSettingsScreenFlag(
    private val flag: MediatorLiveData<Boolean>,
    private val model: MapViewModel,
) : () -> Unit {
    override fun invoke() {
        // The configuration's setting counts only when both screens are visible; a missing
        // configuration gives false.
        val enabled = if (model.settingsScreenVisible.value == true
            && model.locationSearchVisible.value == true) {
            model.mapConfiguration.value?.isSettingsScreenEnabled == true
        } else {
            false
        }
        LiveDataHelper.update(flag, enabled)
    }
}
