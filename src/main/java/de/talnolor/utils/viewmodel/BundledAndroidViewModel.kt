package de.talnolor.utils.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** An AndroidViewModel made from a screen's arguments [bundle]. */
open class BundledAndroidViewModel(application: Application, val bundle: Bundle) : AndroidViewModel(application)

/** Makes BundledAndroidViewModels through their (Application, Bundle) constructor. */
class BundledAndroidViewModelFactory(private val application: Application, private val bundle: Bundle) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(Application::class.java, Bundle::class.java).newInstance(application, bundle)
}
